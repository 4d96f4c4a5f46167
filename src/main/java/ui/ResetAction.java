/*
 * Selection handler that resets settings through the static MainUI.resetSettings on every
 * selection.
 */
package ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class ResetAction extends SelectionAdapter
{
    ResetAction(MainUI mainUi)
    {
    }

    public final void widgetSelected(SelectionEvent event)
    {
        MainUI.resetSettings();
    }
}
