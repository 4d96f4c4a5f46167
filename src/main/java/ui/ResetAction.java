package ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class ResetAction extends SelectionAdapter
{
    ResetAction(MainUI p)
    {
    }

    public final void widgetSelected(SelectionEvent p1)
    {
        MainUI.resetSettings();
    }
}
