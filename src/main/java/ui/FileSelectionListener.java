/*
 * Handles a selection in the result table by resetting the viewer controls, loading the first
 * selected row's file, and reporting the selection count in the status bar.
 */
package ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.TableItem;

final class FileSelectionListener extends SelectionAdapter {
	public final void widgetSelected(SelectionEvent e) {
		TableItem[] si = MainUI.resultTable.getSelectedItems();
		MainUI.fullTextCheck.setEnabled(false);
		MainUI.lineNumberButton.setVisible(false);
		MainUI.contextLinesButton.setVisible(false);

		// The controls are reset before this check, so an empty or blank selection still leaves
		// them disabled and hidden.
		if (si == null || si.length == 0 || si[0] == null || si[0].getText().isEmpty())
			return;

		// Column 2 is the third column of the row, and its text is what selectFile receives.
		MainUI.mainInstance.selectFile(si[0].getText(2));

		// show the total file selected in the status
		int fileTotal = MainUI.resultTable.getSelectedItems().length;
		if (!MainUI.statusLabel.isDisposed())
			MainUI.statusLabel.setText(
					String.valueOf(fileTotal) + MainUI.getMessage("fileselected"));
	}
}
