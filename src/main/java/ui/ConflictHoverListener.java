package ui;

import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseMoveListener;

/**
 * Conflicting dialog box mouse over listener.
 */
final class ConflictHoverListener implements MouseMoveListener {
	/** Conflict Verification dialog. */
	private FileConflictDialog dialog;
	/**
	 * Conflicting dialog box mouse over listener.
	 *
	 * @param dialog  Conflict Verification dialog.
	 */
	ConflictHoverListener(FileConflictDialog dialog) {
		this.dialog = dialog;
	}
	/**
	 * Conflicting dialog box mouse over listener operation.
	 *
	 * @param e For event information.
	 */
	public final void mouseMove(MouseEvent e) {
		// Moving over the shell itself, off every option label, erases all red frames. The GC
		// returned by eraseHighlights must be disposed here.
		dialog.eraseHighlights().dispose();
	}
}
