/*
 * Ctrl+A selects all viewer text; the exact stateMask test ignores Ctrl pressed together with
 * other modifiers.
 */
package ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

final class SelectAllKeyListener extends KeyAdapter {
	public final void keyPressed(KeyEvent e) {
		if (e.stateMask == SWT.CTRL && e.keyCode == 'a') {
			MainUI.contentViewer.selectAll();
		}
	}
}
