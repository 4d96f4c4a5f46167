package ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ResetAction2 extends SelectionAdapter
{
	ResetAction2(MainUI mainUi)
	{
	}

	public final void widgetSelected(SelectionEvent event)
	{
		MainUI.resetIndex();
	}
}
