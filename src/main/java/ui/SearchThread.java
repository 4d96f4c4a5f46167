/*
 * Runs one indexing or search job on a background thread, chosen by searchOption from 0 to 3.
 * Option 0 only searches. Option 1 clears stale folders and rebuilds the dirty rules. Option 2
 * rebuilds the current rule and then searches. Option 3 rebuilds every rule. The rebuilds share
 * static FileIndexer state: each is configure, indexPaths, closeWriters in that order, and the
 * rule is then marked clean.
 */
package ui;

import java.io.File;

import org.apache.commons.io.FileUtils;

import app.config.FileIndexer;
import app.config.RuleTable;
import app.config.XmlConfig;

public final class SearchThread extends Thread {
	private XmlConfig settings;
	private String indexPath;
	private int searchOption;
	private RuleTable indexes;
	private UiController listener;

	public final void configure(UiController listener, XmlConfig settings,
			RuleTable indexes, String indexPath, int searchOption, String name) {
		this.indexes = indexes;
		this.settings = settings;
		this.indexPath = indexPath;
		this.searchOption = searchOption;
		this.listener = listener;
		this.setName(name);

		if (this.searchOption >= 4)
			System.out
					.println("searchthread does not support searchoption >= 4, please use nonrealtimeindexupdate");
	}

	/**
	 * check if the directory has been indexed before, if it's indexed before,
	 * don't delete it
	 * 
	 * @param file
	 * @return true if the directory has been indexed before
	 */
	private boolean isExcludedFile(final File file) {
		// A folder is kept only if its name equals a rule name whose dirty value is 0.
		boolean match = false;
		String fileName = file.getName();

		for (int i = 0; i < indexes.size(); i++) {
			if (fileName.equals(indexes.getName(i))
					&& indexes.getDirtyValue(i) == 0) {
				match = true;
				break;
			}
		}
		return match;
	}

	@Override
	public final void run() {
		File dir;
		long timestamp = 0;
		// Starts at 99 so that, if option 1 finds no dirty rule, indexBuildEnded is not called.
		int result = 99;

		try {
			String virtualDir;
			String includePath, excludePath;

			switch (searchOption) {
			case 0:
				// Searches the latest existing index without rebuilding anything.
				timestamp = settings.getLatestIndexNumber();
				FileIndexer.configure(settings, timestamp, searchOption,
						indexes, indexes.getCurrentName());
				FileIndexer.search(indexPath);
				break;

			case 1:
				// clean old index data
				virtualDir = Utils.joinPath(settings.getIndexDir(),
						String.valueOf(settings.getLatestIndexNumber()));
				// Delete the index folders that are not up to date
				dir = new File(virtualDir);
				// Subfolders of the latest index directory that match no clean rule are deleted
				// before rebuilding.
				if (dir.isDirectory() && dir.exists()) {
					for (File file : dir.listFiles()) {
						if (file.isDirectory() && file.exists()
								&& !isExcludedFile(file)) {
							FileUtils.deleteQuietly(file);
							Utils.log("delete directory"
									+ file.getCanonicalPath());
						}
					}
				}
				/* Search all rules */
				for (int i = 0; i < indexes.size(); i++) {
					// Only rules with a dirty value above 0 are rebuilt in option 1.
					if (indexes.getDirtyValue(i) > 0) {
						String iName = indexes.getName(i);
						Utils.log("Search Option : " + searchOption + " SearchThread start indexing data:" + iName);
						
						timestamp = settings.getLatestIndexNumber();
						Utils.prepareIndex(settings.getIndexDir(), timestamp,iName, true);
						// Read again after prepareIndex so configure gets the value as it stands
						// after preparation.
						timestamp = settings.getLatestIndexNumber();
						FileIndexer.configure(settings, timestamp, this.searchOption,
								indexes, iName);
						includePath = indexes.getIncludePattern(i);
						excludePath = indexes.getExcludePattern(i);
						FileIndexer.stopMatched = false; //reset
						result = FileIndexer.indexPaths(includePath, excludePath); 
						FileIndexer.closeWriters();
						// The rule is marked clean before its result is checked, so a rule that
						// stops the loop is cleared too.
						indexes.setDirtyValue(i, 0);

						if (result == 0) {
							Utils.log("Search Option : " + searchOption + "SearchThread completed indexing data:" + iName);
						} else {
							// Any nonzero result ends the loop, leaving later dirty rules
							// untouched.
							break;
						}
					}
				}
				// Results other than 0 and 1 end the job without any build notice.
				if (result == 0 || result == 1)
					this.listener.indexBuildEnded(result);

				break;
				
			case 2:
				timestamp = settings.getLatestIndexNumber();
				Utils.prepareIndex(settings.getIndexDir(), timestamp, indexes.getCurrentName(), true);
				timestamp = settings.getLatestIndexNumber();

				FileIndexer.configure(settings, timestamp, this.searchOption,
						indexes, indexes.getCurrentName());

				includePath = indexes.getIncludePattern(indexes.getIndex());
				excludePath = indexes.getExcludePattern(indexes.getIndex());
				FileIndexer.stopMatched = false; //reset
				result = FileIndexer.indexPaths(includePath, excludePath); //indexpath
				FileIndexer.closeWriters();

				indexes.setDirtyValue(indexes.getIndex(), 0);//set dirty =0

				if (result == 0 || result == 1)
				{
					this.listener.indexBuildEnded(result);
					// The search runs only after the current rule has finished rebuilding with
					// result 0 or 1.
					FileIndexer.search(indexPath);
				}				
				break;
				
			// indexAll option
			case 3:
				timestamp = settings.getLatestIndexNumber();
				// A latest index number of -1 skips option 3 entirely.
				if (timestamp != -1) {
					/* Search all rules */
					for (int i = 0; i < indexes.size(); i++) {
						String iName = indexes.getName(i);
						Utils.log("Search Option : " + searchOption + "SearchThread start indexing data:" + iName);
						
						timestamp = settings.getLatestIndexNumber();
						// Unlike options 1 and 2, option 3 prepares each rule with false and
						// rebuilds every rule whether it is dirty or not.
						Utils.prepareIndex(settings.getIndexDir(), timestamp, iName, false);
						timestamp = settings.getLatestIndexNumber();
						FileIndexer.configure(settings, timestamp, this.searchOption,
								indexes, iName);
						includePath = indexes.getIncludePattern(i);
						excludePath = indexes.getExcludePattern(i);
						// The stop flag is reset only before the first rule, so a stop set during
						// one rule also applies to the later ones.
						if(i == 0)
							FileIndexer.stopMatched = false; //reset
						result = FileIndexer.indexPaths(includePath, excludePath);
						FileIndexer.closeWriters();
						indexes.setDirtyValue(i, 0);

						if (result == 0) {
							Utils.log("Search Option : " + searchOption + "SearchThread completed indexing data:" + iName);
						} else {
							break;
						}
					}
					if (result == 0 || result == 1)
						this.listener.indexBuildEnded(result);
				}
				break;

			// Reached for options of 4 and above and for negative ones.
			default:
				System.out
						.println("invalid search option, should call NonRealtimeindexUpdateThread"
								+ searchOption);
				Utils.log("SearchThread: invalid search option, should call NonRealtimeindexUpdateThread");
				break;
			}
		} catch (Exception e) {
			Utils.log(e.getMessage());
		} finally {
			// The worker end notice is sent on every path, including invalid options and
			// exceptions.
			if (this.listener != null)
				this.listener.workerEnded();
		}
	}
}
