/*
 * Copies the combo's chosen index into searchFolders, then sets the tooltip that
 * buildFolderTooltip returns, in that order.
 */
package ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class SelectionIndexChangeAction extends SelectionAdapter
{
    public final void widgetSelected(SelectionEvent event)
    {
        // SWT returns -1 when nothing is selected.
        int index = MainUI.searchFolderCombo.getSelectionIndex();
        MainUI.searchFolders.setIndex(index);
        String tooltip = MainUI.buildFolderTooltip();
        MainUI.searchFolderCombo.setToolTipText(tooltip);        
    }
}
