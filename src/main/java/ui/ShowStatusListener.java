/*
 * Menu handler that calls showInfo on the shared info box to display status.
 */
package ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class ShowStatusListener
extends SelectionAdapter
{
    ShowStatusListener(final TrayMenuBuilder trayMenuBuilder)
    {
    }
    
    public final void widgetSelected(final SelectionEvent selectionEvent)
    {
        MainUI.infoBox.showInfo();
    }
}
