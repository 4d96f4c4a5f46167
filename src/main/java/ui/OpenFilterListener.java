package ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class OpenFilterListener
extends SelectionAdapter
{
    OpenFilterListener(final TrayMenuBuilder trayMenuBuilder)
    {
    }
    
    public final void widgetSelected(final SelectionEvent selectionEvent)
    {
        try
        {
            final String string = new StringBuilder("cmd /c start ").append(Utils.filterPath).toString();
            Runtime.getRuntime().exec(string);
        }
        catch (Exception ex)
        {
            Utils.logError(ex.getMessage());
        }
    }
}
