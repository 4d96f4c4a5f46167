/*
 * Selection handler that passes false to MainUI.setLoggingFlag. The tray menu item that uses it is
 * enabled only in debug mode.
 */
package ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class SetLoggingFlagListener
extends SelectionAdapter
{
    public final void widgetSelected(SelectionEvent event)
    {
        MainUI.setLoggingFlag(false);
    }
}
