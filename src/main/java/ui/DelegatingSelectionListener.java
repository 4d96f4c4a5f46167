package ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class DelegatingSelectionListener extends SelectionAdapter
{
	private AboutDialog delegate;

	DelegatingSelectionListener(AboutDialog dia)
	{
		this.delegate = dia;
	}

	public void widgetSelected(SelectionEvent event)
	{
		AboutDialog.openLink(event);
	}
}
