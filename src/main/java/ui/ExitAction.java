/*
 * Tray menu handler that ends the program through the static MainUI.quit on every selection.
 */
package ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class ExitAction extends SelectionAdapter
{
    ExitAction(TrayMenuBuilder trayMenuBuilder)
    {
    }

    public final void widgetSelected(SelectionEvent event)
    {
        MainUI.quit();
    }
}
