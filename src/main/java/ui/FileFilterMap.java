package ui;

import app.config.FileEventHandler;
import app.config.RuleTable;
import app.config.XmlConfig;
import java.io.File;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The Class FileFilterMap, stores a temporary list of files, each marked as
 * included or excluded, and provides some helper functions.
 */
public final class FileFilterMap extends FileEventHandler {
	/** The entries. */
	private Map entries = new ConcurrentHashMap();

	/**
	 * Include a file to the set.
	 * 
	 * @param filePath
	 *            the file path
	 */
	public final void include(String filePath) {
		try {
			File file = new File(filePath);
			// The canonical path is the key, so different spellings of one file share an entry and
			// a later include or exclude replaces the earlier mark. "1" marks the file as
			// included.
			entries.put(file.getCanonicalPath(), "1");
		} catch (Exception e) {
			// If the canonical path cannot be resolved, the error is only printed and logged, and
			// nothing is added to the map.
			System.out.println(e.getMessage());
			Utils.logError(e.getMessage());
		}
	}

	/**
	 * Add a file to the set, marked as excluded.
	 * 
	 * @param filePath
	 *            the file path
	 */
	public final void exclude(String filePath) {
		try {
			File file = new File(filePath);
			// "0" marks the file as excluded. It is the same key as in include, so this overrides
			// an earlier include of the same file.
			entries.put(file.getCanonicalPath(), "0");
		} catch (Exception e) {
			System.out.println(e.getMessage());
			Utils.logError(e.getMessage());
		}
	}

	/**
	 * Get the file set.
	 * 
	 * @return the file set
	 */
	public final Map getEntries() {
		return entries;
	}

	/**
	 * Process the file in the set.
	 * 
	 * @param stringConfig
	 *            the config xml file
	 * @param rules
	 *            the rules
	 */
	public final void processEntries(XmlConfig stringConfig, RuleTable rules) {
		// handleFileEvent names the thread EVENT_THREAD_NAME; the monitor thread gets its name back
		String threadName = Thread.currentThread().getName();
		try {
			System.out.println("files:" + this.toString());

			// ConcurrentHashMap iterators tolerate removal during the walk. Each entry is taken
			// out as it is handled, so a handled file leaves the set even if its handler throws.
			for (Iterator e = entries.keySet().iterator(); e.hasNext();) {
				String key = (String) e.next();
				this.handleFileEvent(stringConfig, rules, new File(key),
						(String) entries.remove(key));
			}
		} catch (Exception e) {
			// One failure ends the pass, and entries not yet reached stay in the map for the next
			// call.
			System.out.println(e.getMessage());
			Utils.logError(e.getMessage());

		}
		Thread.currentThread().setName(threadName);
	}

	/**
	 * {@inheritDoc} Return the string of the map
	 */
	@Override
	public final String toString() {
		String resultString = "Data in the map:";
		for (Iterator e = entries.keySet().iterator(); e.hasNext();) {
			String key = (String) e.next();
			resultString += "\r\n" + key + ":" + entries.get(key);
		}
		return resultString;
	}

}
