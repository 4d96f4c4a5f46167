/*
 * Paint listener that delegates every paint event to its ImageLabel owner's paintContent.
 */
package ui;

import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;

final class PaintHandler implements PaintListener {
	private ImageLabel owner;

	PaintHandler(ImageLabel owner) {
		this.owner = owner;
	}

	public final void paintControl(PaintEvent e) {
		owner.paintContent(e);
	}
}
