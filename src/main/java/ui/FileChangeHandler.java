/*
 * Receives created, changed and removed file notifications and passes each file to the inherited
 * handleFileEvent, together with the stored config and MainUI's controller. Created and changed
 * files both pass the flag "1", and removed files pass "0". Any exception is logged and printed to
 * standard error, so it never propagates back into the caller's notification loop.
 */
package ui;

import java.io.File;

import app.config.FileEventHandler;
import app.config.XmlConfig;

public final class FileChangeHandler extends FileEventHandler implements
		FileEventListener
{
	private XmlConfig config;

	public FileChangeHandler(XmlConfig xmlConfig, MainUI mainUi)
	{
		this.config = xmlConfig;
	}

	@Override
	public final void onCreated(final File file)
	{
		try
		{
			Utils.log("File Created." + file.getCanonicalPath());
			handleFileEvent(this.config, MainUI.getController(), file, "1");
		} catch (Exception e)
		{
			Utils.log(e.getMessage());
			e.printStackTrace(System.err);
		}
	}

	@Override
	public final void onChanged(final File file)
	{
		try
		{
			Utils.log("File changed: " + file.getCanonicalPath());
			handleFileEvent(this.config, MainUI.getController(), file, "1");
		} catch (Exception e)
		{
			Utils.log(e.getMessage());
			e.printStackTrace(System.err);
		}
	}

	@Override
	public final void onRemoved(final File file)
	{
		try
		{
			Utils.log("File removed:" + file.getCanonicalPath());
			handleFileEvent(this.config, MainUI.getController(), file, "0");
		} catch (Exception e)
		{
			Utils.log(e.getMessage());
			e.printStackTrace(System.err);
		}
	}
}
