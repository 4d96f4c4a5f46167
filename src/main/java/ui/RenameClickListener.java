package ui;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

/**
 * The listener interface for receiving clicks on the rename label. 
 */
final class RenameClickListener extends MouseAdapter {

	/** The owner dialog. */
	private FileConflictDialog owner;

	/**
	 * Instantiates a new rename click listener.
	 * 
	 * @param owner
	 *            the owner dialog
	 */
	RenameClickListener(FileConflictDialog owner) {
		this.owner = owner;
	}

	/**
	 * {@inheritDoc} Stores the chosen mode and closes the dialog when the
	 * mouse is released.
	 */
	public final void mouseUp(MouseEvent event) {
		// 3 is rename; 31 adds the ticked checkSame box, as 11 and 21 do.
		if (FileConflictDialog.checkSame.getSelection()) {
			FileConflictDialog.result = 31;
		} else {
			FileConflictDialog.result = 3;
		}

		// The hover highlights are erased and disposed before the shell closes.
		owner.eraseHighlights().dispose();
		owner.shell.close();
	}
}
