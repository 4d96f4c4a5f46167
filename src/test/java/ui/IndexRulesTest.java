package ui;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.io.FileUtils;
import org.junit.Test;

import app.config.FileIndexer;
import app.config.RuleTable;
import app.config.XmlConfig;

/**
 * The rules indexing rests on: which files FileIndexer takes, the resume after
 * a failed file, the rescan's change detection, and the changes gathered from
 * JNotify events.
 */
public class IndexRulesTest {
	static {
		FileIndexer.setListener((UiController) Proxy.newProxyInstance(UiController.class.getClassLoader(),
				new Class<?>[] { UiController.class }, (p, m, a) -> m.getReturnType() == boolean.class ? false : null));
	}

	/** Writes a file of the test's working folder. */
	static File write(final String name, final String text) throws Exception {
		final File file = new File(name).getCanonicalFile();
		FileUtils.writeStringToFile(file, text, "UTF-8");
		return file;
	}

	/** Indexes the folder as rule "R" (SearchThread's steps for option mode) and lists the indexed file names. */
	static List<String> index(final XmlConfig config, final int mode, final String include, final String exclude)
			throws Exception {
		final RuleTable rules = new RuleTable();
		rules.put("R", include, exclude, true);
		Utils.prepareIndex(config.getIndexDir(), config.getLatestIndexNumber(), "R", mode != 3);
		FileIndexer.configure(config, config.getLatestIndexNumber(), mode, rules, "R");
		FileIndexer.stopMatched = false;
		assertEquals(0, FileIndexer.indexPaths(include, exclude));
		FileIndexer.configure(config, config.getLatestIndexNumber(), 4, rules, "R");
		final List<String> names = new ArrayList<String>();
		for (final Object entry : FileIndexer.listIndexed()) {
			names.add(new File(entry.toString().split(";")[0]).getName());
		}
		FileIndexer.closeWriters();
		names.sort(null);
		return names;
	}

	/** Only included folders, outside the excluded ones, of the FileObject pattern, not an excluded type, a .pst, a log or over MaxFileSize. */
	@Test
	public void takesOnlyTheFilesTheSettingsAllow() throws Exception {
		FileUtils.writeStringToFile(new File("config.xml"), "<config><IndexDir>" + new File("idx").getAbsolutePath()
				+ "</IndexDir><maxline>200</maxline><ExcludedFileType>*.tmp</ExcludedFileType><FileObject>*.txt;*.tmp;*.pst;*.log</FileObject>"
				+ "<MaxFileSize>10</MaxFileSize></config>", "UTF-8");
		for (final String name : new String[] { "in/a.txt", "in/Sub/b.txt", "in/c.html", "in/d.tmp", "in/e.pst",
				"in/searchplusplus.log", "in/skip/f.txt", "out/g.txt" }) {
			write(name, "apple");
		}
		write("in/big.txt", "apple apple apple");
		assertEquals(Arrays.asList("a.txt", "b.txt"), index(new XmlConfig("config.xml"), 1,
				new File("in").getCanonicalPath(), new File("in/skip").getCanonicalPath()));
	}

	/** Mode 3 skips the files before InterruptedFileName, and that file too when InterruptedFileSkipFlag is 1; LasttimeReturnValue 0 resumes nothing. */
	@Test
	public void resumesAfterTheInterruptedFile() throws Exception {
		final XmlConfig config = RunFolder.fresh();
		config.setIndexDir(new File("idx3").getAbsolutePath());
		final File[] files = { write("r/x.txt", "x"), write("r/y.txt", "y"), write("r/z.txt", "z") };
		final File[] walk = files[0].getParentFile().listFiles();
		final String folder = files[0].getParent();
		config.setInterruptedFileName(walk[1].getPath());
		config.setLasttimeReturnValue(-1);
		config.setInterruptedFileSkipFlag(1);
		assertEquals(Arrays.asList(walk[2].getName()), index(config, 3, folder, ""));
		config.setInterruptedFileSkipFlag(0);
		FileUtils.deleteQuietly(new File("idx3"));
		assertEquals(sorted(walk[1], walk[2]), index(config, 3, folder, ""));
		config.setLasttimeReturnValue(0);
		FileUtils.deleteQuietly(new File("idx3"));
		assertEquals(sorted(files), index(config, 3, folder, ""));
	}

	private static List<String> sorted(final File... files) {
		final List<String> names = new ArrayList<String>();
		for (final File file : files) {
			names.add(file.getName());
		}
		names.sort(null);
		return names;
	}

	/** The rescan compares the sorted index list with the disk: created, changed and removed files, also past either list's end. */
	@Test
	public void rescanFindsCreatedChangedAndRemovedFiles() throws Exception {
		final XmlConfig config = RunFolder.fresh();
		final File b = write("scan/b.txt", "b"), c = write("scan/c.txt", "c"), d = write("scan/d.txt", "d");
		final String root = b.getParent() + File.separator;
		final List<String> indexed = new ArrayList<String>(Arrays.asList(root + "a.txt;1;1",
				b + ";" + b.lastModified() + ";" + b.length(), c + ";1;1", root + "e.txt;1;1"));
		final List<String> seen = new ArrayList<String>();
		final FileEventProcessor scan = new FileEventProcessor(config, new MainUI(), indexed, null);
		FileEventProcessor.addListener(new FileEventListener() {
			public void onCreated(final File file) {
				seen.add("+" + file.getName());
			}

			public void onChanged(final File file) {
				seen.add("~" + file.getName());
			}

			public void onRemoved(final File file) {
				seen.add("-" + file.getName());
			}
		});
		scan.process(root, "");
		assertEquals(Arrays.asList("-a.txt", "~c.txt", "+d.txt", "-e.txt"), seen);
	}

	/** JNotify events become include "1" / exclude "0" entries by real path, a renamed folder giving each of its files; applying them leaves the thread its name. */
	@Test
	public void gathersFileEventsAndAppliesThem() throws Exception {
		final File root = new File("Watched").getCanonicalFile();
		final FileFilterMap map = new FileFilterMap();
		final FileChangeListener events = new FileChangeListener();
		events.setTarget(map);
		write("Watched/New.txt", "n");
		events.fileCreated(1, root.getPath(), "New.txt");
		events.fileDeleted(1, root.getPath(), "Gone.txt");
		write("Watched/Two/Deep/X.txt", "x");
		events.fileRenamed(1, root.getPath(), "One", "Two");
		final Map<String, Object> expected = new TreeMap<String, Object>();
		expected.put(root + "/New.txt", "1");
		expected.put(root + "/Gone.txt", "0");
		expected.put(root + "/One/Deep/X.txt", "0");
		expected.put(root + "/Two/Deep/X.txt", "1");
		assertEquals(expected, new TreeMap<Object, Object>(map.getEntries()));

		final XmlConfig config = RunFolder.fresh();
		final Thread thread = new Thread(() -> map.processEntries(config, new RuleTable()), "IndexMonitor");
		thread.start();
		thread.join();
		assertEquals("IndexMonitor", thread.getName());
		assertEquals(0, map.getEntries().size());
	}
}
