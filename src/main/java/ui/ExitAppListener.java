/*
 * Selection handler whose only action is to call MainUI.exitApp.
 */
package ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class ExitAppListener
extends SelectionAdapter
{
    public final void widgetSelected(final SelectionEvent selectionEvent)
    {
        MainUI.exitApp();
    }
}
