/*
 * Button handler that closes the AboutDialog it was given, through that dialog's shell field, on
 * every selection.
 */
package ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class DialogCloseAction extends SelectionAdapter
{
    private AboutDialog dialog;
    
    DialogCloseAction(AboutDialog dialog)
    {
        this.dialog=dialog;
    }
    
    public final void widgetSelected(SelectionEvent event)
    {
        dialog.shell.close();
    }
}
