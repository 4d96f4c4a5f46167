package ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class SortByTimeDescendingAction extends SelectionAdapter
{
    private MainUI ui;
    
    SortByTimeDescendingAction(MainUI p)
    {
        super();
        ui=p;
    }
    
    public final void widgetSelected(SelectionEvent p1)
    {
        MainUI.sortBy(ui,MainUI.SORT_TIME_DESCENDING);        
    }
}
