/*
 * Runnable that reports the end of counting. It shows either the pause message or the
 * end-of-counting message, in the status label while that label is not disposed and always as a
 * tray tip.
 */
package ui;

class CountEndTask implements Runnable
{
	private final boolean paused;
	
	CountEndTask(MainUI mainUi, boolean paused)
	{
		this.paused = paused;
	}
	
	public final void run()
	{
		if (this.paused)
		{
			if (!MainUI.statusLabel.isDisposed())
				MainUI.statusLabel.setText(MainUI.message("WillPause"));
			
			TrayManager.showTrayTip(MainUI.message("WillPause"), false);
		} 
		else
		{
			if (!MainUI.statusLabel.isDisposed())
				MainUI.statusLabel.setText(MainUI.message("EndCountingFile"));
			
			TrayManager.showTrayTip(MainUI.message("EndCountingFile"), false);
		}
	}
}
