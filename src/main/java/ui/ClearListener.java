/*
 * Generic SWT listener that clears the selection on the shared MainUI.mainInstance for any event
 * it receives.
 */
package ui;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

final class ClearListener implements Listener
{
    
    public final void handleEvent(Event e)
    {
       MainUI.clearSelection(MainUI.mainInstance);
    }
}
