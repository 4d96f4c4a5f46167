package ui;

final class CountingStatusRunnable implements Runnable
{
    private final boolean pause;
    
    CountingStatusRunnable(MainUI owner,boolean p)
    {
        pause=p;
    }

    public final void run()
    {
        if(pause)
        {
            if(!MainUI.statusLabel.isDisposed())
                MainUI.statusLabel.setText(MainUI.msg("WillPause"));
            StatusNotifier.showStatus(MainUI.msg("WillPause"),
                                      false);
        }
        else
        {
            if(!MainUI.statusLabel.isDisposed())
                MainUI.statusLabel.setText(MainUI.msg("BeginCountingFile"));
            StatusNotifier.showStatus(MainUI.msg("BeginCountingFile"),
                                      false);
        }
    }
}
