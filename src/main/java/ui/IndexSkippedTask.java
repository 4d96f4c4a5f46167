/*
 * Runnable that shows the current path followed by the skipped message in the status label, as
 * long as that label is not disposed.
 */
package ui;

class IndexSkippedTask implements Runnable
{
	private MainUI mainUi;
	
	IndexSkippedTask(MainUI mainUi)
	{
		this.mainUi = mainUi;
	}
	
	public void run()
	{
		if (!MainUI.statusLabel.isDisposed())
			MainUI.statusLabel.setText(this.mainUi.currentPath + MainUI.message("IndexSkipped"));
	}
}
