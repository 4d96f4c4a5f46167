/*
 * Opens the folder that contains the first selected result row by running "explorer" with that
 * row's parent directory. When the selection is null or empty, or its first row is null or has
 * empty text, it shows the must-select-file dialog instead. Exceptions from starting the process
 * are logged rather than shown to the user.
 */
package ui;

import java.io.File;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.TableItem;

class OpenFolderAction extends SelectionAdapter
{
	OpenFolderAction(MainUI mainUi)
	{
	}

	public final void widgetSelected(SelectionEvent event)
	{
		TableItem[] selectedItems = MainUI.resultTable.getSelectedItems();
		boolean doNothing = false;
		File file;

		if (selectedItems == null)
			doNothing = true;
		else if (selectedItems.length == 0)
			doNothing = true;
		else if (selectedItems[0] == null)
			doNothing = true;
		else if (selectedItems[0].getText().isEmpty())
			doNothing = true;

		if (doNothing)
		{
			MessageBox messageBox;
			(messageBox = new MessageBox(MainUI.mainShell, SWT.ICON_INFORMATION | SWT.OK))
					.setText(MainUI.message("ErrorInfo"));
			messageBox.setMessage(MainUI.message("MustSelectFile"));
			messageBox.open();
		} else
		{
			// getParent works on the path string alone. For a row such as C:\data\a.txt, the
			// command becomes "explorer C:\data".
			String absPath = (file = new File(selectedItems[0].getText())).getParent();
			try
			{
				absPath = "explorer " + absPath;
				Runtime.getRuntime().exec(absPath);
			}
			catch (Exception ex)
			{
				Utils.log("createPopupMenu:" + ex.getMessage());
			}
		}
	}
}
