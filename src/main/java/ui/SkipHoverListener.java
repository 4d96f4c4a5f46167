package ui;

import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseMoveListener;

/**
 * The listener interface for receiving mouse moves over the skip label. It
 * highlights the skip choice when the mouse moves over the control.
 */
final class SkipHoverListener implements MouseMoveListener {
	
	/** The owner dialog. */
	private FileConflictDialog owner;

	/**
	 * Instantiates a new skip hover listener.
	 * 
	 * @param owner
	 *            the dialog
	 */
	SkipHoverListener(FileConflictDialog owner) {
		this.owner = owner;
	}

	/**
	 * {@inheritDoc} Process event when the mouse moves over the control
	 */
	public final void mouseMove(MouseEvent event) {
		// Mode 2 is skip, the code SkipClickListener stores; every mouse move repeats the
		// highlight.
		OverwriteHoverListener.highlightMode(owner, 2);
	}

}
