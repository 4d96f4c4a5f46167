package ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.MessageBox;

final class OkListener extends SelectionAdapter {
	private SearchPathDialog dialog;

	OkListener(final SearchPathDialog searchPathDialog) {
		this.dialog = searchPathDialog;
	}
	
	@Override
	public final void widgetSelected(final SelectionEvent e) {
		
		// copy every tab back into the rule table
		this.dialog.model.initLists();
		int count = this.dialog.tabFolder.getItemCount(); 
		int index = this.dialog.tabFolder.getSelectionIndex();
		for (int i = 0; i < count; i++) {
			CTabItem ti = this.dialog.tabFolder.getItem(i);
			IndexPanel idxpnl = (IndexPanel) ti.getData();
			this.dialog.model.put(idxpnl.nameText.getText(), idxpnl.checkedPathsText.getText()
					, idxpnl.uncheckedPathsText.getText(), false);
		}
		this.dialog.model.setIndex(index);
		
		if (this.dialog.model.hasBlankEntry()) {
			MessageBox alert = new MessageBox(this.dialog.shell,  SWT.OK | SWT.ICON_INFORMATION);
			alert.setText(this.dialog.messages.translate("Info"));
			alert.setMessage(this.dialog.messages.translate("NoIncludeFolder"));
			alert.open();
			
		} else {
    		this.dialog.accepted = true;
    		this.dialog.shell.close();
		}

	}
}
