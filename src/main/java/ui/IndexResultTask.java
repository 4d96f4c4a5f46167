/*
 * Runnable that finishes an indexing run. Result code 1 resets the saved progress to 0 and reports
 * cancellation: through the pause status when paused, otherwise with a dialog. Any other code
 * clears the interrupted path, sets progress to 100 and announces completion. Both outcomes then
 * save the skip flag, interrupted path and result code, and start the tray monitor when the tray
 * setting is "1".
 */
package ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.MessageBox;

class IndexResultTask implements Runnable
{
	private MainUI mainUi;
	private final int resultCode;

	IndexResultTask(MainUI mainUi, int resultCode)
	{
		this.mainUi = mainUi;
		this.resultCode = resultCode;
	}

	public final void run()
	{
		if (this.resultCode == 1)
		{
			MainUI.config.setProgress("0");
			MessageBox dialog;
			(dialog = new MessageBox(MainUI.mainShell, SWT.ICON_INFORMATION | SWT.OK)).setText(MainUI
					.message("Info"));
			dialog.setMessage(MainUI.message("MdmTool_FileCancelled"));
			if (MainUI.paused)
				new PauseStatusRunnable(this.mainUi, true).run();
			else
				dialog.open();
		} else
		{
			// Cleared before the shared save below, so a completed run stores an empty interrupted
			// file name.
			this.mainUi.interruptedPath = "";
			MainUI.config.setProgress("100");
			if (!MainUI.statusLabel.isDisposed())
				MainUI.statusLabel.setText(MainUI.message("DirIndexCreated"));

			TrayManager.showTrayTip(MainUI.message("DirIndexCreated"), true);
			TrayManager.showTrayTip(MainUI.message("DirIndexCreated"), false);
		}
		MainUI.config.setInterruptedFileSkipFlag(0);
		MainUI.config.setInterruptedFileName(this.mainUi.interruptedPath);
		MainUI.config.setLasttimeReturnValue(this.resultCode);
		MainUI.config.save();

		if ("1".equals(MainUI.config.getTrayProgram()))
			TrayManager.startMonitor();
	}
}
