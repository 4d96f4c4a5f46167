/*
 * Selection handler that sorts results by size, ascending, by passing its constructor's instance
 * to MainUI.sortBy.
 */
package ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class SortBySizeAscendingAction extends SelectionAdapter
{
    private MainUI ui;
    
    SortBySizeAscendingAction(MainUI mainUi)
    {
        super();
        ui=mainUi;
    }
    
    public final void widgetSelected(SelectionEvent event)
    {
        MainUI.sortBy(ui,MainUI.SORT_SIZE_ASCENDING);        
    }
}
