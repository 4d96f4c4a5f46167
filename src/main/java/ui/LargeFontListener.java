/*
 * Event listener that applies the large font height constant to the main instance through
 * MainUI.applyFontHeight.
 */
package ui;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

final class LargeFontListener
implements Listener
{
    @Override
    public final void handleEvent(Event event)
    {
        MainUI.applyFontHeight(MainUI.mainInstance, MainUI.FONT_HEIGHT_LARGE);
    }
}
