/*
 * Resize handler that splits the splitter's client height across three panes. It then widens the
 * status label to the splitter width minus 128 pixels and lays out the composite passed in.
 */
package ui;

import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;

final class LayoutResizeListener
extends ControlAdapter
{
    private final Composite layoutComposite;
    
    LayoutResizeListener(final Composite layoutComposite)
    {
        this.layoutComposite = layoutComposite;
    }
    
    public final void controlResized(final ControlEvent event)
    {
        final int clientAreaHeight = MainUI.listSplitter.getClientArea().height;
        // first and last panes keep their default sizes, the middle one gets the rest
        if (clientAreaHeight > MainUI.searchBarHeight + MainUI.statusBarHeight)
        {
            // Weights act as proportions. With a height of 600, a search bar of 40 and a status
            // bar of 30, the weights are {40, 530, 30}, so each pane's share equals its pixel
            // height. At or below the sum of both bars the old weights stay.
            MainUI.listSplitter.setWeights(new int[] { MainUI.searchBarHeight, clientAreaHeight - MainUI.searchBarHeight - MainUI.statusBarHeight, MainUI.statusBarHeight });
        }
        final int width = MainUI.listSplitter.getClientArea().width;
        // The null and disposed checks let this run before the status label exists or after it is
        // gone.
        if (MainUI.statusLabel != null && !MainUI.statusLabel.isDisposed())
        {
            final GridData statusLabelLayoutData = (GridData)MainUI.statusLabel.getLayoutData();
            statusLabelLayoutData.widthHint = width - 128;
            System.out.println(new StringBuilder("gd.widthheight").append(statusLabelLayoutData.widthHint).toString());
            MainUI.statusLabel.setLayoutData(statusLabelLayoutData);
            // layout() re-places the children so the changed widthHint takes effect.
            this.layoutComposite.layout();
        }
    }
}
