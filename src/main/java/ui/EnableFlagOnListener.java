/*
 * Selection handler that sets the shared searchEnabled flag and then passes the new value on to
 * updateSearchEnabled.
 */
package ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class EnableFlagOnListener
extends SelectionAdapter
{
    public final void widgetSelected(final SelectionEvent selectionEvent)
    {
        MainUI.searchEnabled = true;
        MainUI.updateSearchEnabled(MainUI.searchEnabled);
    }
}
