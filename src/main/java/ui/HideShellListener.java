/*
 * Hides the history popup whenever the main shell moves, because the popup is placed in display
 * coordinates under the text field.
 */
package ui;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

final class HideShellListener implements Listener {
	private final Shell shell;
	
	HideShellListener(HistoryText historyTextParam, Shell popup) {
		shell = popup;
	}

	public final void handleEvent(Event event) {
		shell.setVisible(false);
	}
}
