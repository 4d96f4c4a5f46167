/*
 * Refills the history popup on every text change, newest entries first. Empty text lists the most
 * recent entries, and any other text lists only entries that start with it. The popup is placed
 * just below the field whenever at least one row results.
 */
package ui;

import java.util.ArrayList;
import java.util.Collections;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableItem;

final class SearchTextListener implements Listener {
	private HistoryText historyText;
	private final Display display;
	private final Shell parentShell;
	private final Shell popupShell;
	
	SearchTextListener(HistoryText historyTextParam, Display displayParam, Shell shell,
			Shell popup) {
		historyText = historyTextParam;
		display = displayParam;
		parentShell = shell;
		popupShell = popup;
	}
	 
	public final void handleEvent(Event event) {
		// The flag is set by DropdownKeyListener while it handles Enter, so its setText does not
		// reopen the popup.
		if (historyText.suppressed) {
			return;
		}

		String text = historyText.getText();
		int len = text.length();
		if (len == 0) {
			System.out.println("text changed: empty");

			historyText.table.removeAll();
			ArrayList<String> items = new ArrayList();
			items.addAll(historyText.history);
			// The history set keeps insertion order, so reversing it puts the newest entry first.
			Collections.reverse(items);
			int count = 0;

			for (String item : items) {
				TableItem ti = new TableItem(historyText.table, SWT.NONE);
				ti.setText(item);
				count++;

				// The count is checked after each row is added, so at most 31 rows are shown.
				if (count > 30) {
					break;
				}
			}
			if (historyText.table.getItemCount() > 0) {
				// Maps the field's bounds from the parent shell to display coordinates; with
				// x=100, y=40 and height=24, the 150-pixel-high popup sits at y=64 and is as wide
				// as the field.
				Rectangle bounds = (Rectangle)display.map(parentShell, null, historyText.getBounds());
				popupShell.setBounds(bounds.x, bounds.y + bounds.height, bounds.width, 150);
				popupShell.setVisible(true);
				System.out.println("show the dialog");
			}
		} else {
			// Typing any text re-enables a disabled search button.
			if (MainUI.searchButton != null && !MainUI.searchButton.isEnabled()) {
				MainUI.searchButton.setEnabled(true);
			}
			
			System.out.println("text changed: not empty");

			historyText.table.removeAll();
			ArrayList<String> items = new ArrayList();
			items.addAll(historyText.history);
			Collections.reverse(items);
			int count = 0;

			for (String item : items) {
				// Matching is a case-sensitive prefix test: "ja" matches "java" but not "Java".
				if (!item.startsWith(text)) {
					continue;
				}
				
				TableItem ti = new TableItem(historyText.table, SWT.NONE);
				ti.setText(item);

				count++;

				if (count > 30) {
					break;
				}
			}
			if (historyText.table.getItemCount() > 0) {
				Rectangle bounds = (Rectangle)display.map(parentShell, null, historyText.getBounds());
				popupShell.setBounds(bounds.x, bounds.y + bounds.height, bounds.width, 150);
				popupShell.setVisible(true);
				System.out.println("show the dialog");
			} else {
				// Unlike the empty-text branch, this branch hides the popup when nothing matches.
				popupShell.setVisible(false);
			}
		}
	}
}
