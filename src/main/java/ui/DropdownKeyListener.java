/*
 * Handles keys in the history text field: Escape hides the popup, the arrow keys move the table
 * selection with wrap-around, and Enter takes the selected entry, hides the popup and starts a
 * search.
 */
package ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

final class DropdownKeyListener implements Listener {
	private HistoryText historyText;
	private final Shell popupShell;
	
	DropdownKeyListener(HistoryText historyTextParam, Shell shell) {
		historyText = historyTextParam;
		popupShell = shell;
	}

	public final void handleEvent(Event event) {				
		switch (event.keyCode) {
		case SWT.ESC:
			popupShell.setVisible(false);
			return;
		case SWT.ARROW_UP:
			// With no selection the index is -1, so this gives -2 and wraps to the last row;
			// moving up from row 0 wraps the same way.
			int index = historyText.table.getSelectionIndex() - 1;
			if (index < 0) {
				index = historyText.table.getItemCount() - 1;
			}
			historyText.table.setSelection(index);
			// Cancelling the key also keeps the caret in the text field from moving.
			event.doit = false;
			return;
		case SWT.ARROW_DOWN:
			// Guards the modulo below against division by zero; with 5 rows, row 4 goes to (4+1)%5
			// = 0, and no selection (-1) goes to row 0.
			if (historyText.table.getItemCount() == 0) {
				return;
			}
			index = (historyText.table.getSelectionIndex() + 1) % historyText.table.getItemCount();
			historyText.table.setSelection(index);
			event.doit = false;
			return;
		case SWT.CR:
			// While suppressed, SearchTextListener ignores the Modify event fired by setText
			// below, so the popup is not refilled and reopened; the flag is cleared at the end.
			historyText.setSuppressed(true);
			if (popupShell.isVisible()) {
				if (historyText.table.getSelectionIndex() != -1){
					historyText.setText(historyText.table.getSelection()[0].getText());
				}
				popupShell.setVisible(false);
			}
			
			String text = historyText.getText();
			if (!text.isEmpty()) {
				MainUI.prepareSearch();
				MainUI.startSearch();
			}
			
			historyText.setSuppressed(false);					
			return;
		}
	}
}
