/*
 * Shows the captured exception's message in an information box on a temporary shell, and disposes
 * the shell once the modal box closes.
 */
package ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;

final class ErrorDialogRunnable2 implements Runnable
{
    private final Exception error;
    
    ErrorDialogRunnable2(Exception ex)
    {
        error=ex;
    }

    public final void run()
    {
        Shell shell = new Shell(Display.getDefault());
        MessageBox dialog =
            new MessageBox(shell, SWT.ICON_INFORMATION | SWT.OK);
        // SWT's setMessage rejects null, so the exception must carry a non-null message.
        dialog.setMessage(error.getMessage());
        dialog.open();
        shell.dispose();
    }
}
