package ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class ClearSelectionAction extends SelectionAdapter
{
    private MainUI ui;
    
    ClearSelectionAction(MainUI p)
    {
        super();
        ui=p;
    }
    
    public final void widgetSelected(SelectionEvent p1)
    {
        MainUI.clearSelection(ui);
    }
}
