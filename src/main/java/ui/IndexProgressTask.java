/*
 * Runnable that shows indexing progress, or the pause message when paused. The pause message goes
 * to both the status label and the tray. Progress goes only to the status label and standard
 * output, never to the tray tip.
 */
package ui;

import java.text.MessageFormat;

final class IndexProgressTask implements Runnable
{
	private MainUI mainUi;
	private final boolean paused;
	private final int    done;
	private final int    total;
	
	IndexProgressTask(MainUI mainUi, boolean paused, int done, int total)
	{
		this.mainUi = mainUi;
		this.paused = paused;
		this.done   = done;
		this.total  = total;
	}
	
	public final void run()
	{
		String progress;
		
		if (paused)
		{
			if (!MainUI.statusLabel.isDisposed())
				MainUI.statusLabel.setText(MainUI.message("WillPause"));
			
			TrayManager.showTrayTip(MainUI.message("WillPause"), false);
		} 
		else
		{
			// Both ints are cast to double first. With integer division every done value below
			// total would give 0, so 2 of 5 would show 0% instead of 40%.
			double ratio = (double) this.done / (double) this.total;
			
			progress = MessageFormat.format("{0,number,percent}", ratio);
			
			System.out.println("iCur=" + this.done + 
					" iTotal=" + this.total +
					"ratio=" + progress);
			
			progress = progress + MainUI.message("IconProgress");
			
			if (!MainUI.statusLabel.isDisposed())
				MainUI.statusLabel.setText(progress + " " + this.mainUi.currentPath + MainUI.message("IndexCreating"));
		}
	}
}
