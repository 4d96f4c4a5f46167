/*
 * The same button starts and stops searching; its current label decides, and the localized Search
 * label means no search is running.
 */
package ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class SearchButtonListener extends SelectionAdapter {
	public final void widgetSelected(SelectionEvent e) {
		if (MainUI.getMessage("Search").equals(MainUI.searchButton.getText())) {
			MainUI.startSearch();
			MainUI.refreshSearch();
		} else {
			MainUI.stopSearch(true);
		}
	}
}
