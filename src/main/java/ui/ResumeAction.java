/*
 * Selection action that clears MainUI's static paused flag, the counterpart of the pause action.
 */
package ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ResumeAction extends SelectionAdapter
{
	ResumeAction(MainUI mainUi)
	{
	}

	public final void widgetSelected(SelectionEvent event)
	{
		MainUI.setPaused(false);
	}
}
