/*
 * Event listener whose only action is to call MainUI.refreshStatusViews.
 */
package ui;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

final class RefreshStatusViewsListener
implements Listener
{
    @Override
    public final void handleEvent(Event event)
    {
        MainUI.refreshStatusViews();
    }
}
