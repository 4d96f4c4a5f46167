package ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class SearchButtonListener2
extends SelectionAdapter
{
    public final void widgetSelected(SelectionEvent event)
    {
        MainUI.contentViewer.showKeywordMatches(MainUI.mainInstance.selectJ);
    }
}
