package ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class SortByTimeAscendingAction extends SelectionAdapter
{
    private MainUI ui;
    
    SortByTimeAscendingAction(MainUI p)
    {
        super();
        ui=p;
    }
    
    public final void widgetSelected(SelectionEvent p1)
    {
        MainUI.sortBy(ui,MainUI.SORT_TIME_ASCENDING);        
    }
}
