/*
 * Menu selection handler that opens the about view by calling the static MainUI.showAbout on every
 * selection.
 */
package ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class AboutAction extends SelectionAdapter
{
    AboutAction(TrayMenuBuilder trayMenuBuilder)
    {
    }

    public final void widgetSelected(SelectionEvent event)
    {
        MainUI.showAbout();
    }
}
