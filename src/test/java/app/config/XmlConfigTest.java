package app.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;
import java.util.TreeSet;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Test;

import ui.RunFolder;
import ui.UpdateMode;

/**
 * config.xml through XmlConfig: the first-run values and the defaults of absent
 * elements, setters that add or change elements, save, the index folders, and
 * the search-folder rules saved, loaded and migrated from the old text form.
 */
public class XmlConfigTest {
	private XmlConfig config;

	@Before
	public void setUp() throws Exception {
		// Each test starts from a fresh first-run config.xml.
		config = RunFolder.fresh();
	}

	@Test
	public void readsDefaultsAndSavesChanges() {
		// These are the first-run values; absent elements give these defaults.
		assertEquals("none", config.getIndexDir());
		assertEquals("2", config.getLang());
		assertEquals(50505, config.getPort());
		assertEquals(200, config.getMaxLine());
		assertEquals("none", config.getCode());
		assertEquals("", config.getExcludedFileType());
		assertEquals("2", config.getIndexAgent());
		assertEquals("0", config.getProxyEnable());
		assertEquals("none", config.getNotifyFile());
		assertEquals(0, config.getJVMMem());
		assertEquals(1, config.getInterruptedFileSkipFlag());
		assertEquals(1, config.getKeyboardMonitorEnable());
		assertEquals(UpdateMode.SPECIFIED_INTERVAL.ordinal(), config.getResidentMode());
		assertEquals("1066:764:100:100", config.getDisplaySize());
		assertEquals(68, config.getTableHeight());
		assertEquals("1", config.getIFilter("xps"));
		assertEquals("0", config.getIFilter("docx"));
		assertFalse(config.isDebugMode());
		assertFalse(config.isAutoShutdown());

		config.setLang(1);
		config.setPort(50600);
		config.setIndexDir("/data/index");
		config.setExcludedFileType("*.exe;*.dll");
		config.setJVMMem(1024);
		// The second call changes the element the first one added, so 2048 is read back.
		config.setJVMMem(2048);
		config.setInterruptedFileSkipFlag(0);
		config.setProxyEnable("1");
		config.setAutoShutdown(true);
		config.setKeyboardMonitorEnable(2);
		config.setNotShowAlertIndexInfoMsg(true);
		// Set and then cleared, so the save must write false.
		config.setNotShowAlertIndexInfoMsg(false);
		config.save();

		// A new XmlConfig reads the file, so only saved values are seen here.
		final XmlConfig saved = new XmlConfig("config.xml");
		assertEquals("1", saved.getLang());
		assertEquals(50600, saved.getPort());
		assertEquals("/data/index", saved.getIndexDir());
		assertEquals("*.exe;*.dll", saved.getExcludedFileType());
		assertEquals(2048, saved.getJVMMem());
		assertEquals(0, saved.getInterruptedFileSkipFlag());
		assertEquals("1", saved.getProxyEnable());
		assertTrue(saved.isAutoShutdown());
		assertEquals(2, saved.getKeyboardMonitorEnable());
		assertFalse(saved.isNotShowAlertIndexInfoMsg());
	}

	/** The latest index is the numbered folder with the highest number; that one is moved to a new number. */
	@Test
	public void findsLatestIndexFolder() throws Exception {
		final File index = new File("index-latest").getCanonicalFile();
		FileUtils.deleteQuietly(index);
		// With IndexDir none the latest number is -1.
		assertEquals(-1, config.getLatestIndexNumber());
		new File(index, "100").mkdirs();
		new File(index, "250").mkdirs();
		// "999x" is not all digits, so it is not counted as an index folder.
		new File(index, "999x").mkdirs();
		config.setIndexDir(index.getPath());
		assertEquals(250, config.getLatestIndexNumber());
		assertEquals(new File(index, "250").getPath() + File.separator + "rule", config.getLatestIndexPath("rule"));
		new File(index, "300").mkdirs();
		// 300 is the latest once it exists, and it is renamed to 400. That leaves 100, 250 and
		// 999x untouched.
		config.moveLatestIndexDir(400);
		// A TreeSet sorts the names, since File.list gives them in no set order.
		assertEquals("[100, 250, 400, 999x]", new TreeSet<String>(Arrays.asList(index.list())).toString());
	}

	@Test
	public void savesAndLoadsSearchFolders() {
		final RuleTable rules = new RuleTable();
		rules.put("docs", "/data/docs", "/data/docs/tmp", false);
		rules.put("mail", "/data/mail", "", true);
		config.saveSearchFolders(rules);
		config.save();

		final RuleTable loaded = new RuleTable();
		new XmlConfig("config.xml").loadSearchFolders(loaded);
		assertEquals(2, loaded.size());
		assertEquals("docs", loaded.getName(0));
		assertEquals("/data/docs", loaded.getIncludePattern(0));
		assertEquals("/data/docs/tmp", loaded.getExcludePattern(0));
		assertEquals("", loaded.getExcludePattern(1));
		// The current rule is saved and loaded together with the rules.
		assertEquals("mail", loaded.getCurrentName());
	}

	/** The old text form "(+)include(-)exclude" becomes one current rule; "none" has nothing to migrate. */
	@Test
	public void migratesOldSearchFolder() throws Exception {
		final RuleTable rules = new RuleTable();
		// With SearchFolder none there is nothing to migrate, so this returns false.
		assertFalse(config.migrateSearchFolder(rules, ""));
		// Puts the old "(+)include(-)exclude" text into SearchFolder.
		FileUtils.writeStringToFile(new File("config.xml"), FileUtils.readFileToString(new File("config.xml"), "UTF-8")
				.replace(">none</SearchFolder>", ">(+)/data/docs;/data/mail(-)/data/docs/tmp</SearchFolder>"), "UTF-8");

		final XmlConfig old = new XmlConfig("config.xml");
		assertTrue(old.migrateSearchFolder(rules, ""));
		assertEquals(1, rules.size());
		// The migrated rule is named MigratedIndexData and becomes current.
		assertEquals("MigratedIndexData", rules.getCurrentName());
		assertEquals("/data/docs;/data/mail", rules.getIncludePattern(0));
		assertEquals("/data/docs/tmp", rules.getExcludePattern(0));
		// Saving after migration writes the rules in the new form, which is read back below.
		old.save();
		final RuleTable loaded = new RuleTable();
		new XmlConfig("config.xml").loadSearchFolders(loaded);
		assertEquals("/data/docs;/data/mail", loaded.getIncludePattern(0));
	}
}
