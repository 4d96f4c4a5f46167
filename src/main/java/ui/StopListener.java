/*
 * Menu handler whose only action is to call MainUI.stopIndexing with true.
 */
package ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class StopListener
extends SelectionAdapter
{
    StopListener(final TrayMenuBuilder trayMenuBuilder)
    {
    }
    
    public final void widgetSelected(final SelectionEvent selectionEvent)
    {
        MainUI.stopIndexing(true);
    }
}
