/*
 * Selects every result row and shows the count on the status label, for example 25 followed by the
 * fileselected text; exceptions are logged.
 */
package ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class SelectAllAction extends SelectionAdapter
{
    SelectAllAction(MainUI mainUi)
    {
    }    
    
    public final void widgetSelected(SelectionEvent event)
    {        
        try {
            MainUI.resultTable.selectAll();
            int selectedCount = MainUI.resultTable.getSelectedItems().length;
            // A disposed label ends the handler after the selection has already been made.
            if (MainUI.statusLabel.isDisposed())
                return;
            MainUI.statusLabel.setText(selectedCount + MainUI.msg("fileselected"));
        }
        catch (Exception ex2) {
            Utils.logError("SelectAll button:" + ex2.getMessage());
        }
    }
}
