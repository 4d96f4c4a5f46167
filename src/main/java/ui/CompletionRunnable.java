/*
 * Reports the end of an update: a pending pause or completion appears on the status label and as a
 * tray tip. Then, when auto-shutdown is set in the specified-time mode, it saves settings and
 * opens a countdown dialog over the main shell.
 */
package ui;

final class CompletionRunnable implements Runnable
{
    private final boolean pause;
    private final UpdateMode mode;
            
    CompletionRunnable(MainUI owner,boolean pause,UpdateMode mode)
    {
        this.pause=pause;
        this.mode=mode;
    }
    
    public final void run()
    {
        // The label is skipped once disposed, since SWT throws on a disposed widget, but the tray
        // tip is still shown.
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
                MainUI.statusLabel.setText(MainUI.msg("UpdateComplete"));
            TrayManager.showTrayTip(MainUI.msg("UpdateComplete"),
                                      false);
        }
		// Shutdown handling runs only when auto-shutdown is on and the mode is SPECIFIED_TIME;
		// every other mode stops here.
		if(MainUI.config.isAutoShutdown()
		   &&mode==UpdateMode.SPECIFIED_TIME)
		{
			System.out.println("counting down to shutdown the computer................");
			// Settings are written before the countdown starts, so they are on disk before any
			// shutdown.
			MainUI.config.save();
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
