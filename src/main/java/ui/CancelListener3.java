package ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class CancelListener3 extends SelectionAdapter {
	private CountdownDialog dialog;

	CancelListener3(CountdownDialog dialog)
	{
		super();
		this.dialog = dialog;
	}

	public final void widgetSelected(SelectionEvent event)
	{
		this.dialog.shell.close();
	}
}
