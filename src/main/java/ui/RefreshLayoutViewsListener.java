/*
 * Event listener whose only action is to call MainUI.refreshLayoutViews.
 */
package ui;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

final class RefreshLayoutViewsListener
implements Listener
{
    @Override
    public final void handleEvent(Event event)
    {
        MainUI.refreshLayoutViews();
    }
}
