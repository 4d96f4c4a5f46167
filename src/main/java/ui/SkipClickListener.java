package ui;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

/**
 * The listener interface for receiving clicks on the skip label.
 */
final class SkipClickListener extends MouseAdapter {

	/** The owner dialog. */
	private FileConflictDialog owner;

	/**
	 * Instantiates a new skip click listener.
	 * 
	 * @param owner
	 *            the owner dialog
	 */
	SkipClickListener(FileConflictDialog owner) {
		this.owner = owner;
	}

	/**
	 * {@inheritDoc} Stores the chosen mode and closes the dialog when the
	 * mouse is released.
	 */
	public final void mouseUp(MouseEvent event) {
		// 2 is skip; 21 adds the ticked checkSame box, as 11 and 31 do.
		if (FileConflictDialog.checkSame.getSelection()) {
			FileConflictDialog.result = 21;
		} else {
			FileConflictDialog.result = 2;
		}

		// The hover highlights are erased and disposed before the shell closes.
		owner.eraseHighlights().dispose();
		owner.shell.close();
	}
}
