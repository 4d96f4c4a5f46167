package ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Yes button listener of the confirmation dialog.
 */
final class ConfirmYesListener extends SelectionAdapter {
	private ConfirmDialog dialog;
	/**
	 * Yes button listener.
	 *
	 * @param dialog Confirmation dialog.
	 */
	ConfirmYesListener(ConfirmDialog dialog) {
		this.dialog = dialog;
	}
	/**
	 * Yes button listener operation.
	 */
	public final void widgetSelected(SelectionEvent e) {
		// The checkbox is read at click time: 2 is Yes with the checkbox selected, 1 is a plain
		// Yes.
		if (dialog.dontShowAgain.getSelection()) {
			dialog.result = 2;
		}else{
			dialog.result = 1;
		}
		dialog.confirmShell.close();
	}
}
