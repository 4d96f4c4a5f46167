/*
 * Acts as the once-a-second tick of the countdown dialog. Each run increments the dialog's shared
 * elapsed count and shows it after the translated counter text. It then either schedules itself
 * again or, at ten, marks the dialog cancelled and closes it.
 */
package ui;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;

final class CountdownTask implements Runnable
{
	private CountdownDialog dialog;
	private final Label label;
	private final Display display;

	CountdownTask(CountdownDialog dialog, Label label, Display display)
	{
		this.dialog = dialog;
		this.label = label;
		this.display = display;
	}

	@Override
	public final void run()
	{
		dialog.elapsed++;
		
		// Once the label is disposed, the task stops rescheduling, so the ticks end when the shell
		// closes.
		if (label != null && !label.isDisposed())
		{
			label.setText(dialog.strings.translate("CounterDown") + " " + dialog.elapsed);
			if (dialog.elapsed >= 10)
			{
				dialog.cancelled = true;
				dialog.shell.close();
			}
			else
				display.timerExec(1000, this);
		}
	}
}
