/*
 * Selection action that calls MainUI's static resetIndex and keeps no state of its own.
 */
package ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ResetIndexAction extends SelectionAdapter
{
	ResetIndexAction(MainUI mainUi)
	{
	}

	public final void widgetSelected(SelectionEvent event)
	{
		MainUI.resetIndex();
	}
}
