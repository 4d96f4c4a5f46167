package ui;

import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseMoveListener;

/**
 * The listener interface for receiving mode one move events. It highlights
 * mode one when the mouse moves over the control.
 */
final class ModeOneMoveListener implements MouseMoveListener {
	
	/** The owner dialog. */
	private FileConflictDialog owner;

	/**
	 * Instantiates a new mode one move listener.
	 * 
	 * @param owner
	 *            the dialog
	 */
	ModeOneMoveListener(FileConflictDialog owner) {
		this.owner = owner;
	}

	/**
	 * {@inheritDoc} Process event when the mouse moves over the control
	 */
	public final void mouseMove(MouseEvent arg0) {
		OverwriteHoverListener.highlightMode(owner, 2);
	}

}
