package ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Conflict verification cancel button listener class
 */
final class CancelConflictListener extends SelectionAdapter {
	/** Conflict Verification dialog */
	private FileConflictDialog dialog;
	/**
	 * Conflict verification cancel button listener.
	 *
	 * @param dialog Conflict Verification dialog.
	 */
	CancelConflictListener(FileConflictDialog dialog) {
		this.dialog = dialog;
	}
	/**
	 * Conflict verification cancel button listener operation .
	 */
	public final void widgetSelected(SelectionEvent e) {
		// 0 is also the value showDialog starts from, so Cancel and closing with Escape give the
		// caller the same answer.
		dialog.result = 0;
		// The icon is disposed here, before the shell closes.
		if (FileConflictDialog.image != null) {
			FileConflictDialog.image.dispose();
			FileConflictDialog.image = null;
		}
		dialog.shell.close();
	}
}
