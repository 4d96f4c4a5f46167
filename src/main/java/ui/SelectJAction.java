/*
 * Tray menu handler that calls the static MainUI.selectJ on every selection.
 */
package ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class SelectJAction extends SelectionAdapter
{
    SelectJAction(TrayMenuBuilder p)
    {
    }

    public final void widgetSelected(SelectionEvent p1)
    {
        MainUI.selectJ();
    }
}
