/*
 * Shows either the pending-pause message or the begin-counting message, chosen by the pause flag
 * fixed at construction. The text goes on the status label while it is alive and always appears as
 * a tray tip.
 */
package ui;

final class CountingStatusRunnable implements Runnable
{
    private final boolean pause;
    
    CountingStatusRunnable(MainUI owner,boolean pause)
    {
        this.pause=pause;
    }

    public final void run()
    {
        if(pause)
        {
            if(!MainUI.statusLabel.isDisposed())
                MainUI.statusLabel.setText(MainUI.msg("WillPause"));
            TrayManager.showTrayTip(MainUI.msg("WillPause"),
                                      false);
        }
        else
        {
            if(!MainUI.statusLabel.isDisposed())
                MainUI.statusLabel.setText(MainUI.msg("BeginCountingFile"));
            TrayManager.showTrayTip(MainUI.msg("BeginCountingFile"),
                                      false);
        }
    }
}
