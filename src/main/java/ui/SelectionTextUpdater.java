/*
 * Selection handler that copies the viewer's selected text into the search field, then calls
 * updateSearchText and resetSearchState in that order.
 */
package ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class SelectionTextUpdater
extends SelectionAdapter
{
    public final void widgetSelected(SelectionEvent event)
    {
        MainUI.searchInput.setText(MainUI.contentViewer.getSelectionText());
        MainUI.updateSearchText();
        MainUI.resetSearchState();
    }
}
