package ui;

import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseMoveListener;

/**
 * The listener interface for receiving mouse moves over the rename label. It
 * highlights the rename choice when the mouse moves over the control.
 */
final class RenameHoverListener implements MouseMoveListener {

	/** The owner dialog. */
	private FileConflictDialog owner;

	/**
	 * Instantiates a new rename hover listener.
	 * 
	 * @param owner
	 *            the owner dialog
	 */
	RenameHoverListener(FileConflictDialog owner) {
		this.owner = owner;
	}

	/**
	 * {@inheritDoc} Process the mouse move events.
	 */
	public final void mouseMove(MouseEvent event) {

		// Mode 3 is rename, the code RenameClickListener stores; every mouse move repeats the
		// highlight.
		OverwriteHoverListener.highlightMode(owner, 3);

	}

}
