/*
 * Handles the search-path dialog's tab toolbar by comparing the clicked item's text with the
 * translated Add and Delete labels; any other text is treated as Reset. Add creates a tab with an
 * empty IndexPanel and a unique name, Delete disposes the selected tab unless it is the only one,
 * and Reset blanks the selected tab's caption and paths.
 */
package ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.ToolItem;

final class TabToolListener implements Listener {
	private SearchPathDialog dialog;

	TabToolListener(final SearchPathDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void handleEvent(final Event event) {

		final ToolItem ti = (ToolItem) event.widget;
		String cmd = ti.getText();

		// The command comes from the item's caption, so it matches only while the caption is
		// produced by the same translator instance.
		if (dialog.messages.translate("Add").equals(cmd)) {
			CTabItem tabItem = new CTabItem(dialog.tabFolder, SWT.NONE);
			IndexPanel idxpnl = new IndexPanel(dialog, dialog.tabFolder, tabItem, "",null, null, dialog.messages); 
			tabItem.setData(idxpnl);

			dialog.tabFolder.setSelection(tabItem);
		
			// The tab is selected and added before naming, so uniqueName() sees it among the
			// folder's items. The name is then written to the tab, the panel's name field and the
			// panel's own tab reference.
			String newTitle = IndexPanel.uniqueName(dialog.tabFolder, tabItem, dialog.messages.translate("NewItem"));
			tabItem.setText(newTitle);
			idxpnl.nameText.setText(newTitle);
			idxpnl.tabItem.setText(newTitle);

		} else if (dialog.messages.translate("Delete").equals(cmd)) {
			int selectedIndex = dialog.tabFolder.getSelectionIndex();
			int tabCount = dialog.tabFolder.getItemCount();
			// Keeping at least one tab means OkListener always has an entry to write back.
			if (tabCount <= 1) {
				System.out.println("can't delete last tab");
                MessageBox alert = new MessageBox(dialog.shell, SWT.OK | SWT.ICON_INFORMATION);
                alert.setText("Info");
                alert.setMessage(dialog.messages.translate("LastTabDeleteNot"));
                alert.open();
			} else {
				dialog.tabFolder.getItem(selectedIndex).dispose();
			}
		} else {//Reset
			int selectedIndex = dialog.tabFolder.getSelectionIndex();
			System.out.println("i=" + String.valueOf(selectedIndex));
			// Reset acts on the selected tab: its caption becomes empty and
			// IndexPanel.clearPaths() clears the panel's paths.
			CTabItem item = dialog.tabFolder.getItem(selectedIndex);
			item.setText("");
			IndexPanel idxpnl = (IndexPanel) item.getData();
			IndexPanel.clearPaths(idxpnl);		
		}
	}
}
