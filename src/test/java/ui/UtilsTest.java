package ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import java.io.File;

import org.apache.commons.io.FileUtils;
import org.junit.Test;

import app.config.XmlConfig;

/**
 * The rules of Utils that the programs rest on: folder and file-type matching,
 * path joins and extensions, and the trial start.
 */
public class UtilsTest {

	/** A path matches a folder it equals or lies under; excludes win; file types match as ";"-separated wildcards. */
	@Test
	public void matchesFoldersAndFileTypes() throws Exception {
		final String[] folders = { "", "/data/docs", "/data/mail/" };
		assertTrue(Utils.matchesAny("/data/docs", folders));
		assertTrue(Utils.matchesAny("/data/docs/a/b.txt", folders));
		assertTrue(Utils.matchesAny("/data/mail/x.eml", folders));
		assertFalse(Utils.matchesAny("/data/docs2/b.txt", folders));
		assertFalse(Utils.matchesAny("/data/docs", null));
		assertTrue(Utils.matchesPatterns("/data/docs/a.txt", folders, new String[] { "/data/docs/tmp" }));
		assertFalse(Utils.matchesPatterns("/data/docs/tmp/a.txt", folders, new String[] { "/data/docs/tmp" }));
		assertTrue(Utils.matchesPatterns("/data/docs/a.txt", folders, null));

		assertTrue(Utils.matchesFilter("/data/Report.PDF", "*.doc; ;*.pdf"));
		assertTrue(Utils.matchesFilter("/data/~$draft.doc", "~$*"));
		assertFalse(Utils.matchesFilter("/data/report.pdf.txt", "*.doc;*.pdf"));
		assertFalse(Utils.matchesFilter("/data/report.pdf", ""));

		final File kept = new File("kept.txt");
		FileUtils.writeStringToFile(kept, "x", "UTF-8");
		assertTrue(Utils.matchesExclude("/data/setup.EXE", "*.exe;*.dll", false));
		assertFalse(Utils.matchesExclude("/data/gone.txt", "*.exe", false));
		assertTrue(Utils.matchesExclude("/data/gone.txt", "*.exe", true));
		assertFalse(Utils.matchesExclude(kept.getAbsolutePath(), "*.exe", true));
	}

	/** joinPath puts exactly one separator between folder and name, literally; getExtension gives the text after the last dot. */
	@Test
	public void joinsPathsAndReadsExtensions() {
		assertEquals("/opt/app" + File.separator + "*.lnk", Utils.joinPath("/opt/app", "*.lnk"));
		assertEquals("/opt/app" + File.separator + ".spq", Utils.joinPath("/opt/app" + File.separator, ".spq"));
		assertEquals("../tool", Utils.joinPath("..", "tool").replace(File.separatorChar, '/'));
		assertEquals("pdf", Utils.getExtension("/data/a.b/report.pdf"));
		assertEquals("gz", Utils.getExtension("backup.tar.gz"));
		assertEquals("", Utils.getExtension("/data/a.b/README"));
		assertEquals("1", Utils.getExtension(".config.1"));
	}

	/**
	 * The first start stores the trial start (also under the user's home, so deleting the
	 * working folder's copies does not restart the trial) and gives 30 days; a later start
	 * keeps the earlier one; a start 31 days ago leaves no days.
	 */
	@Test
	public void trialCountsThirtyDaysFromFirstStart() throws Exception {
		final File home = new File(System.getProperty("user.home"));
		assumeTrue("user.home must be the test's own folder", home.getAbsolutePath().contains("test-run"));
		for (final String name : new String[] { ".spq", ".t1", ".t2" }) {
			FileUtils.deleteQuietly(new File(home, name));
		}
		FileUtils.deleteQuietly(new File(".config.1"));
		FileUtils.deleteQuietly(new File(".config.2"));
		final XmlConfig config = RunFolder.fresh();
		assertEquals("", Utils.b());

		final long before = System.currentTimeMillis();
		assertEquals(30, config.getDaysRemaining());
		final long start = Long.parseLong(Utils.b());
		assertTrue(start >= before && start <= System.currentTimeMillis());
		assertTrue(new File(home, ".spq").isFile());

		Utils.b(String.valueOf(start + 86400000L));
		assertEquals(String.valueOf(start), Utils.b());
		new File(".config.1").delete();
		new File(".config.2").delete();
		assertEquals(30, config.getDaysRemaining());
		assertEquals(String.valueOf(start), Utils.b());

		Utils.b(String.valueOf(System.currentTimeMillis() - 31 * 86400000L));
		assertEquals(-1, config.getDaysRemaining());
		// the test classes that share this run folder and home start within the trial
		for (final File file : new File[] { new File(home, ".spq"), new File(home, ".t1"), new File(home, ".t2"),
				new File(".config.1"), new File(".config.2") }) {
			file.delete();
		}
	}
}
