/*
 * Empties MainUI.indexedPaths and then calls MainUI.reset, in that order, for any event.
 */
package ui;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

final class ResetListener implements Listener
{    
    public final void handleEvent(Event e)
    {
        MainUI.indexedPaths.clear();
        MainUI.reset();
    }
}
