package ui;

final class ProgressStatusRunnable implements Runnable
{
    private final boolean pause;
    private final String message;
    
    ProgressStatusRunnable(MainUI owner,boolean p,String m)
    {
        pause=p;
        message=m;
    }

    public final void run()
    {
        if(pause)
        {
            if(!MainUI.statusLabel.isDisposed())
                MainUI.statusLabel.setText(MainUI.msg("WillPause")+message);
            StatusNotifier.showStatus(MainUI.msg("WillPause")+message,
                                      false);
        }
        else
        {
            if(!MainUI.statusLabel.isDisposed())
                MainUI.statusLabel.setText(message+
                                 MainUI.msg("IndexCreating"));
            StatusNotifier.showStatus(message+
                                      MainUI.msg("IndexCreating"), true);
            StatusNotifier.showStatus(message+
                        MainUI.msg("IndexCreating"), false);
        }
    }
}
