/*
 * Supplies screen readers with an ImageLabel's accessible name from its label and help from its
 * tooltip, plus a keyboard shortcut built from the label's mnemonic.
 */
package ui;

import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;

final class AccessibilityNameHandler extends AccessibleAdapter {
	private ImageLabel owner;

	AccessibilityNameHandler(ImageLabel owner) {
		this.owner = owner;
	}

	public final void getName(AccessibleEvent e) {
		e.result = owner.getLabel();
	}

	public final void getHelp(AccessibleEvent e) {
		e.result = owner.getToolTipText();
	}

	public final void getKeyboardShortcut(AccessibleEvent e) {
		char c;
		// A zero char means the label has no mnemonic, so the result is left unset; otherwise a
		// mnemonic x gives Alt+x.
		if ((c = ImageLabel.mnemonicOf(this.owner.getLabel())) != 0) {
			e.result = new StringBuilder("Alt+").append(c).toString();
		}

	}
}
