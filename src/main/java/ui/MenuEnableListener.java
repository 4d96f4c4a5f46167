/*
 * Recomputes which items of the content viewer's popup menu are enabled each time it handles an
 * event. Every item first gets one shared rule, then items 3, 4, 6 and 7 are overridden by their
 * own checks, so the shared rule decides only the rest.
 */
package ui;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.TableItem;

final class MenuEnableListener implements Listener {
	private final Menu menu;

	MenuEnableListener(Menu popup) {
		menu = popup;
	}

	public final void handleEvent(Event e) {
		for (int i = 0; i < menu.getItemCount(); i++) {
			MenuItem item = menu.getItem(i);
			item.setEnabled(MainUI.fullTextCheck.getEnabled()
					&& MainUI.contentViewer.getMatches() != null);
		}

		// Item 3 depends only on the viewer having text; the menu needs at least eight items for
		// these fixed indices.
		if (MainUI.contentViewer.getText().isEmpty()) {
			menu.getItem(3).setEnabled(false);
		} else {
			menu.getItem(3).setEnabled(true);
		}

		// Items 4 and 7 need a text selection in the viewer.
		if (MainUI.contentViewer.getSelectionCount() == 0) {
			menu.getItem(4).setEnabled(false);
			menu.getItem(7).setEnabled(false);
		} else {
			menu.getItem(4).setEnabled(true);
			menu.getItem(7).setEnabled(true);
		}

		// item 6 is only for rows whose second column starts with PageInfoExtracted
		boolean extImg = false;

		// This is checked only in viewer mode 2; in any other mode item 6 stays disabled.
		if (MainUI.contentViewer.getMode() == 2) {
			TableItem[] rows = MainUI.resultTable.getSelectedItems();
			if (rows != null && rows.length != 0 && rows[0] != null
					&& !rows[0].getText().isEmpty()) {
				String sfn = rows[0].getText(1);
				if (sfn.startsWith("PageInfoExtracted"))
					extImg = true;
			}
		}
		menu.getItem(6).setEnabled(extImg);
	}

}
