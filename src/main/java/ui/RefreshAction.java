/*
 * Selection handler that calls the static MainUI.refreshViews on every selection.
 */
package ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class RefreshAction extends SelectionAdapter
{
    RefreshAction(MainUI mainUi)
    {
    }

    public final void widgetSelected(SelectionEvent event)
    {
        MainUI.refreshViews();
    }
}
