/*
 * Button handler that moves the content viewer back to its previous match on each selection.
 */
package ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class PreviousMatchListener extends SelectionAdapter {
	public final void widgetSelected(SelectionEvent e) {
		MainUI.contentViewer.previousMatch();
	}
}
