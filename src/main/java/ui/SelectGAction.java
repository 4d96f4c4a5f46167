package ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class SelectGAction extends SelectionAdapter
{
    SelectGAction(TrayMenuBuilder p)
    {
    }

    public final void widgetSelected(SelectionEvent p1)
    {
        MainUI.selectG();
    }
}
