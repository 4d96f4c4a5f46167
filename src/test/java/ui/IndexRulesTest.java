package ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeMap;
import java.util.stream.Stream;

import org.apache.commons.io.FileUtils;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.queryParser.ParseException;
import org.apache.lucene.store.FSDirectory;
import org.apache.lucene.util.Version;
import org.junit.Test;

import app.config.FileIndexer;
import app.config.JapaneseAnalyzer;
import app.config.RuleTable;
import app.config.XmlConfig;

/**
 * The indexing rules: the files FileIndexer takes, the resume after a failed file, the
 * rescan's change detection and the changes gathered from JNotify events;
 * an index that cannot be opened, and a line query that does not parse.
 */
public class IndexRulesTest {
	static {
		// Every listener call answers false if it returns boolean and null otherwise, so indexing
		// runs without a UI; answering null to a primitive boolean would throw on unboxing.
		FileIndexer.setListener(proxy(UiController.class, (p, m, a) -> m.getReturnType() == boolean.class ? false : null));
	}

	/**
	 * Proxy works only over interfaces: a class as type makes newProxyInstance throw
	 * IllegalArgumentException.
	 */
	static <T> T proxy(final Class<T> type, final InvocationHandler handler) {
		return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, handler));
	}

	/**
	 * The content is "apple " plus the name, so a longer name gives a larger file, e.g. "in/a.txt"
	 * gives 14 bytes. The canonical path matches the canonical paths the rules are given.
	 */
	static File write(final String name) throws Exception {
		final File file = new File(name).getCanonicalFile();
		FileUtils.writeStringToFile(file, "apple " + name, "UTF-8");
		return file;
	}

	/** Indexes the folder as rule R in a mode as SearchThread does; @return the sorted names of the indexed files */
	static List<String> index(final XmlConfig config, final int mode, final File include, final String exclude) throws Exception {
		final RuleTable rules = new RuleTable();
		rules.put("R", include.getPath(), exclude, true);
		// The index is deleted on every call, so a call lists only what it indexed itself;
		// resumesAfterTheInterruptedFile calls this three times on one config.
		FileUtils.deleteQuietly(new File(config.getIndexDir()));
		Utils.prepareIndex(config.getIndexDir(), -1, "R", true);
		FileIndexer.configure(config, config.getLatestIndexNumber(), mode, rules, "R");
		// The field is static, so a value left by an earlier run would carry into this one.
		FileIndexer.stopMatched = false;
		// Expects indexPaths to return 0.
		assertEquals(0, FileIndexer.indexPaths(include.getPath(), exclude));
		FileIndexer.configure(config, config.getLatestIndexNumber(), 4, rules, "R");
		final List<String> names = new ArrayList<String>();
		for (final Object entry : FileIndexer.listIndexed()) {
			// An entry reads "path;...", as in the rescan test's list; only the file name is kept,
			// so results do not depend on the run folder.
			names.add(new File(entry.toString().split(";")[0]).getName());
		}
		// Closing releases the index for the next call, which opens the same folder;
		// failsOnALockedIndex shows an open writer blocks others.
		FileIndexer.closeWriters();
		// Sorted by natural order, since the listing's order is not the order asserted.
		names.sort(null);
		return names;
	}

	/** Only files in the include folders outside the excluded ones, of the FileObject pattern, not of an excluded type, no .pst or own log, not over MaxFileSize. */
	@Test
	public void takesOnlyTheFilesTheSettingsAllow() throws Exception {
		FileUtils.writeStringToFile(new File("config.xml"), "<config><IndexDir>" + new File("idx").getAbsolutePath() + "</IndexDir>"
				+ "<maxline>200</maxline><ExcludedFileType>*.tmp</ExcludedFileType><FileObject>*.txt;*.tmp;*.pst;*.log</FileObject>"
				+ "<MaxFileSize>20</MaxFileSize></config>", "UTF-8");
		// Expected out: c.html (not a FileObject), d.tmp (excluded type), e.pst, hook.log,
		// skip/f.txt (excluded folder), the over-size file, out/g.txt (outside in). Sub/b.txt
		// shows subfolders are walked.
		for (final String name : new String[] { "in/a.txt", "in/Sub/b.txt", "in/c.html", "in/d.tmp", "in/e.pst", "in/hook.log",
				"in/skip/f.txt", "in/too-big-for-max.txt", "out/g.txt" }) {
			write(name);
		}
		assertEquals(Arrays.asList("a.txt", "b.txt"), index(new XmlConfig("config.xml"), 1, new File("in").getCanonicalFile(),
				new File("in/skip").getCanonicalPath()));
	}

	/** Mode 3 skips the files before InterruptedFileName, and that one too when InterruptedFileSkipFlag is 1; LasttimeReturnValue 0 resumes nothing. */
	@Test
	public void resumesAfterTheInterruptedFile() throws Exception {
		final XmlConfig config = RunFolder.fresh();
		config.setIndexDir(new File("idx3").getAbsolutePath());
		final File folder = write("r/x.txt").getParentFile();
		write("r/y.txt");
		write("r/z.txt");
		// File.listFiles gives no order guarantee, so the expected names come from this listing
		// rather than from alphabetical order.
		final File[] walk = folder.listFiles();
		config.setInterruptedFileName(walk[1].getPath());
		// -1 lets mode 3 resume; 0, set below, resumes nothing.
		config.setLasttimeReturnValue(-1);
		config.setInterruptedFileSkipFlag(1);
		assertEquals(Arrays.asList(walk[2].getName()), index(config, 3, folder, ""));
		config.setInterruptedFileSkipFlag(0);
		// With the skip flag 0 the interrupted file is indexed again along with the one after it.
		final List<String> two = new ArrayList<String>(Arrays.asList(walk[1].getName(), walk[2].getName()));
		two.sort(null);
		assertEquals(two, index(config, 3, folder, ""));
		config.setLasttimeReturnValue(0);
		// Each call starts from a deleted index, so all three files appear.
		assertEquals(Arrays.asList("x.txt", "y.txt", "z.txt"), index(config, 3, folder, ""));
	}

	/** The rescan walks the index list and disk list together in path order (c.txt before c.txt.txt, which the index list sorts first): created, changed and removed files, also past either list's end. */
	@Test
	public void rescanFindsCreatedChangedAndRemovedFiles() throws Exception {
		final File b = write("scan/b.txt"), c = write("scan/c.txt");
		write("scan/d.txt");
		final String root = b.getParent() + File.separator;
		final List<String> seen = new ArrayList<String>();
		// Entries are "path;modified;length". a.txt is listed but not on disk (removed); b.txt
		// matches its real time and length (no event); c.txt.txt is not on disk (removed); c.txt
		// has 1;1 (changed); d.txt is only on disk (created); e.txt lies past the disk list's end
		// (removed).
		final FileEventProcessor scan = new FileEventProcessor(RunFolder.fresh(), new MainUI(), new ArrayList<String>(Arrays.asList(
				root + "a.txt;1;1", b + ";" + b.lastModified() + ";" + b.length(), c + ".txt;1;1", c + ";1;1", root + "e.txt;1;1")), null);
		// Records each event as method name plus file name, e.g. "onCreatedd.txt".
		scan.addListener(proxy(FileEventListener.class, (p, m, a) -> seen.add(m.getName() + ((File) a[0]).getName())));
		scan.process(root, "");
		assertEquals(Arrays.asList("onRemoveda.txt", "onChangedc.txt", "onRemovedc.txt.txt", "onCreatedd.txt", "onRemovede.txt"), seen);
	}

	/** JNotify events become include "1" / exclude "0" entries by real path, a renamed folder giving each of its files; applying them keeps the thread's name. */
	@Test
	public void gathersFileEventsAndAppliesThem() throws Exception {
		final String root = new File("Watched").getCanonicalPath();
		final FileFilterMap map = new FileFilterMap();
		final FileChangeListener events = new FileChangeListener();
		events.setTarget(map);
		write("Watched/New.txt");
		events.fileCreated(1, root, "New.txt");
		events.fileDeleted(1, root, "Gone.txt");
		write("Watched/Two/Deep/X.txt");
		// The rename gives each file now under Two an include "1" and the same path under One an
		// exclude "0".
		events.fileRenamed(1, root, "One", "Two");
		// A TreeMap sorts the keys so the string compares in a fixed order; the keys use "/".
		assertEquals("{" + root + "/Gone.txt=0, " + root + "/New.txt=1, " + root + "/One/Deep/X.txt=0, " + root
				+ "/Two/Deep/X.txt=1}", new TreeMap<Object, Object>(map.getEntries()).toString());
		final XmlConfig config = RunFolder.fresh();
		final Thread monitor = new Thread(() -> map.processEntries(config, new RuleTable()), Utils.monitorThreadName);
		monitor.start();
		monitor.join();
		// Checks in one assert that processing empties the map and leaves the thread's name
		// unchanged.
		assertEquals(Utils.monitorThreadName + "{}", monitor.getName() + map.getEntries());
	}

	/** Another writer holds the index's lock: configure reports that the writers did not open, and a file then fails instead of passing as indexed. */
	@Test
	public void failsOnALockedIndex() throws Exception {
		final XmlConfig config = RunFolder.fresh();
		config.setIndexDir(new File("idxLocked").getAbsolutePath());
		FileUtils.deleteQuietly(new File(config.getIndexDir()));
		Utils.prepareIndex(config.getIndexDir(), -1, "R", true);
		// This writer holds the index's write lock until the block ends, and it is closed even
		// when an assert fails.
		try (IndexWriter other = new IndexWriter(FSDirectory.open(new File(config.getLatestIndexPath("R"))),
				new IndexWriterConfig(Version.LUCENE_35, new JapaneseAnalyzer()))) {
			assertFalse(FileIndexer.configure(config, config.getLatestIndexNumber(), 1, new RuleTable(), "R"));
			// -1 is the failed file.
			assertEquals(-1, FileIndexer.indexFile(write("locked/a.txt")));
		}
	}

	/** A line query that does not parse (the preview of "apple AND") leaves no file of the line index open. */
	@Test
	public void badLineQueryLeavesNoIndexOpen() throws Exception {
		final XmlConfig config = RunFolder.fresh();
		config.setIndexDir(new File("idxQuery").getAbsolutePath());
		final File file = write("query/a.txt");
		assertEquals(Arrays.asList("a.txt"), index(config, 1, file.getParentFile(), ""));
		// Counted after index closed its writers, so only files the search opens can change the
		// count.
		final long open = openLineIndexFiles();
		try {
			// Nothing follows AND, so the query parser throws ParseException.
			FileIndexer.searchLines(file.getPath(), "apple AND");
			fail("parsed");
		} catch (final ParseException e) {
			assertEquals(open, openLineIndexFiles());
		}
	}

	/** @return the number of this JVM's open files in a line index (Linux /proc) */
	static long openLineIndexFiles() throws IOException {
		// Linux only: each entry of /proc/self/fd is a symbolic link to a file this process has
		// open. Elsewhere Files.list throws NoSuchFileException.
		try (Stream<java.nio.file.Path> fds = Files.list(Paths.get("/proc/self/fd"))) {
			return fds.filter(fd -> {
				try {
					// A descriptor closed between listing and reading throws IOException and
					// counts as not open.
					return Files.readSymbolicLink(fd).toString().contains("subIndex");
				} catch (final IOException e) {
					return false;
				}
			}).count();
		}
	}
}
