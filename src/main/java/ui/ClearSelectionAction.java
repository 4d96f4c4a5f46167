/*
 * Selection handler that clears the selection of the MainUI instance handed to its constructor.
 */
package ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class ClearSelectionAction extends SelectionAdapter
{
    /**
     * Held so the static clearSelection acts on this instance instead of the global mainInstance.
     */
    private MainUI ui;
    
    ClearSelectionAction(MainUI mainUi)
    {
        super();
        ui=mainUi;
    }
    
    public final void widgetSelected(SelectionEvent event)
    {
        MainUI.clearSelection(ui);
    }
}
