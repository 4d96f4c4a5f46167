package ui;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

/**
 * The listener interface for receiving ModeTwoOk events. 
 */
final class ModeTwoOkListener extends MouseAdapter {

	/** The owner dialog. */
	private FileConflictDialog owner;

	/**
	 * Instantiates a new mode two ok listener.
	 * 
	 * @param owner
	 *            the owner dialog
	 */
	ModeTwoOkListener(FileConflictDialog owner) {
		this.owner = owner;
	}

	/**
	 * {@inheritDoc} Stores the chosen mode and closes the dialog when the
	 * mouse is released.
	 */
	public final void mouseUp(MouseEvent arg0) {
		if (FileConflictDialog.checkSame.getSelection()) {
			FileConflictDialog.result = 31;
		} else {
			FileConflictDialog.result = 3;
		}

		owner.eraseHighlights().dispose();
		owner.shell.close();
	}
}
