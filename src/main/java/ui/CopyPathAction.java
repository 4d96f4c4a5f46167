/*
 * Copies the text of the first selected result row to the system clipboard as plain text when a
 * selection event fires. If no usable row is selected, it shows an information dialog asking the
 * user to select a file. All state comes from MainUI's static table and shell.
 */
package ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.TableItem;

class CopyPathAction extends SelectionAdapter
{
	CopyPathAction(MainUI mainUi)
	{
	}

	public final void widgetSelected(SelectionEvent selectionEvent)
	{
		TableItem[] selectedItems = MainUI.resultTable.getSelectedItems();
		// Any one of these sends the action to the dialog instead of the copy: a null array, an
		// empty array, a null first item, or a first item with empty text.
		boolean doNothing = false;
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
			// Only the first selected row is copied, even when several are selected. The clipboard
			// is disposed right after setContents, which releases its native handle.
			Clipboard clipboard = new Clipboard(Display.getDefault());
			TextTransfer textTransfer;
			textTransfer = TextTransfer.getInstance();
			clipboard.setContents(new Object[]
			{ selectedItems[0].getText() }, new Transfer[]
			{ textTransfer });
			clipboard.dispose();
		}
	}
}
