package ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class SortByNameDescendingAction extends SelectionAdapter
{
    private MainUI ui;
    
    SortByNameDescendingAction(MainUI p)
    {
        super();
        ui=p;
    }
    
    public final void widgetSelected(SelectionEvent p1)
    {
        MainUI.sortBy(ui,MainUI.SORT_NAME_DESCENDING);        
    }
}
