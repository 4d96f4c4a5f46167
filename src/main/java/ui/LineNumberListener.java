/*
 * Selection handler that redraws the content page, passing the full-text check box state and the
 * current highlight terms.
 */
package ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class LineNumberListener
extends SelectionAdapter
{
    public final void widgetSelected(SelectionEvent event)
    {
        MainUI.contentViewer.showPage(MainUI.fullTextCheck.getSelection(), MainUI.mainInstance.highlightTerms);
    }
}
