package ui;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

/**
 * Conflict verification overwrite label click listener class.
 */
final class OverwriteClickListener extends MouseAdapter {
	/** Conflict Verification dialog. */
	private FileConflictDialog dialog;
	/**
	 * Conflict Verification Mouse Adapter constructor.
	 *
	 * @param dialog Conflict Verification dialog.
	 */
	OverwriteClickListener(FileConflictDialog dialog) {
		this.dialog = dialog;
	}
	/**
	 * Conflict Verification Mouse Adapter processing.
	 *
	 * @param e For information on event.
	 */
	public final void mouseUp(MouseEvent e) {
		// Adding 1 (11) records the ticked checkSame box; skip and rename use 2/21 and 3/31.
		if (FileConflictDialog.checkSame.getSelection()) {
			FileConflictDialog.result = 11;
		} else {
			FileConflictDialog.result = 1;
		}
		// Nulling after dispose keeps a later close from disposing the image twice.
		if (FileConflictDialog.image != null) {
			FileConflictDialog.image.dispose();
			FileConflictDialog.image = null;
		}
		dialog.shell.close();
	}
}
