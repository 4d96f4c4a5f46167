/*
 * Key-release handler that enables the search button when the search field holds any text and
 * disables it when the field is empty. A field of only spaces counts as non-empty.
 */
package ui;

import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

final class SearchFieldKeyListener
extends KeyAdapter
{
    public final void keyReleased(final KeyEvent event)
    {
        if (!MainUI.searchInput.getText().isEmpty())
        {
            MainUI.searchButton.setEnabled(true);
        }
        else
        {
            MainUI.searchButton.setEnabled(false);
        }
    }
}
