package ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class RefreshAction extends SelectionAdapter
{
    RefreshAction(MainUI p)
    {
    }

    public final void widgetSelected(SelectionEvent p1)
    {
        MainUI.refreshViews();
    }
}
