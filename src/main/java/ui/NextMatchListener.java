/*
 * Button handler that moves the content viewer to its next match on each selection.
 */
package ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class NextMatchListener extends SelectionAdapter {
	public final void widgetSelected(SelectionEvent e) {
		MainUI.contentViewer.nextMatch();
	}
}
