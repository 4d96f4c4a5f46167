/*
 * On a double-click or Enter in the history table, copies the selected entry into the text field
 * and hides the popup.
 */
package ui;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

final class TableSelectListener implements Listener {
	private HistoryText historyText;
	private final Shell popupShell;
	
	TableSelectListener(HistoryText historyTextParam, Shell shell) {
		historyText = historyTextParam;
		popupShell = shell;
	}

	public final void handleEvent(Event event) {
		// setText fires Modify, which may show the popup again, so the popup is hidden after the
		// text is set.
		historyText.setText(historyText.table.getSelection()[0].getText());
		popupShell.setVisible(false);
	}
}
