package DeleteTool;

import app.config.SearchLog;

import java.io.File;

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
			SearchLog.closeLogger();
			DeleteToolApp.languageStream.close();
			// The delete script is scheduled only when the user did not cancel and a script was
			// written; it then runs as the JVM shuts down.
			if (!DeleteToolApp.exiting && !DeleteToolApp.tempScriptPath.isEmpty()) {
				final File tempScriptFile = new File(
						DeleteToolApp.tempScriptPath);
				if (tempScriptFile.exists()) {
					Runtime.getRuntime().addShutdownHook(
							new CommandThread(DeleteToolApp.tempScriptPath));
				}
			}
		} catch (final Exception e) {
			Utils.logError(e.getMessage());
		}
	}

}
