package ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Cancel button listener of the confirmation dialog.
 */
final class ConfirmCancelListener extends SelectionAdapter {
	private ConfirmDialog dialog;
	/**
	 * Cancel button listener.
	 *
	 * @param dialog Confirmation dialog.
	 */
	ConfirmCancelListener(ConfirmDialog dialog) {
		this.dialog = dialog;
	}
	/**
	 * Cancel button listener operation.
	 */
	public final void widgetSelected(SelectionEvent e) {
		// -1 reports Cancel to showConfirm's caller. Closing disposes the shell, which ends
		// showConfirm's event loop.
		dialog.result = -1;
		dialog.confirmShell.close();
	}
}
