/*
 * Shows an information box with the translated deletefailed text on a temporary shell, which is
 * disposed once the modal box is dismissed.
 */
package ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;

final class DeleteFailedDialogRunnable implements Runnable
{
    public final void run()
    {
        Shell shell = new Shell(Display.getDefault());
        MessageBox dialog =
            new MessageBox(shell, SWT.ICON_INFORMATION | SWT.OK);
        dialog.setMessage(MainUI.mainInstance.translate(
            "deletefailed"));
        dialog.open();
        shell.dispose();
    }
}
