package ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;

/*
 * Shows a message box asking the user to update the index and search again.
 */
final class IndexUpdateMessageRunnable implements Runnable {
	IndexUpdateMessageRunnable(MainUI owner) {
	}

	@Override
	public final void run() {
		// Must run on the UI thread. The temporary shell is disposed after the box closes.
		final Shell shell = new Shell(Display.getDefault());
		MessageBox dialog = new MessageBox(shell, SWT.OK | SWT.ICON_INFORMATION);
		dialog.setMessage(MainUI.getMessage("UpdateIndexAndSearch"));
		dialog.open();
		shell.dispose();
	}

}
