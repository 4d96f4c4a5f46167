/*
 * Mouse-down handler that switches the paired on and off buttons to off and disables search
 * through the shared flag, acting only on clicks near the left edge.
 */
package ui;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.widgets.Button;

final class ToggleOffButtonListener
extends MouseAdapter
{
    private final Button onButton;
    private final Button offButton;
    
    ToggleOffButtonListener(final Button onButton, final Button offButton)
    {
        this.onButton = onButton;
        this.offButton = offButton;
    }
    
    public final void mouseDown(final MouseEvent mouseEvent)
    {
        // only clicks within the left 80 pixels of the control count
        if (mouseEvent.x < 80)
        {
            // For example, a click at x = 30 deselects onButton, selects offButton and clears
            // searchEnabled, while a click at x = 120 changes nothing.
            this.onButton.setSelection(false);
            this.offButton.setSelection(true);
            MainUI.searchEnabled = false;
            MainUI.updateSearchEnabled(MainUI.searchEnabled);
        }
    }
}
