/*
 * Reacts to a toggle of the full-text check box. When it is checked, the viewer shows the whole
 * selected file with its current matches; when it is unchecked, the viewer shows only the matched
 * parts. In both cases the viewer is redrawn only when the selected row names the file already
 * loaded in it.
 */
package ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.TableItem;

import app.config.FileIndexer;

final class FileSelectionToggleListener extends SelectionAdapter {
	public final void widgetSelected(SelectionEvent e) {
		// True when there is no usable first row: a null or empty array, a null item, or blank
		// first-column text.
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
			dialog.setText(MainUI.getMessage("ErrorInfo"));
			dialog.setMessage(MainUI.getMessage("MustSelectFile"));
			dialog.open();
			// Undoes the toggle the user just made, so the check box returns to its state before
			// the click.
			MainUI.fullTextCheck.setSelection(!MainUI.fullTextCheck.getSelection());
			return;
		}

		try {
			if (MainUI.fullTextCheck.getSelection()) {
				if (si[0].getText().equals(MainUI.contentViewer.getFileName())) {
					MainUI.contentViewer.showFullFile(si[0].getText(), MainUI.contentViewer.getMatches(),
							FileIndexer.getLines(si[0].getText()), MainUI.mainInstance.highlightTerms);
				}
			} else {
				if (!si[0].getText().equals(MainUI.contentViewer.getFileName()))
					return;

				MainUI.contentViewer.showFileMatches(si[0].getText(), MainUI.contentViewer.getMatches(), MainUI.mainInstance.highlightTerms);
			}
		} catch (Exception err) {
			Utils.logError(err.getMessage());
		}
	}
}
