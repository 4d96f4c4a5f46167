package LanneLor;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

import ui.Utils;

/**
 * 关闭监听事件.
 *
 */
final class CloseListener implements Listener {

	/**
	 * 关闭事件操作
	 */
	@Override
	public final void handleEvent(final Event event) {
		try {
			// Releases the file opened by loadLanguage; any failure is only logged.
			LanneLorApp.inputStream.close();
		} catch (final Exception e) {
			Utils.logError(e.getMessage());
		}

	}
}
