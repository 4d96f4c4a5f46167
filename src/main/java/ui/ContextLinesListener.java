/*
 * Selection handler that asks the content viewer to show keyword matches for the main instance's
 * current highlight terms.
 */
package ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class ContextLinesListener
extends SelectionAdapter
{
    public final void widgetSelected(SelectionEvent event)
    {
        MainUI.contentViewer.showKeywordMatches(MainUI.mainInstance.highlightTerms);
    }
}
