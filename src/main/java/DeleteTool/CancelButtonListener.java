package DeleteTool;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * 取消按钮监听事件.
 *
 */
final class CancelButtonListener extends SelectionAdapter {

	public final void widgetSelected(final SelectionEvent event) {
		// Setting exiting before close() makes CloseListener skip scheduling the delete script.
		DeleteToolApp.exiting = true;
		DeleteToolApp.shell.close();
	}
}
