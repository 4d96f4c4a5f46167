package ui;

import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;

/**
 * Overwrite Mouse listener to be attached to the component.
 */
final class OverwriteHoverListener implements MouseMoveListener {
	/** Conflicting dialog box */
	private FileConflictDialog dialog;
	/**
	 * Overwrite Mouse listener to be attached to the component.
	 *
	 * @param dialog  Conflicting dialog box
	 */
	OverwriteHoverListener(FileConflictDialog dialog) {
		this.dialog = dialog;
	}
	/**
	 * Overwrite Mouse listener to be attached to the component operation.
	 *
	 * @param event Mouse Event event info.
	 */
	public final void mouseMove(MouseEvent event) {
		// 1 selects the overwrite label.
		highlightMode(dialog, 1);
	}
	/**
	 * Frames the label of the given mode in red after erasing the other frames.
	 *
	 * @param dialog Conflicting dialog box
	 * @param choice 1 overwrite, 2 skip, 3 rename
	 */
	static void highlightMode(FileConflictDialog dialog, int choice) {
		// All three frames are erased first, so only one label is framed at a time. The red fill
		// shows as a frame because it is one pixel larger than the label on every side. Any choice
		// other than 2 or 3 frames the overwrite label. The GC and the Color are both made here
		// and disposed at the end.
		GC gc = dialog.eraseHighlights();
		Color red = new Color(null, 255, 0, 0);
		gc.setBackground(red);
		Rectangle now;
	    if (choice == 2) {
	       	now = FileConflictDialog.labelSkip.getBounds();
	        } else if (choice == 3) {
	        	now  = FileConflictDialog.labelRename.getBounds();       	
	        } else {
	           	now  = FileConflictDialog.labelOverwrite.getBounds();
	        }
	        gc.fillRectangle(new Rectangle(now.x-1, now.y-1, now.width+2, now.height+2));
	        gc.setBackground(FileConflictDialog.savedColor);
		gc.dispose();
		red.dispose();
	}

}
