package ui;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

/**
 * The listener interface for receiving mode one ok events.
 */
final class ModeOneOkListener extends MouseAdapter {

	/** The owner dialog. */
	private FileConflictDialog owner;

	/**
	 * Instantiates a new mode one ok listener.
	 * 
	 * @param owner
	 *            the owner dialog
	 */
	ModeOneOkListener(FileConflictDialog owner) {
		this.owner = owner;
	}

	/**
	 * {@inheritDoc} Stores the chosen mode and closes the dialog when the
	 * mouse is released.
	 */
	public final void mouseUp(MouseEvent arg0) {
		if (FileConflictDialog.checkSame.getSelection()) {
			FileConflictDialog.result = 21;
		} else {
			FileConflictDialog.result = 2;
		}

		owner.eraseHighlights().dispose();
		owner.shell.close();
	}
}
