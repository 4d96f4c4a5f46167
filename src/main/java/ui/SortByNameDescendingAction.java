/*
 * Selection handler that sorts results by name, descending, through MainUI.sortBy on the instance
 * passed to the constructor.
 */
package ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class SortByNameDescendingAction extends SelectionAdapter
{
    private MainUI ui;
    
    SortByNameDescendingAction(MainUI mainUi)
    {
        super();
        ui=mainUi;
    }
    
    public final void widgetSelected(SelectionEvent event)
    {
        MainUI.sortBy(ui,MainUI.SORT_NAME_DESCENDING);        
    }
}
