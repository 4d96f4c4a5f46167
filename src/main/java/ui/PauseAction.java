/*
 * Menu action that sets MainUI's static paused flag to true when selected.
 */
package ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class PauseAction extends SelectionAdapter
{
	PauseAction(MainUI mainUi)
	{
	}

	public void widgetSelected(SelectionEvent event)
	{
		MainUI.setPaused(true);
	}
}
