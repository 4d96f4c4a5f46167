/*
 * Records the one-based widget line under a right-click (button 3) in currentLine, which
 * openInViewer later reads.
 */
package ui;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

final class ClickLineListener extends MouseAdapter {
	private HighlightingStyledText owner;

	ClickLineListener(HighlightingStyledText owner) {
		this.owner = owner;
	}

	public final void mouseDown(MouseEvent e) {
		if (e.button == 3) {
			owner.currentLine = owner.getLineIndex(e.y) + 1;
		}
	}
}
