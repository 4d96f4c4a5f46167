/*
 * Closes the countdown dialog's shell when its button is selected, leaving the dialog's cancelled
 * flag as it is.
 */
package ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class CountdownCancelListener extends SelectionAdapter {
	private CountdownDialog dialog;

	CountdownCancelListener(CountdownDialog dialog)
	{
		super();
		this.dialog = dialog;
	}

	public final void widgetSelected(SelectionEvent event)
	{
		this.dialog.shell.close();
	}
}
