package ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class DialogCloseAction extends SelectionAdapter
{
    private AboutDialog dialog;
    
    DialogCloseAction(AboutDialog pi)
    {
        dialog=pi;
    }
    
    public final void widgetSelected(SelectionEvent p1)
    {
        dialog.shell.close();
    }
}
