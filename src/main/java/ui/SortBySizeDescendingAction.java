/*
 * Selection handler that sorts results by size, descending, applying MainUI.sortBy to the instance
 * it was built with.
 */
package ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class SortBySizeDescendingAction extends SelectionAdapter
{
    private MainUI ui;
    
    SortBySizeDescendingAction(MainUI mainUi)
    {
        super();
        ui=mainUi;
    }
    
    public final void widgetSelected(SelectionEvent event)
    {
        MainUI.sortBy(ui,MainUI.SORT_SIZE_DESCENDING);        
    }
}
