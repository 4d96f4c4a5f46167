/*
 * Runnable that reports either a pause or an index deletion. It writes the message to the status
 * label when the label still exists and shows it as a tray tip.
 */
package ui;

final class PauseOrDeleteRunnable
implements Runnable
{
    private final boolean pause;
    private final String indexName;
    
    PauseOrDeleteRunnable(final MainUI mainUI, final boolean pause, final String indexName)
    {
        this.pause = pause;
        this.indexName = indexName;
    }
    
    @Override
    public final void run()
    {
        if (this.pause)
        {
            // The disposed checks let this run after the window is torn down, and the tray tip is
            // shown in either case.
            if (!MainUI.statusLabel.isDisposed())
            {
                MainUI.statusLabel.setText(MainUI.getMessage("WillPause"));
            }
            TrayManager.showTrayTip(MainUI.getMessage("WillPause"), false);
        }
        else
        {
            if (!MainUI.statusLabel.isDisposed())
            {
                // The status label gets the index name in front of the IndexDeleted text, while
                // the tray tip carries the message alone.
                MainUI.statusLabel.setText(this.indexName + MainUI.getMessage("IndexDeleted"));
            }
            TrayManager.showTrayTip(MainUI.getMessage("IndexDeleted"), false);
        }
    }
}
