package ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.TableItem;

final class FileSelectionToggleListener extends SelectionAdapter {
	public final void widgetSelected(SelectionEvent e) {
		boolean isNull;
		TableItem[] si = MainUI.resultTable.getSelectedItems();
		if (si == null) {
			isNull = true;
		} else if (si.length == 0) {
			isNull = true;
		} else if (si[0] == null) {
			isNull = true;
		} else if (si[0].getText().isEmpty()) {
			isNull = true;
		} else {
			isNull = false;
		}

		// must choose a file.
		if (isNull) {
			MessageBox dialog = new MessageBox(MainUI.mainShell, SWT.OK | SWT.ICON_INFORMATION);
			dialog.setText(MainUI.translate("ErrorInfo"));
			dialog.setMessage(MainUI.translate("MustSelectFile"));
			dialog.open();
			MainUI.lineNumberCheck.setSelection(!MainUI.lineNumberCheck.getSelection());
			return;
		}

		try {
			if (MainUI.lineNumberCheck.getSelection()) {
				if (si[0].getText().equals(MainUI.contentViewer.getCurrentPath())) {
					MainUI.contentViewer.setCurrent(true, MainUI.mainInstance.currentEntry);
				}
			} else {
				if (!si[0].getText().equals(MainUI.contentViewer.getCurrentPath()))
					return;

				MainUI.contentViewer.setCurrent(false, MainUI.mainInstance.currentEntry);
			}
		} catch (Exception err) {
			Utils.logError(err.getMessage());
		}
	}
}
