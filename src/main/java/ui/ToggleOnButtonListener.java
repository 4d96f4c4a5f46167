/*
 * Mouse-down handler that selects the on button, deselects the off button and sets the shared
 * searchEnabled flag before passing it to updateSearchEnabled. Unlike the off handler, a click at
 * any position counts.
 */
package ui;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.widgets.Button;

final class ToggleOnButtonListener
extends MouseAdapter
{
    private final Button onButton;
    private final Button offButton;
    
    ToggleOnButtonListener(final Button onButton, final Button offButton)
    {
        this.onButton = onButton;
        this.offButton = offButton;
    }
    
    public final void mouseDown(final MouseEvent mouseEvent)
    {
        this.onButton.setSelection(true);
        this.offButton.setSelection(false);
        MainUI.searchEnabled = true;
        MainUI.updateSearchEnabled(MainUI.searchEnabled);
    }
}
