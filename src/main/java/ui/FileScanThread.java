/*
 * Background thread that rescans each entry the controller holds and reports differences against
 * the stored index. For each entry it prepares the index directory, configures FileIndexer for
 * that path and reads the indexed file list. It then runs a FileEventProcessor with a
 * FileChangeHandler over the entry's include and exclude patterns, and closes the writers. After
 * the loop ends or breaks on a stop request, it passes the final state to MainUI.
 */
package ui;

import java.util.List;

import app.config.FileIndexer;
import app.config.XmlConfig;

public final class FileScanThread extends Thread
{
	private MainUI mainUi;
	private XmlConfig config;

	/**
	 * Must be called before start(), because run() dereferences both fields.
	 */
	public final void setup(MainUI mainUi, XmlConfig config)
	{
		this.mainUi = mainUi;
		this.config = config;
	}

	public final void run()
	{
		for (int i = 0; i < MainUI.getController().size(); ++i)
		{
			MainUI.setIndexing(false);
			String path = MainUI.getController().getName(i);
			String includes = MainUI.getController().getIncludePattern(i);
			String excludes = MainUI.getController().getExcludePattern(i);
			long time = config.getLatestIndexNumber();
			Utils.prepareIndex(config.getIndexDir(), time, path, false);

			// Read again after prepareIndex, so configure receives the index number as it stands
			// once preparation has run.
			time = config.getLatestIndexNumber();
			FileIndexer.configure(this.config, time, 4, MainUI.getController(), path);

			// This list is handed to FileEventProcessor, which sorts it by path, compares it with
			// the files on disk and then clears it.
			List fileList = FileIndexer.listIndexed();
			if (this.mainUi.isStopRequested())
				break;

			if (this.mainUi.isStopRequested())
				break;
			{
				FileEventProcessor fileEventHandler = new FileEventProcessor(this.config, this.mainUi, fileList, null);
				fileEventHandler.addListener(new FileChangeHandler(this.config, this.mainUi));
				// handle the exclude/include folders.
				fileEventHandler.process(includes, excludes);
				FileIndexer.closeWriters();
			}
		}

		// Runs whether the loop finished or broke on a stop request; the stop flag is passed along
		// with the mode.
		this.mainUi.setState(UpdateMode.NOTTRAYMODE, this.mainUi.isStopRequested());
		super.run();
	}
}
