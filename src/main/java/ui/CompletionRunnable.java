package ui;

final class CompletionRunnable implements Runnable
{
    private final boolean pause;
    private final IndexMode mode;
            
    CompletionRunnable(MainUI owner,boolean p,IndexMode mode)
    {
        pause=p;
        this.mode=mode;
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
                MainUI.statusLabel.setText(MainUI.msg("UpdateComplete"));
            StatusNotifier.showStatus(MainUI.msg("UpdateComplete"),
                                      false);
        }
		if(MainUI.config.isShutdownEnabled()
		   &&mode==IndexMode.SPECIFIED_TIME)
		{
			System.out.println("counting down to shutdown the computer................");
			MainUI.config.prepareShutdown();
			CountdownDialog dialog=new CountdownDialog(MainUI.mainShell);
			dialog.setStrings(MainUI.mainInstance);
			dialog.open();
			if(dialog.isCancelled())
			{
				Utils.shutdownComputer();
				System.out.println("counting down now................");
			}
				
		}
    }
}
