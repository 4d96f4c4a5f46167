/*
 * Updates the search index for one file-system event, under every rule whose patterns match the
 * file. It does nothing while the indexing thread runs or when the file's type is globally
 * excluded. Otherwise it walks the RuleTable by position, and for each match it configures
 * FileIndexer for that rule, removes the file, re-adds it unless the operation is "0", and closes
 * the writers.
 */
package app.config;

import java.io.File;
import java.io.IOException;

import ui.Utils;

public class FileEventHandler {

	public static void handleFileEvent(XmlConfig xmlConfig, final RuleTable table, // $NON-NLS-1$
			final File f, final String oper) throws IOException // $NON-NLS-1$
	{
		Thread.currentThread().setName(Utils.EVENT_THREAD_NAME);
		try {
			// Events that arrive during an index run are dropped, not queued. If the detection
			// itself fails, processing goes on.
			if (Utils.isThreadRunning(Utils.INDEX_THREAD_NAME)) {
				return;
			}
		} catch (Exception ee) {
			Utils.log("error in detecting the running thread of fileeventhandle()."); // $NON-NLS-1$
		}

		if (Utils.matchesExclude(f.getCanonicalPath(), xmlConfig.getExcludedFileType(), false)) {
			return;
		}

		for (int i = 0; i < table.size(); i++) {
			final String name = table.getName(i);
			final String include = table.getIncludePattern(i);
			final String exclude = table.getExcludePattern(i);
			if (include != null && !include.isEmpty()) {
				final String[] includePatterns = include.split(";"); // $NON-NLS-1$
				String[] excludePatterns = null;
				if (exclude != null && !exclude.isEmpty()) {
					excludePatterns = exclude.split(";"); // $NON-NLS-1$
				}

				if (Utils.matchesPatterns(f.getCanonicalPath(), includePatterns, excludePatterns)) {
					// enable reindex here
					if (xmlConfig.getLatestIndexPath(name).isEmpty()) {
						// return esp. since xmlconfigs have not been set
						return;
					}
					FileIndexer.configure(xmlConfig, xmlConfig.getLatestIndexNumber(), 4, table, name);
					if ("0".equals(oper)) // $NON-NLS-1$
					{
						FileIndexer.removeFromIndex(f);
					} else {
						FileIndexer.removeFromIndex(f);
						FileIndexer.indexFile(f);
					}
					FileIndexer.closeWriters();
				}
			}
		}
	}
}
