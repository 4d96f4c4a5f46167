/*
 * Traverse listener that passes only mnemonic traversals to its ImageLabel owner, leaving tab,
 * arrow and other traversals untouched.
 */
package ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;

final class TraverseHandler implements TraverseListener {
	private ImageLabel owner;

	TraverseHandler(ImageLabel owner) {
		this.owner = owner;
	}

	public final void keyTraversed(TraverseEvent e) {
		if (e.detail == SWT.TRAVERSE_MNEMONIC) {
			owner.handleTraverse(e);
		}

	}
}
