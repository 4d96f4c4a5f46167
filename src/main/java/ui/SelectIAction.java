package ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class SelectIAction extends SelectionAdapter
{
    SelectIAction(TrayMenuBuilder p)
    {
    }

    public final void widgetSelected(SelectionEvent p1)
    {
        MainUI.selectI();
    }
}
