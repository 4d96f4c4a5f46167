/*
 * Hides the history popup when Escape is pressed while its table has the keyboard focus.
 */
package ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

final class EscapeKeyListener implements Listener {
	private final Shell popupShell;
	
	EscapeKeyListener(HistoryText historyTextParam, Shell shell) {
		popupShell = shell;
	}

	public final void handleEvent(Event event) {			
		if (event.keyCode == SWT.ESC) {
			popupShell.setVisible(false);
		}
	}
}
