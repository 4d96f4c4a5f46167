/*
 * Selection handler that sorts results by name, ascending, by calling MainUI.sortBy on the
 * instance given at construction.
 */
package ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class SortByNameAscendingAction extends SelectionAdapter
{
    private MainUI ui;
    
    SortByNameAscendingAction(MainUI mainUi)
    {
        super();
        ui=mainUi;
    }
    
    public final void widgetSelected(SelectionEvent event)
    {
        MainUI.sortBy(ui,MainUI.SORT_NAME_ASCENDING);        
    }
}
