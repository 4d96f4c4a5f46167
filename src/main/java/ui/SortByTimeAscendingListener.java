/*
 * Sorts results by time, ascending, on the global mainInstance for any event.
 */
package ui;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

final class SortByTimeAscendingListener implements Listener
{
    public final void handleEvent(Event e)
    {        
        MainUI.sortBy(MainUI.mainInstance,MainUI.SORT_TIME_ASCENDING);
    }
}
