/*
 * Deletes each configured path on a background thread. It reports every path to the controller
 * before deleting it and sends an end notice with an empty destination once all are done.
 */
package ui;

import java.io.File;

public final class FileDeleteThread extends Thread
{
	private UiController listener;
	private String[] files;
	private String commandName = "deleteCmd";
	
	public final void configure(UiController listener, String[] files)
	{
		this.listener = listener;
		this.files = files;
	}
	
	@Override
	public final void run()
	{
		try
		{
			File file;
			for (String path : this.files)
			{
				file = new File(path);
				listener.operatingOn(this.commandName, path);
				MainUI.deleteFile(file);
			}
			listener.fileOperationEnded(this.commandName, "");
		}
		catch (Exception ex)
		{
			// If a delete throws, the remaining paths are skipped and fileOperationEnded is not
			// sent.
			Utils.log(ex.getMessage());
		}
	}
}
