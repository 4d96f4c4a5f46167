/*
 * Reports indexing progress for a message. While pausing it shows the pause text followed by the
 * message; otherwise it shows the message followed by the index-creating text. Both cases update
 * the status label and show tray tips.
 */
package ui;

final class ProgressStatusRunnable implements Runnable
{
    private final boolean pause;
    private final String message;
    
    ProgressStatusRunnable(MainUI owner,boolean pause,String message)
    {
        this.pause=pause;
        this.message=message;
    }

    public final void run()
    {
        if(pause)
        {
            if(!MainUI.statusLabel.isDisposed())
                MainUI.statusLabel.setText(MainUI.msg("WillPause")+message);
            TrayManager.showTrayTip(MainUI.msg("WillPause")+message,
                                      false);
        }
        else
        {
            if(!MainUI.statusLabel.isDisposed())
                MainUI.statusLabel.setText(message+
                                 MainUI.msg("IndexCreating"));
            // The same tip is shown twice, first with true and then with false as the second
            // argument.
            TrayManager.showTrayTip(message+
                                      MainUI.msg("IndexCreating"), true);
            TrayManager.showTrayTip(message+
                        MainUI.msg("IndexCreating"), false);
        }
    }
}
