/*
 * Commits the search-path dialog when OK is pressed. Each tab's IndexPanel, stored as the tab's
 * data, is read back into a fresh RuleTable. If any entry is blank, an info box is shown and the
 * dialog stays open. Otherwise the shared model is refilled from those entries, keeps the selected
 * tab's position, and the dialog closes as accepted.
 */
package ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.MessageBox;

import app.config.RuleTable;

final class OkListener extends SelectionAdapter {
	private SearchPathDialog dialog;

	OkListener(final SearchPathDialog searchPathDialog) {
		this.dialog = searchPathDialog;
	}
	
	@Override
	public final void widgetSelected(final SelectionEvent e) {
		
		// copy every tab into a new rule table, which replaces the model only when it has no blank entry
		RuleTable edited = new RuleTable();
		int count = this.dialog.tabFolder.getItemCount(); 
		// The selection is read before anything changes, so the model later restores the same tab
		// position as its index.
		int index = this.dialog.tabFolder.getSelectionIndex();
		for (int i = 0; i < count; i++) {
			CTabItem ti = this.dialog.tabFolder.getItem(i);
			IndexPanel idxpnl = (IndexPanel) ti.getData();
			// Each entry is put with false as its last argument, the same flag used when copying
			// into the model below.
			edited.put(idxpnl.nameText.getText(), idxpnl.checkedPathsText.getText()
					, idxpnl.uncheckedPathsText.getText(), false);
		}
		
		// The dialog stays open so the user can fill in the missing include folders; the model is
		// left untouched.
		if (edited.hasBlankEntry()) {
			MessageBox alert = new MessageBox(this.dialog.shell,  SWT.OK | SWT.ICON_INFORMATION);
			alert.setText(this.dialog.messages.translate("Info"));
			alert.setMessage(this.dialog.messages.translate("NoIncludeFolder"));
			alert.open();
			
		} else {
			// initLists() runs before the copy so that the model holds the edited entries in tab
			// order.
			this.dialog.model.initLists();
			for (int i = 0; i < edited.size(); i++) {
				this.dialog.model.put(edited.getName(i), edited.getIncludePattern(i), edited.getExcludePattern(i), false);
			}
			this.dialog.model.setIndex(index);
    		this.dialog.accepted = true;
    		this.dialog.shell.close();
		}

	}
}
