package ui;

import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseMoveListener;

/**
 * The listener interface for receiving mode two move events. It highlights
 * mode two when the mouse moves over the control.
 */
final class ModeTwoMoveListener implements MouseMoveListener {

	/** The owner dialog. */
	private FileConflictDialog owner;

	/**
	 * Instantiates a new mode two move listener.
	 * 
	 * @param owner
	 *            the owner dialog
	 */
	ModeTwoMoveListener(FileConflictDialog owner) {
		this.owner = owner;
	}

	/**
	 * {@inheritDoc} Process the mouse move events.
	 */
	public final void mouseMove(MouseEvent arg0) {

		OverwriteHoverListener.highlightMode(owner, 3);

	}

}
