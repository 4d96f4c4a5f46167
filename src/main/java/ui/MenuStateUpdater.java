/*
 * Listener that sets which popup menu items are enabled, from the current result-table selection
 * and MainUI's static flags. With no selection, every item is disabled. Otherwise all items are
 * enabled first, then adjusted by three checks: whether search is disabled, whether exactly one
 * row is selected, and whether copying is allowed.
 */
package ui;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;

class MenuStateUpdater implements Listener
{
	private MainUI mainUi;
	private final Menu menu;

	MenuStateUpdater(MainUI mainUi, Menu menu)
	{
		this.mainUi = mainUi;
		this.menu = menu;
	}

	@Override
	public void handleEvent(Event event)
	{
		if (MainUI.resultTable.getSelectedItems().length == 0)
		{
			for (int i = 0; i < this.menu.getItemCount(); ++i)
				this.menu.getItem(i).setEnabled(false);

			return;
		}

		// Enabling every item first lets each rule below touch only specific indexes; item 3
		// depends on canCopy alone.
		for (int i = 0; i < this.menu.getItemCount(); ++i)
			this.menu.getItem(i).setEnabled(true);

		if (!MainUI.searchEnabled)
		{
			this.menu.getItem(4).setEnabled(false);
			this.menu.getItem(6).setEnabled(false);
			if (MainUI.canMove(this.mainUi))
				this.menu.getItem(5).setEnabled(true);
			else
				this.menu.getItem(5).setEnabled(false);
		}

		// A single selection disables items 8 to 11 and 13; with two or more rows selected, they
		// keep the state set above.
		if (MainUI.resultTable.getSelectedItems().length == 1)
		{
			this.menu.getItem(8).setEnabled(false);
			this.menu.getItem(9).setEnabled(false);
			this.menu.getItem(10).setEnabled(false);
			this.menu.getItem(11).setEnabled(false);
			this.menu.getItem(13).setEnabled(false);
		}

		if (MainUI.canCopy(this.mainUi))
			this.menu.getItem(3).setEnabled(true);
		else
			this.menu.getItem(3).setEnabled(false);

	}
}
