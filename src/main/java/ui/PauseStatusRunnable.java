/*
 * Shows the pending-pause message on the status label, unless it is disposed, and as a tray tip;
 * with pause false, run does nothing.
 */
package ui;

final class PauseStatusRunnable implements Runnable
{
    private final boolean pause;
    
    PauseStatusRunnable(MainUI owner,boolean pause)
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
    }
}
