/*
 * Selection handler that clears the shared searchEnabled flag and then passes the new value on to
 * updateSearchEnabled.
 */
package ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class EnableFlagOffListener
extends SelectionAdapter
{
    public final void widgetSelected(final SelectionEvent selectionEvent)
    {
        MainUI.searchEnabled = false;
        MainUI.updateSearchEnabled(MainUI.searchEnabled);
    }
}
