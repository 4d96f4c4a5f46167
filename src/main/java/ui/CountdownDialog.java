/*
 * Shows a modal, centred window with a counter label and a Cancel button, then runs its own event
 * loop until the shell is disposed. Its fields are shared with the listener and the timer task in
 * this package. The task advances the counter once a second, and the Cancel button closes the
 * shell. After open returns, isCancelled tells which of the two ended it.
 */
package ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public final class CountdownDialog extends Dialog
{
	Shell shell;
	Translator strings;
	int elapsed;
	/**
	 * Set to true only by the timer task when the countdown runs out; closing through the Cancel
	 * button leaves it false.
	 */
	boolean cancelled;
	
	public CountdownDialog(Shell parent)
	{
		this(parent, 0);
	}
	
	private CountdownDialog(Shell parent, int style)
	{
		super(parent, SWT.NONE);
		
	}
	
	public final void setStrings(Translator refStrings)
	{
		this.strings = refStrings;
	}

	public final boolean isCancelled()
	{
		return cancelled;
	}
	
	public final void open()
	{
		// Reset so that a dialog opened again does not report the previous run's result.
		cancelled = false;
		String title = "" + strings.translate("Title") + strings.translate("Version");
		Shell parent = getParent();
		shell = new Shell(parent, SWT.TITLE | SWT.APPLICATION_MODAL);
		shell.setText(title);
		shell.setSize(455, 118);

		Point parentSize = parent.getSize();
		Point location = parent.getLocation();
		Point shellSize = shell.getSize();
		// Centres the shell on its parent; for a parent at (100,50) sized 800x600, the 455x118
		// shell goes to (100+400-227, 50+300-59) = (273,291).
		shell.setLocation(location.x + parentSize.x / 2 - shellSize.x / 2, location.y + parentSize.y / 2
		        - shellSize.y / 2);
		
		Label counter = new Label(shell, SWT.WRAP);
		counter.setBounds(8, 10, 429, 40);
		counter.setText(strings.translate("CounterDown"));
		
		Button cancel = new Button(shell, SWT.NONE);
		cancel.addSelectionListener(new CountdownCancelListener(this));
		cancel.setText(strings.translate("Cancel"));
		cancel.setBounds(360, 56, 77, 26);

		// Display the dialog
		shell.open();
		final Display display = parent.getDisplay();
		// The first tick fires one second after the shell opens; the task reschedules itself from
		// then on.
		display.timerExec(1000, new CountdownTask(this, counter, display));
		// Start event loop
		while (!shell.isDisposed())
		{
			// This loop blocks open until the shell is disposed, by either the button or the
			// timer.
			if (!display.readAndDispatch())
				display.sleep();
		}
	}
}
