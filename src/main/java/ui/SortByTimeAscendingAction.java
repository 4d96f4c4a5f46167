/*
 * Selection handler that sorts results by time, ascending, running MainUI.sortBy on the instance
 * supplied at construction.
 */
package ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class SortByTimeAscendingAction extends SelectionAdapter
{
    private MainUI ui;
    
    SortByTimeAscendingAction(MainUI mainUi)
    {
        super();
        ui=mainUi;
    }
    
    public final void widgetSelected(SelectionEvent event)
    {
        MainUI.sortBy(ui,MainUI.SORT_TIME_ASCENDING);        
    }
}
