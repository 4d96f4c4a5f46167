/*
 * Menu handler that opens Utils.filterPath through the Windows command shell. A failure to start
 * the process is logged with its message and otherwise ignored.
 */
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
            // The empty argument fills the window-title slot of start, so a quoted path is not
            // taken as the title.
            Runtime.getRuntime().exec(new String[] { "cmd", "/c", "start", "", Utils.filterPath });
        }
        catch (Exception ex)
        {
            Utils.logError(ex.getMessage());
        }
    }
}
