package ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * No button listener of the confirmation dialog.
 */
final class ConfirmNoListener extends SelectionAdapter {
	private ConfirmDialog dialog;
	/**
	 * No button listener.
	 *
	 * @param dialog Confirmation dialog.
	 */
	ConfirmNoListener(ConfirmDialog dialog) {
		this.dialog = dialog;
	}
	/**
	 * No button listener operation.
	 */
	public final void widgetSelected(SelectionEvent e) {
		// 3 means No in showConfirm's return values; closing ends its event loop.
		dialog.result = 3;
		dialog.confirmShell.close();
	}
}
