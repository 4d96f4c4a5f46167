package ui;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

final class LargestFontListener
implements Listener
{
    @Override
    public final void handleEvent(Event event)
    {
        MainUI.applyOption(MainUI.mainInstance, MainUI.optionE);
    }
}
