/*
 * Shows the message of a stored exception in a modal OK box on a new shell of the default display,
 * then disposes that shell.
 */
package ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;

final class ErrorBoxRunnable implements Runnable {
	private final Exception error;

	ErrorBoxRunnable(Exception error) {
		this.error = error;
	}

	@Override
	public final void run() {
		// SWT widgets may only be created on the display's UI thread, so this runnable must run
		// there.
		final Shell shell = new Shell(Display.getDefault());
		MessageBox dialog = new MessageBox(shell, SWT.OK | SWT.ICON_INFORMATION);
		dialog.setMessage(error.getMessage());
		dialog.open();
		shell.dispose();
	}
}
