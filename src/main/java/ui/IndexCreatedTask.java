/*
 * Runnable that reports index-creation progress. When paused it shows the pause message. Otherwise
 * it formats done divided by total as a percentage and shows it as a tray tip, and in the status
 * label with the current path while that label is not disposed.
 */
package ui;

import java.text.MessageFormat;

class IndexCreatedTask implements Runnable
{
	private MainUI mainUi;
	private final boolean paused;
	private final double done;
	private final double total;
	
	IndexCreatedTask(MainUI mainUi, boolean paused, double done, double total)
	{
		this.mainUi = mainUi;
		this.paused = paused;
		this.done   = done;
		this.total  = total;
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
			String progress;
			// Example: done 3 and total 4 give 0.75, which the percent pattern formats as 75%
			// under an English locale before the progress suffix is appended.
			double ratio = this.done / this.total;
			progress = MessageFormat.format("{0,number,percent}", ratio);
			progress                       = progress + MainUI.message("IconProgress");
			TrayManager.showTrayTip(progress, false);
			
			if (!MainUI.statusLabel.isDisposed())
			{
				MainUI.statusLabel.setText(progress + " " + this.mainUi.currentPath + MainUI.message("IndexCreated"));
			}
		}
	}
}
