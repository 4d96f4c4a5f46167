package ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class SelectAllAction extends SelectionAdapter
{
    SelectAllAction(MainUI p)
    {
    }    
    
    public final void widgetSelected(SelectionEvent p1)
    {        
        try {
            MainUI.resultTable.selectAll();
            int selectedItems = MainUI.resultTable.getSelectedItems().length;
            if (MainUI.statusLabel.isDisposed())
                return;
            MainUI.statusLabel.setText(selectedItems + MainUI.msg("fileselected"));
        }
        catch (Exception ex2) {
            Utils.logError("SelectAll button:" + ex2.getMessage());
        }
    }
}
