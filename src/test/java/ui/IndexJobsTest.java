package ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.function.Supplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.io.FileUtils;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.store.FSDirectory;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.edit.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.internal.gtk3.GTK3;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.swt.widgets.TypedListener;
import org.eclipse.swt.widgets.Widget;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import app.config.FileIndexer;
import app.config.RuleTable;
import app.config.XmlConfig;

/**
 * The index jobs on one program started as a user does (trial, resident mode), in name order:
 * options, search folders, build, stop/pause/resume, update now, the monitor, index
 * status, the IFilter tool and the index-age question, over files the tests write.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class IndexJobsTest {
	/**
	 * The paths are absolute because user.home is moved and paths are compared as text with the
	 * index entries and hits.
	 */
	static final File docs = new File("docs").getAbsoluteFile(), docs2 = new File("docs2").getAbsoluteFile();
	static Properties en;

	@BeforeClass
	public static void start() throws Exception {
		clean();
		// The names cover these cases: "skip" lies under the excluded folder, d.log has an
		// excluded type, bad.pdf holds plain text, and "../docs2" writes into the second folder.
		for (final String name : new String[] { "a.txt", "Sub/b.html", "skip/c.txt", "d.log", "bad.pdf", "../docs2/old/o.txt",
				"../docs2/e.txt" }) {
			write(name, "apple " + name);
		}
		// 20000 lines of 11 characters come to 220000 characters, so a build lasts long enough to
		// be stopped or paused partway.
		write("slow.txt", "apple line\n".repeat(20000));
		final PDDocument pdf = new PDDocument();
		final PDPage page = new PDPage();
		pdf.addPage(page);
		final PDPageContentStream text = new PDPageContentStream(pdf, page);
		text.beginText();
		text.setFont(PDType1Font.HELVETICA, 12);
		text.drawString("apple pdf");
		text.endText();
		text.close();
		pdf.save(docs + "/p.pdf");
		final XWPFDocument word = new XWPFDocument();
		word.createParagraph().createRun().setText("apple word");
		word.write(new FileOutputStream(docs + "/w.docx"));
		// An interval of 36000 keeps the monitor's interval update out of the early tests. job07
		// lowers it to 5.
		startProgram("<IndexCreateInterval>36000</IndexCreateInterval>");
		// Every test relies on the index of this first build and on the unhandledFile.log it
		// writes.
		await("first build", () -> MainUI.searchThread != null && !MainUI.searchThread.isAlive());
	}

	/** Writes config.xml (rule Docs, resident mode, more elements) unless null, starts the program on a daemon thread (its exit would end the JVM) and takes the trial. */
	static void startProgram(final String config) throws Exception {
		System.setProperty("user.home", new File("home").getAbsolutePath());
		if (config != null) {
			for (final String name : new String[] { ".config.1", ".config.2", "home/.spq", "home/.t1", "home/.t2" }) {
				FileUtils.deleteQuietly(new File(name)); // a trial start left by another test class
			}
			RunFolder.fresh();
			// Port 0 makes the system pick a free port. The socket is closed so the program can
			// take that port.
			final ServerSocket free = new ServerSocket(0);
			free.close();
			FileUtils.writeStringToFile(new File("config.xml"), "<config><IndexDir>" + new File("index").getAbsolutePath()
					+ "</IndexDir><lang>2</lang><port>" + free.getLocalPort() + "</port><maxline>200</maxline><c>none</c><Progress>0"
					+ "</Progress><TrayProgram>1</TrayProgram><ExcludedFileType>*.log</ExcludedFileType><DebugMode>1</DebugMode>"
					+ "<SearchFolder Indexname=\"Docs\" Include=\"" + docs + "\" Exclude=\"" + docs + "/skip\" CurrentIndex=\"1\"/>"
					+ config + "</config>", "UTF-8");
		}
		en = RunFolder.messages("english");
		final Thread program = new Thread(() -> MainUI.main(new String[0]));
		program.setDaemon(true);
		program.start();
		// The trial button is found by its text, which starts with the Trial1 message. It is
		// pressed without waiting, as the licence dialog may be modal.
		press(await("licence", () -> Arrays.stream(MainUI.display.getShells()).flatMap(s -> GuiDriver.all(s, Button.class)
				.stream()).filter(b -> b.getText().startsWith(en("Trial1"))).findFirst().orElse(null)));
	}

	/** Removes what an earlier test class left in the shared working folder. */
	static void clean() {
		for (final String name : new String[] { "docs", "docs2", "index", "searchplusplus.log" }) {
			FileUtils.deleteQuietly(new File(name));
		}
	}

	static void write(final String name, final String text) throws Exception {
		FileUtils.writeStringToFile(new File(docs, name), text, "UTF-8");
	}

	static String en(final String key) {
		return en.getProperty(key);
	}

	/** Runs code on the UI thread by asyncExec (a syncExec waits while a native message box is open) and returns its value. */
	static <T> T ui(final Supplier<T> code) {
		final CompletableFuture<T> result = new CompletableFuture<T>();
		MainUI.display.asyncExec(() -> {
			try {
				result.complete(code.get());
			} catch (final Throwable e) {
				result.completeExceptionally(e);
			}
		});
		// 60 waits of 1 s give up after about a minute.
		for (int i = 0; i < 60; i++) {
			try {
				return result.get(1, TimeUnit.SECONDS);
			} catch (final TimeoutException e) {
				MainUI.display.asyncExec(() -> { }); // SWT may lose the idle call that runs async code in a native dialog
			} catch (final Exception e) {
				throw new IllegalStateException(e);
			}
		}
		throw new AssertionError("the UI thread does not answer");
	}

	static void ui(final Runnable code) {
		ui(() -> {
			code.run();
			return null;
		});
	}

	/** Waits (40 s at most) until probe, run on the UI thread, gives a value other than null and false. */
	static <T> T await(final String what, final Supplier<T> probe) throws InterruptedException {
		// 800 rounds of 50 ms make the 40 s limit, plus the time each probe takes.
		for (int i = 0; i < 800; i++, Thread.sleep(50)) {
			// Until the program has made its display there is nothing to run the probe on, so this
			// counts as "not yet".
			final T value = MainUI.display == null ? null : ui(probe);
			if (value != null && !Boolean.FALSE.equals(value)) {
				return value;
			}
		}
		throw new AssertionError("timed out waiting for " + what);
	}

	/** Fires the event (Selection, or the key up of Enter) on the UI thread without waiting: the listener may open a dialog. */
	static void press(final Widget widget, final int... keyUp) {
		final Event event = new Event();
		// The values in keyUp are never read. Passing any argument selects KeyUp.
		event.keyCode = SWT.CR;
		MainUI.display.asyncExec(() -> widget.notifyListeners(keyUp.length == 0 ? SWT.Selection : SWT.KeyUp, event));
	}

	/** Presses the item of that key in the main window's menu (built by its button as a click does) or the result list's menu. */
	static void menu(final String key) {
		MainUI.display.asyncExec(() -> {
			// The menu button builds contextMenu in its listener, so it is pressed first. The
			// popup is then hidden so that it does not stay open.
			GuiDriver.button((Composite) MainUI.listSplitter.getChildren()[0], en("Menu")).notifyListeners(SWT.Selection, new Event());
			MainUI.contextMenu.setVisible(false);
			// Both menus are searched. get() throws if no item carries the key's text.
			Stream.concat(Arrays.stream(MainUI.contextMenu.getItems()), Arrays.stream(MainUI.resultTable.getTable().getMenu()
					.getItems())).filter(i -> en(key).equals(i.getText())).findFirst().get().notifyListeners(SWT.Selection, new Event());
		});
	}

	static void tray(final String key) {
		MainUI.display.asyncExec(() -> new TrayMenuItemListener(key).handleEvent(null));
	}

	/** Closes the open native message box and returns its text. */
	static String message() throws Exception {
		final MessageBox box = await("message", () -> (MessageBox) MainUI.display.getData("org.eclipse.swt.internal.gtk.getModalDialog"));
		final Field handle = MessageBox.class.getDeclaredField("handle");
		handle.setAccessible(true);
		final long gtk = handle.getLong(box);
		// The hide goes through asyncExec because a syncExec would wait while the box is open.
		MainUI.display.asyncExec(() -> GTK3.gtk_widget_hide(gtk));
		// Waiting until the dialog data clears keeps the next step from finding the same box.
		await("message closed", () -> MainUI.display.getData("org.eclipse.swt.internal.gtk.getModalDialog") == null);
		return box.getMessage();
	}

	static Shell shell(final String title) throws InterruptedException {
		// The main shell is excluded. The title is matched by its end only.
		return await(title, () -> Arrays.stream(MainUI.display.getShells()).filter(s -> s.isVisible() && s != MainUI.mainShell
				&& s.getText().endsWith(title)).findFirst().orElse(null));
	}

	/** Presses the dialog's button of that text (in its shell or its first composite) and waits until it is closed. */
	static void close(final Shell shell, final String button) throws InterruptedException {
		// Some dialogs keep their buttons in a first child composite, others directly in the
		// shell.
		press(ui(() -> GuiDriver.button(shell.getChildren()[0] instanceof Composite ? (Composite) shell.getChildren()[0] : shell,
				button)));
		await("closed", () -> shell.isDisposed());
	}

	/** Opens the index options from the menu. */
	static IndexOptionDialog options() throws Exception {
		menu("othermenu_option");
		final Shell shell = shell(en("Option"));
		// The dialog object is reached through OK's first Selection listener. Its private "owner"
		// field must hold the IndexOptionDialog.
		final Object ok = ui(() -> ((TypedListener) GuiDriver.button(shell, "OK").getListeners(SWT.Selection)[0]).getEventListener());
		final Field owner = ok.getClass().getDeclaredField("owner");
		owner.setAccessible(true);
		return (IndexOptionDialog) owner.get(ok);
	}

	/** Opens the search folders with the options' Folder button. */
	static CTabFolder folders(final IndexOptionDialog options) throws InterruptedException {
		press(ui(() -> GuiDriver.button(options.folderCombo.getParent(), en("Folder"))));
		final Shell shell = shell(en("SearchPathDlg"));
		return ui(() -> GuiDriver.all((Composite) shell.getChildren()[0], CTabFolder.class).get(0));
	}

	/** Presses the search folders' tool item: 0 Add, 1 Delete, 2 Reset. */
	static void tool(final CTabFolder tabs, final int item) {
		press(ui(() -> ((ToolBar) tabs.getTopRight()).getItem(item)));
	}

	/** @return the files (path under the run folder) of the rule's index with their number of documents */
	static Map<String, Integer> indexed(final String rule) {
		final Map<String, Integer> files = new TreeMap<String, Integer>();
		try (IndexReader reader = IndexReader.open(FSDirectory.open(new File(MainUI.config.getLatestIndexPath(rule))))) {
			for (int i = 0; i < reader.maxDoc(); i++) {
				if (!reader.isDeleted(i)) {
					// fileno holds the absolute path. Cutting the run folder and one separator
					// leaves, for example, "docs/a.txt". Counting entries per file exposes
					// duplicates.
					files.merge(reader.document(i).get("fileno").substring(docs.getParent().length() + 1), 1, Integer::sum);
				}
			}
		} catch (final Exception e) {
			throw new IllegalStateException(e);
		}
		return files;
	}

	/** @return "docs" + each name, once */
	static Map<String, Integer> once(final String... names) {
		// For example, once("/a.txt", "2/e.txt") gives {docs/a.txt=1, docs2/e.txt=1}.
		return Arrays.stream(names).collect(Collectors.toMap(n -> "docs" + n, n -> 1, (a, b) -> a, TreeMap::new));
	}

	/** Searches the word as the search button does; waits for the end unless a question comes first. */
	static void search(final String word, final boolean wait) throws InterruptedException {
		// The wait ends only once a new SearchThread has finished, so an older finished thread
		// cannot end it early.
		final SearchThread before = MainUI.searchThread;
		MainUI.display.asyncExec(() -> {
			MainUI.searchInput.setText(word);
			MainUI.startSearch();
		});
		if (wait) {
			await("search", () -> MainUI.searchThread != before && !MainUI.searchThread.isAlive());
		}
	}

	static List<String> hits() {
		return ui(() -> Arrays.stream(MainUI.resultTable.getAllItems()).map(i -> i.getText(0)).collect(Collectors.toList()));
	}

	static String status() {
		return ui(() -> MainUI.statusLabel.getText());
	}

	/** Both tabs show the saved values; Cancel keeps them; OK saves and applies every value, monitoring off and on. */
	@Test
	public void job01Options() throws Exception {
		final IndexOptionDialog shown = options();
		assertEquals(Arrays.asList(new File("index").getAbsolutePath(), "*.log", "Docs", true, false), ui(() -> Arrays.asList(
				shown.indexPathText.getText(), shown.excludedExtensionsText.getText(), shown.folderCombo.getText(),
				shown.indexPathText.isVisible(), shown.intervalSpinner.isVisible())));
		// Selecting a tab in code fires no event, so the press is what makes the dialog switch
		// which fields are visible.
		ui(() -> shown.tabFolder.setSelection(1));
		press(shown.tabFolder);
		assertEquals(Arrays.asList(false, true, true, true, 36000), ui(() -> Arrays.asList(shown.indexPathText.isVisible(),
				shown.intervalSpinner.isVisible(), shown.dynamicIndexButton.getSelection(), shown.intervalButton.getSelection(),
				shown.intervalSpinner.getSelection())));
		ui(() -> shown.includeFileText.setText("*.zzz"));
		close(shown.shell, en("Cancel"));
		// Cancel must not keep "*.zzz".
		assertEquals("", MainUI.config.getFileObject());

		final IndexOptionDialog set = options();
		ui(() -> {
			set.includeFileText.setText("*.txt;*.html;*.pdf;*.docx");
			set.excludedExtensionsText.setText("*.log;*.tmp");
			set.sortCombo.select(1);
			set.contextLinesSpinner.setSelection(7);
			set.hotkeyCombo.select(3);
			set.mouseShakeButton.setSelection(true);
			set.noKeyButton.setSelection(false);
			set.fixKeywordButton.setSelection(true);
			set.dynamicIndexButton.setSelection(false);
			set.notDynamicIndexButton.setSelection(true);
			set.intervalButton.setSelection(false);
			set.manualButton.setSelection(true);
			set.intervalSpinner.setSelection(600);
			set.shutdownButton.setSelection(true);
		});
		close(set.shell, "OK");
		final XmlConfig saved = new XmlConfig("config.xml");
		// Each value is checked twice: in the saved file and in the Utils fields the program
		// applied.
		assertEquals(Arrays.asList("*.txt;*.html;*.pdf;*.docx", "*.log;*.tmp", "1", 7, "3", 2, "1", "0", 2, 600, true, 1, 2, 3),
				Arrays.asList(saved.getFileObject(), saved.getExcludedFileType(), saved.getListOrder(), saved.getAbstractDisplayLines(),
						saved.getMainScreenHotkey(), saved.getKeyboardMonitorEnable(), saved.getFixedKeyword(), saved.getTrayProgram(),
						saved.getResidentMode(), saved.getIndexCreateInterval(), saved.isAutoShutdown(), Utils.sortOrder, Utils.mode,
						Utils.hotkeyIndex));
		assertEquals(en("IconMsgEndUnMonitor"), status());
		await("monitor stopped", () -> !Utils.isThreadRunning(Utils.monitorThreadName));

		final IndexOptionDialog back = options();
		ui(() -> {
			back.dynamicIndexButton.setSelection(true);
			back.notDynamicIndexButton.setSelection(false);
			back.manualButton.setSelection(false);
			back.intervalButton.setSelection(true);
			back.intervalSpinner.setSelection(36000);
		});
		close(back.shell, "OK");
		assertEquals(en("IconMsgEndMonitor"), status());
		await("monitor started", () -> Utils.isThreadRunning(Utils.monitorThreadName));
	}

	/** OK refuses an index folder inside a search folder, none, and no search folder. */
	@Test
	public void job01bOptionsRefuseWrongFolders() throws Exception {
		final IndexOptionDialog o = options();
		// The three cases are an index folder under the search folder, the literal "none", and an
		// empty rule with a new folder.
		for (final String[] wrong : new String[][] { { docs + "/index", "Docs", "MustnotSubFolder" },
				{ "none", "Docs", "NeedIndexDataFolder" }, { new File("index2").getAbsolutePath(), "", "NeedSearchDataFolder" } }) {
			ui(() -> {
				o.indexPathText.setText(wrong[0]);
				o.folderCombo.setText(wrong[1]);
			});
			press(ui(() -> GuiDriver.button(o.shell, "OK")));
			assertEquals(en(wrong[2]), message());
		}
		close(o.shell, en("Cancel"));
		// The refused OKs and the final Cancel leave the saved index folder as it was.
		assertEquals(new File("index").getAbsolutePath(), new XmlConfig("config.xml").getIndexDir());
	}

	/** A tab per rule with its checked tree; Add (unique names), Delete, Reset, typed paths, unchecking excludes; a blank rule is refused, OK saves, Cancel keeps, the last tab stays. */
	@Test
	public void job02SearchFolders() throws Exception {
		final IndexOptionDialog o = options();
		final CTabFolder tabs = folders(o);
		final IndexPanel rule = ui(() -> (IndexPanel) tabs.getItem(0).getData());
		assertEquals(Arrays.asList(1, "Docs", docs.getPath(), docs + "/skip", true), ui(() -> Arrays.asList(tabs.getItemCount(),
				tabs.getItem(0).getText(), rule.checkedPathsText.getText(), rule.uncheckedPathsText.getText(),
				rule.folderTree.getChecked(docs))));
		// The second Add takes the first name plus "_Data", so tab names stay unique.
		tool(tabs, 0);
		tool(tabs, 0);
		assertEquals(Arrays.asList(en("NewItem"), en("NewItem") + "_Data"), ui(() -> Arrays.asList(tabs.getItem(1).getText(),
				tabs.getItem(2).getText())));
		// Delete removes the third tab. Reset on the selected second tab leaves it with no
		// included folder, so OK is refused.
		tool(tabs, 1);
		ui(() -> tabs.setSelection(1));
		tool(tabs, 2);
		press(ui(() -> GuiDriver.button(tabs.getParent(), "OK")));
		assertEquals(en("NoIncludeFolder"), message());
		// A refused OK leaves the program with its one rule.
		assertEquals(1, MainUI.searchFolders.size());

		final IndexPanel added = ui(() -> (IndexPanel) tabs.getItem(1).getData());
		// A file path is refused with FolderNotExist, while docs2 is accepted. Only the first path
		// raises a box.
		for (final String path : new String[] { docs + "/a.txt", docs2.getPath() }) {
			ui(() -> added.checkedPathsText.setText(path));
			press(added.checkedPathsText, SWT.KeyUp);
		}
		assertEquals(en("FolderNotExist") + " " + docs + "/a.txt", message());
		ui(() -> {
			final Event event = new Event();
			// Expanding docs2 through an event loads its children, so the "old" item can be found.
			// A CHECK selection that unchecks it excludes it.
			event.item = (TreeItem) added.folderTree.testFindItem(docs2);
			added.folderTree.getTree().notifyListeners(SWT.Expand, event);
			event.item = (TreeItem) added.folderTree.testFindItem(new File(docs2, "old"));
			((TreeItem) event.item).setChecked(false);
			event.detail = SWT.CHECK;
			added.folderTree.getTree().notifyListeners(SWT.Selection, event);
			added.nameText.setText("Extra");
		});
		press(added.nameText, SWT.KeyUp);
		assertEquals(Arrays.asList("Extra", docs2.getPath(), docs2 + "/old"), ui(() -> Arrays.asList(tabs.getItem(1).getText(),
				added.checkedPathsText.getText(), added.uncheckedPathsText.getText())));
		close(ui(() -> tabs.getShell()), "OK");
		assertEquals(Arrays.asList("Docs", "Extra"), ui(() -> Arrays.asList(o.folderCombo.getItems())));
		close(o.shell, "OK");
		final RuleTable saved = new RuleTable();
		new XmlConfig("config.xml").loadSearchFolders(saved);
		assertEquals(Arrays.asList(2, docs2.getPath(), docs2 + "/old"), Arrays.asList(saved.size(), saved.getIncludePattern(1),
				saved.getExcludePattern(1)));

		final IndexOptionDialog again = options();
		final CTabFolder second = folders(again);
		// The first Delete removes a tab. The second meets the last remaining tab and is refused.
		tool(second, 1);
		tool(second, 1);
		assertEquals(en("LastTabDeleteNot"), message());
		close(ui(() -> second.getShell()), en("Cancel"));
		close(again.shell, en("Cancel"));
		// Cancel on both dialogs keeps the two saved rules.
		assertEquals(2, MainUI.searchFolders.size());
	}

	/** The first build and Recreate from the menu and the tray index every rule's allowed files, showing the progress; the index answers. */
	@Test
	public void job03BuildAndRecreate() throws Exception {
		// The first build logged bad.pdf as a file it could not handle.
		assertTrue(FileUtils.readFileToString(new File("unhandledFile.log"), "UTF-8").contains("bad.pdf"));
		final SearchThread first = MainUI.searchThread;
		menu("TrayRecreateIndex");
		String seen = "";
		// The status is sampled without pause until a new build thread ends. The pattern asserts a
		// percentage first, then the creating text, and the finished text last.
		do {
			seen += status() + "\n";
		} while (MainUI.searchThread == first || MainUI.searchThread.isAlive());
		seen += status() + "\n";
		assertTrue(seen, seen.matches("(?s).*\\d+%" + en("IconProgress") + " .*" + en("IndexCreating") + ".*" + en("DirIndexCreated")
				+ "\n"));
		assertEquals("100 " + en("DirIndexCreated"), new XmlConfig("config.xml").getProgress() + " " + ui(() -> MainUI.display
				.getSystemTray().getItem(0).getToolTipText()));
		// skip/c.txt, d.log and bad.pdf are absent, and the docs2 files belong to Extra.
		assertEquals(once("/Sub/b.html", "/a.txt", "/p.pdf", "/slow.txt", "/w.docx"), indexed("Docs"));
		final SearchThread second = MainUI.searchThread;
		tray(TrayManager.trayRecreateIndexKey);
		await("tray recreate", () -> MainUI.searchThread != second && !MainUI.searchThread.isAlive());
		assertEquals(once("2/e.txt"), indexed("Extra"));
		ui(() -> MainUI.searchFolderCombo.select(0));
		press(MainUI.searchFolderCombo);
		search("apple", true);
		assertEquals(once("/Sub/b.html", "/a.txt", "/p.pdf", "/slow.txt", "/w.docx").keySet(), hits().stream().map(
				h -> h.substring(docs.getParent().length() + 1)).collect(Collectors.toSet()));
	}

	/** Stop ends a build with the cancelled message and Progress 0; pause holds it, resume goes on from where it stopped. */
	@Test
	public void job04StopPauseResume() throws Exception {
		final SearchThread before = MainUI.searchThread;
		menu("TrayRecreateIndex");
		await("building", () -> MainUI.searchThread != before);
		tray(TrayManager.trayMenuStopKey);
		assertEquals(en("MdmTool_FileCancelled"), message());
		// Progress comes first, then the last return value.
		assertEquals("0 1", ui(() -> MainUI.config.getProgress() + " " + MainUI.config.getLasttimeReturnValue()));

		final SearchThread stopped = MainUI.searchThread;
		menu("TrayRecreateIndex");
		// Pause is sent only once the build shows a percentage, so it lands partway through.
		await("indexing", () -> MainUI.searchThread != stopped && MainUI.statusLabel.getText().contains("%"));
		menu("menu_Pause");
		await("paused", () -> !MainUI.searchThread.isAlive() && en("WillPause").equals(MainUI.statusLabel.getText()));
		// Unlike stop, pausing opens no message box.
		assertNull(ui(() -> MainUI.display.getData("org.eclipse.swt.internal.gtk.getModalDialog")));
		// A paused build records the file it reached. Resume goes on from that file.
		assertFalse(new XmlConfig("config.xml").getInterruptedFileName().isEmpty());
		final SearchThread paused = MainUI.searchThread;
		menu("menu_Resume");
		await("resumed", () -> MainUI.searchThread != paused && !MainUI.searchThread.isAlive() && "100".equals(MainUI.config.getProgress()));
		assertEquals(once("/Sub/b.html", "/a.txt", "/p.pdf", "/slow.txt", "/w.docx"), indexed("Docs"));
		assertEquals(once("2/e.txt"), indexed("Extra"));
	}

	/** Update now adds the new file, re-indexes the changed one, removes the deleted one and leaves the rest; stopped, it still ends. */
	@Test
	public void job06UpdateNow() throws Exception {
		write("new.txt", "apple new");
		write("a.txt", "apple kiwi");
		new File(docs, "p.pdf").delete();
		menu("menu_UpdateIndex");
		await("updated", () -> en("UpdateComplete").equals(MainUI.statusLabel.getText()));
		// The deleted p.pdf is gone, new.txt is added, and a.txt is kept once with its new text.
		assertEquals(once("/Sub/b.html", "/a.txt", "/new.txt", "/slow.txt", "/w.docx"), indexed("Docs"));
		search("kiwi", true);
		assertEquals(Arrays.asList(docs + "/a.txt"), hits());

		menu("menu_UpdateIndex");
		// stopIndexing is retried for up to 20 s until the status shows WillPause, since the
		// update may not have started yet.
		for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end && !ui(() -> {
			MainUI.stopIndexing(true);
			return en("WillPause").equals(MainUI.statusLabel.getText());
		});) {
			Thread.yield();
		}
		assertEquals(en("WillPause"), status());
		assertTrue(ui(() -> MainUI.mainInstance.hasIndexData()));
	}

	/** The monitor applies file events in interval mode once idle that many seconds, in time mode when due (then the shutdown countdown: Cancel), in manual mode after update now (a search says the index is behind). */
	@Test
	public void job07ResidentMonitor() throws Exception {
		// Earlier option changes restarted the monitor. This waits until only one MonitorThread is
		// left to receive the file events.
		await("the last monitor", () -> Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof MonitorThread)
				.count() == 1);
		// A last input an hour ago makes the user count as idle.
		API.Win32API.lastInput = System.currentTimeMillis() - 3600000;
		// The move tests both removal and addition: Sub/b.html must turn into Moved/b.html.
		FileUtils.moveDirectory(new File(docs, "Sub"), new File(docs, "Moved"));
		write("fresh.txt", "apple fresh");
		MainUI.config.setIndexCreateInterval(5);
		await("interval update", () -> once("/Moved/b.html", "/a.txt", "/fresh.txt", "/new.txt", "/slow.txt", "/w.docx")
				.equals(indexed("Docs")));

		MainUI.config.setIndexCreateInterval(36000);
		MainUI.config.setResidentMode(1);
		// The sleep gives the monitor time to take the new mode before the file event comes.
		Thread.sleep(6000);
		write("timed.txt", "apple timed");
		await("event", () -> !MainUI.getIndexer().getEntries().isEmpty());
		// A create time 1 s in the past makes the timed update due now. The shutdown countdown
		// shell that follows is cancelled.
		MainUI.config.setIndexCreateTime(System.currentTimeMillis() - 1000);
		close(shell(en("Title") + en("Version")), en("Cancel"));
		assertTrue(indexed("Docs").containsKey("docs/timed.txt"));
		// The next create time must lie more than 80000000 ms ahead, about 22 hours.
		assertTrue(new XmlConfig("config.xml").getIndexCreateTime() > System.currentTimeMillis() + 80000000);

		MainUI.config.setResidentMode(2);
		write("manual.txt", "apple manual");
		Thread.sleep(6000);
		// In manual mode, 6 s pass without the event being applied.
		assertFalse(indexed("Docs").containsKey("docs/manual.txt"));
		// The search does not wait, because the question box comes first.
		search("apple", false);
		assertEquals(en("UpdateIndexAndSearch"), message());
		menu("menu_UpdateIndex");
		await("manual update", () -> indexed("Docs").containsKey("docs/manual.txt"));
		// Mode and shutdown are reset for the later tests.
		MainUI.config.setResidentMode(0);
		MainUI.config.setAutoShutdown(false);
	}

	/** The status box (menu and tray) lists the current rule's folders, excluded folders and types, index folder, state and hotkey. */
	@Test
	public void job08IndexStatus() throws Exception {
		menu("TrayMenuStatus");
		final String status = message();
		for (final String part : new String[] { en("IconSearchFolder") + docs, en("IconExcludeFolder") + docs + "/skip",
				en("IconExcludeFileType") + "*.log;*.tmp", en("IconIndexFolder") + new File("index").getAbsolutePath(),
				en("IconIndexDataStatus") + en("IconFinished"), "Ctrl + F4" }) {
			assertTrue(status, status.contains(part));
		}
		tray(TrayManager.trayMenuStatusKey);
		assertEquals(status, message());
	}

	/** Outside resident mode a search asks about the index's age: Cancel (no search), No (search), Yes + don't ask again (rebuild the rule, search). */
	@Test
	public void job09IndexAgeQuestion() throws Exception {
		// TrayProgram 0 leaves resident mode, so every search asks about the index's age.
		MainUI.config.setTrayProgram("0");
		for (final String answer : new String[] { "Cancel", "No", "Yes" }) {
			search("kiwi", false);
			final Shell confirm = shell(en("Confirm"));
			// The fourth button is the don't-ask-again check. It is set only for the Yes answer.
			ui(() -> GuiDriver.all(confirm, Button.class).get(3).setSelection("Yes".equals(answer)));
			final SearchThread before = MainUI.searchThread;
			close(confirm, en(answer));
			// Only Cancel leaves the search thread unchanged.
			assertEquals(answer, "Cancel".equals(answer), before == MainUI.searchThread);
			await("search", () -> !MainUI.searchThread.isAlive());
		}
		assertEquals(Arrays.asList(docs + "/a.txt"), hits());
		assertTrue(new XmlConfig("config.xml").isNotShowAlertIndexInfoMsg());
		// a.txt holds one line, "apple kiwi", written by job06.
		assertEquals(1, FileIndexer.getLines(docs + "/a.txt").length);
		search("kiwi", true);
		MainUI.config.setTrayProgram("1");
	}

	/** The IFilter status item (menu and tray) runs its Windows command, whose failure is logged. */
	@Test
	public void job10IFilterStatusTool() throws Exception {
		final File log = new File("searchplusplus.log");
		// Splitting on "cmd" counts its occurrences plus one. The menu and the tray each add one.
		final int before = FileUtils.readFileToString(log, "UTF-8").split("\"cmd\"").length;
		menu("TrayMenuIFilterStatus");
		tray(TrayManager.trayMenuIndexFilterKey);
		// One second for both asynchronous runs to write their log lines.
		Thread.sleep(1000);
		assertEquals(before + 2, FileUtils.readFileToString(log, "UTF-8").split("\"cmd\"").length);
	}
}
