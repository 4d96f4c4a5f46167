/*
 * Describes an ImageLabel to accessibility clients as a read-only label with no children, and
 * reports its bounds in screen coordinates.
 */
package ui;

import org.eclipse.swt.accessibility.ACC;
import org.eclipse.swt.accessibility.AccessibleControlAdapter;
import org.eclipse.swt.accessibility.AccessibleControlEvent;
import org.eclipse.swt.graphics.Rectangle;

final class AccessibleControlHandler extends AccessibleControlAdapter {
	private ImageLabel owner;

	AccessibleControlHandler(ImageLabel owner) {
		this.owner = owner;
	}

	public final void getChildAtPoint(AccessibleControlEvent e) {
		// -1 is SWT's value for the control itself, so any point inside resolves to the label.
		e.childID = -1;
	}

	public final void getLocation(AccessibleControlEvent e) {
		// Mapping to a null control converts the parent-relative bounds into display coordinates,
		// which accessibility clients expect.
		Rectangle rect = owner.getDisplay().map(owner.getParent(), null, owner.getBounds());
		e.x = rect.x;
		e.y = rect.y;
		e.width = rect.width;
		e.height = rect.height;
	}

	public final void getChildCount(AccessibleControlEvent e) {
		e.detail = 0;
	}

	public final void getRole(AccessibleControlEvent e) {
		e.detail = ACC.ROLE_LABEL;
	}

	public final void getState(AccessibleControlEvent e) {
		e.detail = ACC.STATE_READONLY;
	}
}
