package ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Conflict verification skip button listener class
 */
final class SkipListener extends SelectionAdapter {
	/** Conflict Verification dialog */
	private FileConflictDialog dialog;
	/**
	 * Conflict verification skip button listener.
	 *
	 * @param dialog Conflict Verification dialog.
	 */
	SkipListener(FileConflictDialog dialog) {
		this.dialog = dialog;
	}
	/**
	 * Conflict verification skip button listener operation.
	 */
	public final void widgetSelected(SelectionEvent e) {
		// Skip answers -1, which is different from the 0 given by Cancel and Escape. The shared
		// icon is disposed before the shell closes.
		dialog.result = -1;
		if (FileConflictDialog.image != null) {
			FileConflictDialog.image.dispose();
			FileConflictDialog.image = null;
		}
		dialog.shell.close();
	}
}
