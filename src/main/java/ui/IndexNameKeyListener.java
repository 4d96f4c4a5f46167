/*
 * Renames the owning panel's tab when Enter is pressed in the name field, keeping names unique
 * among the tab folder's tabs.
 */
package ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

final class IndexNameKeyListener extends KeyAdapter
{
	private IndexPanel owner;
	private final CTabFolder tabFolder;

	IndexNameKeyListener(IndexPanel panel, CTabFolder tabFolder)
	{
		owner = panel;
		this.tabFolder = tabFolder;
	}

	public final void keyReleased(KeyEvent event)
	{
		if(event.keyCode ==SWT.CR||event.keyCode ==SWT.KEYPAD_CR )
		{
			String text = owner.nameText.getText();
			if (!text.isEmpty())
			{

				// A case-insensitive clash with another tab appends "_Data" until the name is
				// free: "Docs" beside a tab "docs" becomes "Docs_Data", or "Docs_Data_Data" if
				// that is taken as well.
				for (CTabItem item : tabFolder.getItems())
				{

					if (owner.tabItem != item)
					{
						if (text.equalsIgnoreCase(item.getText()))
						{
							text = IndexPanel.uniqueName(tabFolder, owner.tabItem, text + "_Data");
							break;
						}
					}
				}
			}
			// An empty name is still written to both the field and the tab title.
			owner.nameText.setText(text);
			owner.tabItem.setText(text);
		}
	}
}
