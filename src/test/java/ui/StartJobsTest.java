package ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.security.Permission;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;
import java.util.jar.Attributes;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import org.apache.commons.io.FileUtils;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.store.FSDirectory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.internal.gtk3.GTK3;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TrayItem;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import app.config.RuleTable;
import app.config.XmlConfig;

/**
 * The main program's start-up jobs, run from MainUI.main in a run folder with its own user
 * home. Each run ends in the program's exit, whose System.exit is refused and recorded.
 */
public class StartJobsTest {
	/** The status the program passed to System.exit in the current run, or null. */
	static volatile Integer exitStatus;

	/** Port of the single instance in this run folder. */
	private int port;

	/** English texts. */
	private Properties en;

	@BeforeClass
	public static void refuseExit() {
		System.setProperty("user.home", new File("home").getAbsolutePath());
		// Allows everything but exit. The status is recorded and the throw unwinds the program, so
		// the test JVM keeps running; run() treats that throw as a normal end.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(final Permission perm) {
			}

			@Override
			public void checkExit(final int status) {
				exitStatus = status;
				throw new SecurityException("exit " + status);
			}
		});
	}

	@AfterClass
	public static void allowExit() {
		System.setSecurityManager(null);
		// the test classes that share this run folder start within the trial
		for (final String name : new String[] { "home", ".config.1", ".config.2" }) {
			FileUtils.deleteQuietly(new File(name));
		}
	}

	/** A fresh run folder: first-run config.xml on a free port, no user home. */
	@Before
	public void clean() throws Exception {
		// ".config.." matches .config.1 and .config.2. ".*\.log.*" also catches log lock files.
		// Dist files are copied again by fresh().
		for (final File old : new File(".").listFiles((dir, name) -> name.matches("home|index|docs|restart|\\.cert|\\.config\\..|.*\\.log.*"))) {
			FileUtils.forceDelete(old);
		}
		final XmlConfig config = RunFolder.fresh();
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		config.setPort(port);
		config.save();
		en = RunFolder.messages("english");
	}

	/** Lang, sizes and DebugMode 0 applied; window parts and texts; tray icon and balloon; a second start shows this window. */
	@Test
	public void job1Start() throws Exception {
		// DisplaySize is width:height:x:y, giving Rectangle(20, 30, 700, 500). ratio 1:3 gives
		// weights about 1 to 3. Ten trial days used leaves 20, the number after Trial1.
		config("<lang>1</lang><DisplaySize>700:500:20:30</DisplaySize><ratio>1:3</ratio>", 10);
		final Properties ja = RunFolder.messages("japanese");
		run(d -> {
			press(d, ja.getProperty("Trial1") + 20);
			d.await("window", () -> MainUI.mainShell.isVisible());
			assertEquals(new Rectangle(20, 30, 700, 500), d.get(() -> MainUI.mainShell.getBounds()));
			final int[] weights = d.get(() -> ((SashForm) MainUI.resultTable.getTable().getParent().getParent()).getWeights());
			assertEquals(3.0, (double) weights[1] / weights[0], 0.05);
			assertTrue(d.get(() -> MainUI.searchInput.isVisible() && MainUI.searchFolderCombo.isVisible() && MainUI.contentViewer.isVisible()
					&& MainUI.statusLabel.isVisible() && MainUI.homeLogo.isVisible() && MainUI.registerLink.isVisible() && MainUI.notifyLabel.isVisible()));
			assertEquals(ja.getProperty("Title") + ja.getProperty("Version"), d.get(() -> MainUI.mainShell.getText()));
			for (final String key : new String[] { "Search", "FilterDlgCaption", "Menu", "FullText", "LineNumber" }) {
				assertNotNull(key, d.get(() -> button(d, ja.getProperty(key))));
			}
			final TrayItem tray = d.get(() -> d.display().getSystemTray().getItem(0));
			final String tip = ja.getProperty("BalloonMsg") + ja.getProperty("IconMsgIndexCreated");
			assertEquals(tip, d.get(() -> tray.getToolTip().getMessage()));
			// DebugMode is absent here, so no log is written.
			assertFalse(new File("searchplusplus.log").exists());
			d.get(() -> { MainUI.mainShell.setVisible(false); return null; });
			// Same port, so the second start finds this instance, has it show its window and exits
			// 0.
			final Process second = java("ui.MainUI").directory(new File(".")).start();
			assertTrue(second.waitFor(60, TimeUnit.SECONDS) && second.exitValue() == 0);
			d.await("window shown by the second start", () -> MainUI.mainShell.isVisible());
			exit(d);
		});
	}

	/** After the trial (restored from the home copies; a code without .cert does not count) only a licence goes on. */
	@Test
	public void job2TrialOver() throws Exception {
		// -1 writes no .config.N, so the 31-day-old start can only come from the home copies.
		config("<c>ABCD-1234</c>", -1);
		FileUtils.writeStringToFile(new File("home/.spq"), XmlConfig.getVersion(), "UTF-8");
		trial(31, "home/.t1", "home/.t2");
		run(d -> {
			final Button register = d.await("licence", () -> button(d, en.getProperty("Register")));
			final Shell dialog = d.get(register::getShell);
			assertNotNull(d.get(() -> find(dialog, Label.class, l -> l.getText().equals(en.getProperty("Expired")))));
			assertNull(d.get(() -> button(d, en.getProperty("Trial1"))));
			assertFalse(d.get(() -> MainUI.mainShell.isVisible()));
			d.display().asyncExec(dialog::close);
			d.awaitClosed();
		});
		assertEquals(Integer.valueOf(0), exitStatus);
	}

	/** The language file of each lang code (others English); Cancel within the trial quits. */
	@Test
	public void languageFilePerLangCode() throws Exception {
		// Code 7 has no file of its own and falls back to English.
		final String[][] codes = { { "0", "chinese" }, { "1", "japanese" }, { "2", "english" }, { "3", "chinese_FT" }, { "7", "english" } };
		for (final String[] code : codes) {
			config("<lang>" + code[0] + "</lang>", 0);
			final Properties texts = RunFolder.messages(code[1]);
			run(d -> {
				d.await(code[1], () -> button(d, texts.getProperty("Register")));
				d.click(d.get(() -> button(d, texts.getProperty("Cancel"))));
				d.awaitClosed();
			});
			assertEquals(code[0], Integer.valueOf(0), exitStatus);
		}
	}

	/** Language saved, welcome, the guide (preset, the three checks of OK), config.xml saved, first build. */
	@Test
	public void job3FirstRun() throws Exception {
		final Properties ja = RunFolder.messages("japanese");
		final File docs = new File("docs").getAbsoluteFile();
		FileUtils.writeStringToFile(new File(docs, "a.txt"), "apple", "UTF-8");
		final String preset = new File("home/Documents/IndexDataPro").getAbsolutePath();
		run(d -> {
			final Shell guide = guide(d, "Japanese", "1", ja);
			final Text index = d.get(() -> find(guide, Text.class, t -> t.getText().endsWith("IndexDataPro")));
			assertEquals(preset, d.get(() -> index.getText()));
			ok(d, guide, ja.getProperty("NeedSearchDataFolder"));
			addFolder(d, guide, ja, docs);
			// The index inside the search folder, then "none", are refused. ja.getProperty("-") is
			// null, so the preset must close the guide.
			for (final String[] check : new String[][] { { docs + "/idx", "MustnotSubFolder" }, { "none", "NeedIndexDataFolder" }, { preset, "-" } }) {
				d.get(() -> { index.setText(check[0]); return null; });
				ok(d, guide, ja.getProperty(check[1]));
			}
			final XmlConfig saved = new XmlConfig("config.xml");
			assertEquals(preset, saved.getIndexDir());
			final RuleTable rules = new RuleTable();
			saved.loadSearchFolders(rules);
			assertEquals(docs.getPath(), rules.getIncludePattern(0));
			d.await("first build", () -> MainUI.statusLabel.getText().equals(ja.getProperty("DirIndexCreated")));
			assertTrue(new File(preset).list().length > 0);
			exit(d);
		});
	}

	/** Closing the guide after a failed check keeps nothing: no search folder, no build. */
	@Test
	public void guideClosedAfterFailedCheck() throws Exception {
		final File docs = new File("docs").getAbsoluteFile();
		docs.mkdirs();
		run(d -> {
			final Shell guide = guide(d, "English", "2", en);
			addFolder(d, guide, en, docs);
			// An index folder inside the search folder fails the check.
			d.get(() -> { find(guide, Text.class, t -> t.getText().endsWith("IndexDataPro")).setText(docs + "/idx"); return null; });
			ok(d, guide, en.getProperty("MustnotSubFolder"));
			d.display().asyncExec(guide::close);
			d.await("window", () -> MainUI.mainShell.isVisible());
			assertEquals(0, (int) d.get(() -> MainUI.searchFolderCombo.getItemCount()));
			assertEquals("none", new XmlConfig("config.xml").getIndexDir());
			assertTrue(MainUI.searchThread == null || !MainUI.searchThread.isAlive());
			exit(d);
		});
	}

	/** Close and minimise hide to the tray (balloon), its Search restores, its Exit ends the program. */
	@Test
	public void job4TrayAndExit() throws Exception {
		exitRun("", d -> {
			// Posted, since the close handling may not return before the test goes on.
			d.display().asyncExec(() -> close(1000));
			d.await("hidden by close", () -> !MainUI.mainShell.isVisible());
			assertEquals(en.getProperty("IconMsgWorkinInTray"), d.get(() -> d.display().getSystemTray().getItem(0).getToolTip().getMessage()));
			tray(d, TrayManager.trayMenuSearchKey);
			assertTrue(d.get(() -> MainUI.mainShell.isVisible()));
			d.get(() -> { MainUI.mainShell.notifyListeners(SWT.Iconify, new Event()); return null; });
			assertFalse(d.get(() -> MainUI.mainShell.isVisible()));
			tray(d, TrayManager.trayMenuSearchKey);
			assertTrue(d.get(() -> MainUI.mainShell.isVisible()) && exitStatus == null);
			d.display().asyncExec(() -> new TrayMenuItemListener(TrayManager.trayMenuExitKey).handleEvent(new Event()));
		});
	}

	/**
	 * The other exits: a double close as the search box loses the focus, the menu's Exit, a close when not
	 * resident (TrayProgram 0) during a build, which stops as paused with its writers closed.
	 */
	@Test
	public void exitEntryPoints() throws Exception {
		// The two closes are 5 ms apart by event time. lastEventTime is reset in run() so earlier
		// runs do not count.
		exitRun("", d -> d.display().asyncExec(() -> {
			MainUI.searchInput.notifyListeners(SWT.FocusOut, new Event()); // as a window manager does when the window hides
			close(1000);
			close(1005);
		}));
		exitRun("", d -> {
			d.click(d.get(() -> button(d, en.getProperty("Menu"))));
			d.click(d.await("menu", () -> MainUI.exitMenuItem != null && !MainUI.exitMenuItem.isDisposed() ? MainUI.exitMenuItem : null));
		});
		// Not resident, so the close ends the program and the monitor thread is not expected. 1000
		// files keep the build running when the close comes.
		exitRun("<TrayProgram>0</TrayProgram>", d -> {
			for (int i = 0; i < 1000; i++) {
				FileUtils.writeStringToFile(new File("docs/f" + i + ".txt"), "apple " + i, "UTF-8");
			}
			tray(d, TrayManager.trayRecreateIndexKey);
			d.await("indexing", () -> MainUI.statusLabel.getText().contains("%"));
			d.display().asyncExec(MainUI.mainShell::close);
		});
		final XmlConfig config = new XmlConfig("config.xml");
		// The paused build keeps progress "0" and the file it was at, releases write.lock and
		// keeps what it indexed.
		assertEquals("0", config.getProgress());
		assertFalse(config.getInterruptedFileName().isEmpty());
		final File index = new File(config.getLatestIndexPath("Docs"));
		assertFalse(new File(index, "write.lock").exists());
		assertTrue(IndexReader.open(FSDirectory.open(index)).numDocs() > 0);
	}

	/** With DebugMode 1 log lines go to searchplusplus.log, an unhandled file only to unhandledFile.log. */
	@Test
	public void job5Logging() throws Exception {
		final File good = new File("docs/a.txt").getAbsoluteFile(), bad = new File("docs/bad.pdf").getAbsoluteFile();
		FileUtils.writeStringToFile(good, "apple", "UTF-8");
		FileUtils.writeStringToFile(bad, "garbage", "UTF-8");
		// bad.pdf holds no PDF data, so its extraction fails.
		config("<DebugMode>1</DebugMode>" + docsRule(), 0);
		// Removes the index that config() puts in place, so this start builds the index awaited
		// below.
		new File("index/1").delete();
		run(d -> {
			press(d, en.getProperty("Trial1"));
			d.await("built", () -> MainUI.statusLabel.getText().equals(en.getProperty("DirIndexCreated")));
			final List<String> log = FileUtils.readLines(new File("searchplusplus.log"), "UTF-8");
			assertTrue(log.stream().anyMatch(line -> line.endsWith("INFO index:" + good)));
			assertFalse(log.stream().anyMatch(line -> line.endsWith("INFO " + bad)));
			// Exactly one line: the bad path alone.
			assertEquals(bad + System.lineSeparator(), FileUtils.readFileToString(new File("unhandledFile.log"), "UTF-8"));
			exit(d);
		});
	}

	/** LanneLor's add-memory restart saves JVMMem and starts the program by _search.exe with that heap. */
	@Test
	public void job6LanneLorRestart() throws Exception {
		final File folder = new File("restart").getAbsoluteFile();
		FileUtils.copyDirectory(new File(System.getProperty("dist.dir", "../../../src/main/dist")), folder);
		assertTrue(new File(folder, "_search.exe").setExecutable(true));
		final StringBuilder path = new StringBuilder(); // lib/cp.jar names this class path, for _search.exe's -cp 'lib/*'
		for (final String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
			// File URIs escape spaces in paths, which the space-separated Class-Path requires.
			path.append(new File(entry).getAbsoluteFile().toURI()).append(' ');
		}
		final Manifest manifest = new Manifest();
		manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
		manifest.getMainAttributes().put(Attributes.Name.CLASS_PATH, path.toString().trim());
		new File(folder, "lib").mkdir();
		new JarOutputStream(new FileOutputStream(new File(folder, "lib/cp.jar")), manifest).close();
		// Loopback only. The restarted program's single-instance check must connect here within 60
		// s.
		try (ServerSocket running = new ServerSocket(0, 10, InetAddress.getByName("127.0.0.1"))) {
			final XmlConfig config = new XmlConfig(folder + "/config.xml");
			config.setIndexDir(folder + "/index");
			config.setPort(running.getLocalPort());
			config.saveToFile(folder + "/config.xml");
			final ProcessBuilder lanneLor = java(LanneLorRestart.class.getName()).directory(folder);
			// "." comes first so ./_search.exe is found in the copied folder.
			lanneLor.environment().put("PATH", ".:" + System.getenv("PATH"));
			lanneLor.environment().put("JDK_JAVA_OPTIONS", "-Xlog:gc+init:file=heap%p.log"); // each JVM started there logs its heap
			final Process process = lanneLor.start();
			running.setSoTimeout(60000);
			running.accept().close(); // the restarted program's single-instance check reached this "running instance"
			assertTrue(process.waitFor(30, TimeUnit.SECONDS) && process.exitValue() == 0);
			assertEquals(768, new XmlConfig(folder + "/config.xml").getJVMMem());
			final StringBuilder heaps = new StringBuilder();
			for (final File log : folder.listFiles((dir, name) -> name.startsWith("heap"))) {
				heaps.append(FileUtils.readFileToString(log, "UTF-8"));
			}
			// The restarted JVM's heap log shows the 768 MB maximum that was saved as JVMMem.
			assertTrue(heaps.toString().contains("Heap Max Capacity: 768M"));
		}
	}

	/** LanneLor after a failed build, in a JVM whose PATH finds ./_search.exe as in the README: new memory 768 MB, OK. */
	public static final class LanneLorRestart {
		public static void main(final String[] args) throws Exception {
			GuiDriver.run(() -> LanneLor.LanneLorApp.main(new String[] { "nopara" }), d -> {
				final Text memory = d.await("memory", () -> {
					final Shell[] shells = d.display().getShells();
					// The first editable Text of the first visible shell is the memory field.
					return shells.length == 0 || !shells[0].isVisible() ? null : find(shells[0], Text.class, Text::getEditable);
				});
				d.get(() -> { memory.setText("768"); return null; });
				d.click(d.get(() -> GuiDriver.button(memory.getShell(), "OK")));
				d.awaitClosed();
			});
		}
	}

	/** config.xml after a first run (an index), elements before the defaults; the trial started trialDays ago (-1: none); no logs. */
	private void config(final String elements, final int trialDays) throws Exception {
		for (final File log : new File(".").listFiles((dir, name) -> name.contains(".log"))) {
			FileUtils.forceDelete(log);
		}
		// elements come first, so a lang given there is the one applied (job1 checks this) instead
		// of the default <lang>2</lang>.
		FileUtils.writeStringToFile(new File("config.xml"), "<?xml version=\"1.0\" encoding=\"UTF-8\"?><config>" + elements
				+ "<IndexDir>" + new File("index").getAbsolutePath() + "</IndexDir><lang>2</lang><port>" + port
				+ "</port><maxline>200</maxline><c>none</c><Progress>100</Progress><TrayProgram>1</TrayProgram>"
				+ "<ExcludedFileType></ExcludedFileType><SearchFolder>none</SearchFolder></config>", "UTF-8");
		// An index folder, as after a first run.
		new File("index/1").mkdirs();
		if (trialDays >= 0) {
			trial(trialDays, ".config.1", ".config.2");
		}
	}

	/** @return a search-folder rule on the folder docs */
	private static String docsRule() {
		new File("docs").mkdirs();
		return "<SearchFolder Indexname=\"Docs\" Include=\"" + new File("docs").getAbsolutePath() + "\" Exclude=\"\" CurrentIndex=\"1\"/>";
	}

	/** Stores a trial start days ago in these trial files. */
	private static void trial(final int days, final String... files) throws Exception {
		for (final String file : files) {
			// The long multiply matters: 31 × 86400000 is 2 678 400 000, past int range. The extra
			// minute keeps the count clear of the day boundary.
			FileUtils.writeStringToFile(new File(file), String.valueOf(System.currentTimeMillis() - days * 86400000L - 60000), "UTF-8");
		}
	}

	/** Runs the program as a new process (no close seen, no watches, no licence status) while script drives it. */
	private static void run(final GuiDriver.Script script) throws Exception {
		// Static state lives on between runs in this JVM and must be reset: close timing, watches,
		// and the private licence status (by reflection).
		exitStatus = null;
		MainUI.lastEventTime = 0;
		MainUI.getWatchIds().clear();
		final Field status = MainUI.class.getDeclaredField("licenseStatus");
		status.setAccessible(true);
		status.set(null, null);
		final RuntimeException[] failure = new RuntimeException[1];
		GuiDriver.run(() -> {
			try {
				MainUI.main(new String[0]);
			} catch (final RuntimeException e) {
				// A throw after a recorded exit is the refused System.exit, not a failure.
				failure[0] = exitStatus == null ? e : null;
			}
		}, script);
		Utils.debugMode = false; // the process would end here: threads left over log no more
		Utils.flushLog();
		if (failure[0] != null) {
			throw failure[0];
		}
	}

	/**
	 * Runs the program (log, search folder, elements) up to its window, log and monitor, then the
	 * trigger, and checks the exit: System.exit(0), display gone, socket and logs closed, monitor stopped.
	 */
	private void exitRun(final String elements, final GuiDriver.Script trigger) throws Exception {
		config(elements + "<DebugMode>1</DebugMode>" + docsRule(), 0);
		// Only the resident program (TrayProgram 1, the default) runs the monitor thread.
		final boolean resident = elements.isEmpty();
		run(d -> {
			press(d, en.getProperty("Trial1"));
			// The .lck file shows the log is open.
			d.await("window", () -> MainUI.mainShell.isVisible() && new File("searchplusplus.log.lck").exists()
					&& Utils.isThreadRunning(Utils.monitorThreadName) == resident);
			trigger.run(d);
			d.awaitClosed();
			// Up to 200 × 50 ms = 10 s for the exit and the monitor to stop.
			for (int i = 0; i < 200 && (exitStatus == null || Utils.isThreadRunning(Utils.monitorThreadName)); i++) {
				Thread.sleep(50);
			}
			assertEquals(Integer.valueOf(0), exitStatus);
			assertFalse("monitor stopped", Utils.isThreadRunning(Utils.monitorThreadName));
			assertNull(MainUI.instanceSocket);
			// Binding succeeds only if the program released its port.
			new ServerSocket(port, 1, InetAddress.getByName("127.0.0.1")).close();
			// No .lck left means every log handler was closed.
			assertEquals(0, new File(".").list((dir, name) -> name.endsWith(".lck")).length);
		});
	}

	/** Ends the program through its exit. */
	private static void exit(final GuiDriver d) throws InterruptedException {
		// Posted: the refused System.exit throws on the UI thread, not back into this call.
		d.display().asyncExec(MainUI::exitApplication);
		d.awaitClosed();
	}

	/** A close event of the main window at that time (as from its close box). */
	private static void close(final int time) {
		final Event event = new Event();
		// The time is what tells a single close from a double one.
		event.time = time;
		MainUI.mainShell.notifyListeners(SWT.Close, event);
	}

	/** The tray menu item of that key is chosen. */
	private static void tray(final GuiDriver d, final String key) {
		d.get(() -> { new TrayMenuItemListener(key).handleEvent(new Event()); return null; });
	}

	/** Waits for a button whose text starts with text and presses it. */
	private static void press(final GuiDriver d, final String text) throws InterruptedException {
		d.click(d.await(text, () -> button(d, text)));
	}

	/** First run: language (saved as code), welcome, 30-day trial. @return the guide */
	private static Shell guide(final GuiDriver d, final String language, final String code, final Properties texts) throws Exception {
		final Shell dialog = d.await("language", () -> d.shell("Language Selection"));
		d.get(() -> {
			final Combo combo = find(dialog, Combo.class, c -> true);
			combo.select(combo.indexOf(language));
			return null;
		});
		d.click(d.get(() -> GuiDriver.button(dialog, "OK")));
		// A first run offers the full 30 days.
		final Button trial = d.await("licence", () -> button(d, texts.getProperty("Trial1") + 30));
		// The language is already saved as its code before the welcome.
		assertEquals(code, new XmlConfig("config.xml").getLang());
		assertNotNull(d.get(() -> find(trial.getShell(), Label.class, l -> l.getText().equals(texts.getProperty("Welcome")))));
		d.click(trial);
		return d.await("guide", () -> d.shell(texts.getProperty("Title") + texts.getProperty("Version") + texts.getProperty("Guide")));
	}

	/** Chooses folder in the guide's folder dialog: typed as the include path, OK. */
	private static void addFolder(final GuiDriver d, final Shell guide, final Properties texts, final File folder) throws Exception {
		d.click(d.get(() -> find(find(guide, Group.class, g -> g.getText().equals(texts.getProperty("SearchPathDlg"))), Button.class, b -> true)));
		final Shell dialog = d.await("folder dialog", () -> d.shell(texts.getProperty("SearchPathDlg")));
		d.get(() -> { find(dialog, Text.class, t -> t.getMessage().equals(texts.getProperty("DoDrop"))).setText(folder.getPath()); return null; });
		d.click(d.get(() -> button(d, "OK", dialog)));
		d.await("folder chosen", () -> dialog.isDisposed());
	}

	/**
	 * Presses the guide's OK and checks and closes its message box (null: the guide closes). While
	 * a native box runs, an idle handler can miss a call made as it ends: later posts wake it.
	 */
	private static void ok(final GuiDriver d, final Shell guide, final String message) throws Exception {
		d.click(d.get(() -> button(d, "OK", guide)));
		if (message == null) {
			d.await("guide closed", () -> guide.isDisposed());
			return;
		}
		final ScheduledExecutorService nudge = Executors.newSingleThreadScheduledExecutor();
		// Shut down in finally, also when the await times out.
		nudge.scheduleAtFixedRate(() -> d.display().asyncExec(() -> { }), 100, 100, TimeUnit.MILLISECONDS);
		try {
			final MessageBox box = d.await(message, () -> (MessageBox) d.display().getData("org.eclipse.swt.internal.gtk.getModalDialog"));
			assertEquals(message, box.getMessage());
			final Field handle = MessageBox.class.getDeclaredField("handle");
			handle.setAccessible(true);
			final long widget = handle.getLong(box);
			// Hiding the native widget closes the box; the await below confirms it.
			d.get(() -> { GTK3.gtk_widget_hide(widget); return null; });
			d.await("message closed", () -> d.display().getData("org.eclipse.swt.internal.gtk.getModalDialog") == null);
		} finally {
			nudge.shutdownNow();
		}
	}

	/** @return the first control of that type under parent (depth first) that matches, or null */
	static <W extends Control> W find(final Composite parent, final Class<W> type, final Predicate<W> match) {
		for (final Control child : parent.getChildren()) {
			// A matching control is returned without searching its children.
			final W found = type.isInstance(child) && match.test(type.cast(child)) ? type.cast(child)
					: child instanceof Composite ? find((Composite) child, type, match) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** @return a button whose text starts with text, of that shell or else of any open one */
	private static Button button(final GuiDriver d, final String text, final Shell... in) {
		for (final Shell shell : in.length > 0 ? in : d.display().getShells()) {
			// Disposed and hidden shells are skipped.
			final Button found = shell.isDisposed() || !shell.isVisible() ? null : find(shell, Button.class, b -> b.getText().startsWith(text));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** @return a java command of a main class of this class path */
	private static ProcessBuilder java(final String main) {
		return new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"), main).inheritIO();
	}
}
