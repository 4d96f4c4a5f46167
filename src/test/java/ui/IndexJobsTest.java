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
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.concurrent.CompletableFuture;
import java.util.function.Supplier;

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
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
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
 * Issue 5: index options, search folders, build, stop/pause/resume, update now,
 * resident monitoring, index status, the IFilter tool and the index-age
 * question, in name order on one program started as a user does (trial,
 * resident mode) over folders of files the tests write.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class IndexJobsTest {
	private static Properties en;
	private static File docs, docs2;
	@org.junit.Rule public org.junit.rules.Timeout tmp = org.junit.rules.Timeout.seconds(100);

	@BeforeClass
	public static void start() throws Exception {
		System.setProperty("user.home", new File("home").getAbsolutePath());
		RunFolder.fresh();
		en = RunFolder.messages("english");
		docs = new File("docs").getCanonicalFile();
		docs2 = new File("docs2").getCanonicalFile();
		for (final String name : new String[] { "a.txt", "Sub/b.html", "skip/c.txt", "d.log", "docs2/old/o.txt", "docs2/e.txt" }) {
			write(name, "apple " + name);
		}
		write("bad.pdf", "no pdf");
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
		pdf.save(new File(docs, "p.pdf").getPath());
		final XWPFDocument word = new XWPFDocument();
		word.createParagraph().createRun().setText("apple word");
		word.write(new FileOutputStream(new File(docs, "w.docx")));
		try (ServerSocket free = new ServerSocket(0)) {
			FileUtils.writeStringToFile(new File("config.xml"), "<config><IndexDir>" + new File("index").getAbsolutePath()
					+ "</IndexDir><lang>2</lang><port>" + free.getLocalPort() + "</port><maxline>200</maxline><c>none</c>"
					+ "<Progress>0</Progress><TrayProgram>1</TrayProgram><ResidentMode>0</ResidentMode><IndexCreateInterval>36000"
					+ "</IndexCreateInterval><ExcludedFileType>*.log</ExcludedFileType><DebugMode>1</DebugMode><SearchFolder Indexname="
					+ "\"Docs\" Include=\"" + docs + "\" Exclude=\"" + docs + "/skip\" CurrentIndex=\"1\"/></config>", "UTF-8");
		}
		final Thread program = new Thread(() -> MainUI.main(new String[0]), "program");
		program.setDaemon(true); // its exit would end the JVM
		program.start();
		press(await("licence", () -> Arrays.stream(MainUI.display.getShells()).flatMap(s -> GuiDriver.all(s, Button.class)
				.stream()).filter(b -> b.getText().startsWith(en.getProperty("Trial1"))).findFirst().orElse(null)));
		await("first build", () -> MainUI.searchThread != null && !MainUI.searchThread.isAlive());
	}

	/** Writes a file under docs, or under docs2 for a name starting "docs2/". */
	static void write(final String name, final String text) throws Exception {
		FileUtils.writeStringToFile(name.startsWith("docs2/") ? new File(docs2, name.substring(6)) : new File(docs, name), text, "UTF-8");
	}

	static String en(final String key) {
		return en.getProperty(key);
	}

	/** Runs code on the UI thread and returns its value (asyncExec: a syncExec would wait for a native dialog to close). */
	static <T> T ui(final Supplier<T> code) {
		final CompletableFuture<T> result = new CompletableFuture<T>();
		ui(() -> {
			try {
				result.complete(code.get());
			} catch (final Throwable e) {
				result.completeExceptionally(e);
			}
		});
		return result.join();
	}

	static void ui(final Runnable code) {
		MainUI.display.asyncExec(code);
	}

	/** Waits (up to 40 s) until probe, run on the UI thread, gives a value other than null and false. */
	static <T> T await(final String what, final Supplier<T> probe) throws InterruptedException {
		for (int i = 0; i < 800; i++, Thread.sleep(50)) {
			final T value = MainUI.display == null ? null : ui(probe);
			if (value != null && !Boolean.FALSE.equals(value)) {
				return value;
			}
		}
		throw new AssertionError("timed out waiting for " + what);
	}

	static void press(final Widget widget) {
		ui(() -> widget.notifyListeners(SWT.Selection, new Event()));
	}

	/** Builds the main window's menu with its button, as a click does, and presses the item of that key. */
	static void menu(final String key) {
		ui(() -> {
			GuiDriver.button((Composite) MainUI.listSplitter.getChildren()[0], en("Menu")).notifyListeners(SWT.Selection, new Event());
			MainUI.contextMenu.setVisible(false);
			Arrays.stream(MainUI.contextMenu.getItems()).filter(i -> en(key).equals(i.getText())).findFirst().get()
					.notifyListeners(SWT.Selection, new Event());
		});
	}

	/** Presses the result list's context-menu item of that key. */
	static void resultMenu(final String key) {
		ui(() -> Arrays.stream(MainUI.resultTable.getTable().getMenu().getItems()).filter(i -> en(key).equals(i.getText()))
				.findFirst().get().notifyListeners(SWT.Selection, new Event()));
	}

	/** Closes the open native message box and returns its text. */
	static String message() throws Exception {
		final MessageBox box = await("message", () -> (MessageBox) MainUI.display.getData("org.eclipse.swt.internal.gtk.getModalDialog"));
		final Field handle = MessageBox.class.getDeclaredField("handle");
		handle.setAccessible(true);
		final long gtk = handle.getLong(box);
		ui(() -> GTK3.gtk_widget_hide(gtk));
		await("message closed", () -> MainUI.display.getData("org.eclipse.swt.internal.gtk.getModalDialog") == null);
		return box.getMessage();
	}

	static Shell shell(final String title) throws InterruptedException {
		return await(title, () -> Arrays.stream(MainUI.display.getShells()).filter(s -> s.isVisible() && s.getText().endsWith(title))
				.findFirst().orElse(null));
	}

	/** Opens the index options from the menu. */
	static IndexOptionDialog options() throws Exception {
		menu("othermenu_option");
		final Shell shell = shell(en("Option"));
		final Button ok = ui(() -> GuiDriver.button(shell, "OK"));
		final Object listener = ui(() -> ((TypedListener) ok.getListeners(SWT.Selection)[0]).getEventListener());
		final Field owner = listener.getClass().getDeclaredField("owner");
		owner.setAccessible(true);
		return (IndexOptionDialog) owner.get(listener);
	}

	static ToolItem item(final ToolBar tools, final int i) {
		return ui(() -> tools.getItem(i));
	}

	static void close(final Shell shell, final String button) throws InterruptedException {
		press(ui(() -> GuiDriver.button(shell, button)));
		await("closed", () -> shell.isDisposed());
	}

	/** @return the files of the rule's index (path under its folder) with their number of documents */
	static Map<String, Integer> indexed(final String rule) throws Exception {
		final Map<String, Integer> files = new TreeMap<String, Integer>();
		final IndexReader reader = IndexReader.open(FSDirectory.open(new File(MainUI.config.getLatestIndexPath(rule))));
		for (int i = 0; i < reader.maxDoc(); i++) {
			if (!reader.isDeleted(i)) {
				files.merge(reader.document(i).get("fileno").substring(docs.getParent().length() + 1), 1, Integer::sum);
			}
		}
		reader.close();
		return files;
	}

	static Map<String, Integer> expected(final String... names) {
		final Map<String, Integer> files = new TreeMap<String, Integer>();
		for (final String name : names) {
			files.put(name, 1);
		}
		return files;
	}

	/** Starts a search as the search button does; waits for its end unless a question comes first. */
	static void search(final boolean wait) throws InterruptedException {
		final SearchThread before = MainUI.searchThread;
		ui(() -> {
			MainUI.searchInput.setText("apple");
			MainUI.startSearch();
		});
		if (wait) {
			await("search", () -> MainUI.searchThread != before && !MainUI.searchThread.isAlive());
		}
	}

	/** Job 1: both tabs show the saved values; Cancel keeps them; OK saves and applies every value. */
	@Test
	public void job01Options() throws Exception {
		final IndexOptionDialog shown = options();
		assertEquals(Arrays.asList(new File("index").getAbsolutePath(), "*.log", "Docs", true, false),
				ui(() -> Arrays.asList(shown.indexPathText.getText(), shown.excludedExtensionsText.getText(),
						shown.folderCombo.getText(), shown.indexPathText.isVisible(), shown.intervalSpinner.isVisible())));
		ui(() -> {
			shown.tabFolder.setSelection(1);
			shown.tabFolder.notifyListeners(SWT.Selection, new Event());
			shown.includeFileText.setText("*.zzz");
		});
		assertEquals(Arrays.asList(false, true, true, true, 36000), ui(() -> Arrays.asList(shown.indexPathText.isVisible(),
				shown.intervalSpinner.isVisible(), shown.dynamicIndexButton.getSelection(), shown.intervalButton.getSelection(),
				shown.intervalSpinner.getSelection())));
		close(shown.shell, en("Cancel"));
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
		assertEquals(Arrays.asList("*.txt;*.html;*.pdf;*.docx", "*.log;*.tmp", "1", 7, "3", 2, "1", "0", 2, 600, true),
				Arrays.asList(saved.getFileObject(), saved.getExcludedFileType(), saved.getListOrder(),
						saved.getAbstractDisplayLines(), saved.getMainScreenHotkey(), saved.getKeyboardMonitorEnable(),
						saved.getFixedKeyword(), saved.getTrayProgram(), saved.getResidentMode(), saved.getIndexCreateInterval(),
						saved.isAutoShutdown()));
		assertEquals(Arrays.asList(1, 2, 3), Arrays.asList(Utils.sortOrder, Utils.mode, Utils.hotkeyIndex));
		assertEquals(en("IconMsgEndUnMonitor"), ui(() -> MainUI.statusLabel.getText()));
		await("monitor stopped", () -> !Utils.isThreadRunning(Utils.monitorThreadName));

		final IndexOptionDialog back = options();
		ui(() -> {
			back.dynamicIndexButton.setSelection(true);
			back.notDynamicIndexButton.setSelection(false);
			back.manualButton.setSelection(false);
			back.intervalButton.setSelection(true);
		});
		close(back.shell, "OK");
		assertEquals(en("IconMsgEndMonitor"), ui(() -> MainUI.statusLabel.getText()));
		await("monitor started", () -> Utils.isThreadRunning(Utils.monitorThreadName));
	}

	/** Job 1: OK refuses an index folder inside a search folder, none, and no search folder. */
	@Test
	public void job01bOptionsRefuseWrongFolders() throws Exception {
		final IndexOptionDialog o = options();
		ui(() -> o.indexPathText.setText(docs + "/index"));
		press(ui(() -> GuiDriver.button(o.shell, "OK")));
		assertEquals(en("MustnotSubFolder"), message());
		ui(() -> o.indexPathText.setText("none"));
		press(ui(() -> GuiDriver.button(o.shell, "OK")));
		assertEquals(en("NeedIndexDataFolder"), message());
		ui(() -> {
			o.indexPathText.setText(new File("index2").getAbsolutePath());
			o.folderCombo.setText("");
		});
		press(ui(() -> GuiDriver.button(o.shell, "OK")));
		assertEquals(en("NeedSearchDataFolder"), message());
		close(o.shell, en("Cancel"));
		assertEquals(new File("index").getAbsolutePath(), new XmlConfig("config.xml").getIndexDir());
	}

	/** Job 2: the rule tabs with their folder trees; add, delete, reset, typed paths and checks; OK saves, Cancel keeps. */
	@Test
	public void job02SearchFolders() throws Exception {
		IndexOptionDialog o = options();
		press(ui(() -> GuiDriver.button(o.folderCombo.getParent(), en("Folder"))));
		Shell shell = shell(en("SearchPathDlg"));
		final CTabFolder tabs = ui(() -> GuiDriver.all((Composite) shell.getChildren()[0], CTabFolder.class).get(0));
		final IndexPanel docsPanel = ui(() -> (IndexPanel) tabs.getItem(0).getData());
		assertEquals(Arrays.asList(1, "Docs", docs.getPath(), docs + "/skip", true), ui(() -> Arrays.asList(tabs.getItemCount(),
				tabs.getItem(0).getText(), docsPanel.checkedPathsText.getText(), docsPanel.uncheckedPathsText.getText(),
				docsPanel.folderTree.getChecked(docs))));
		final ToolBar tools = ui(() -> (ToolBar) tabs.getTopRight());
		press(item(tools, 0));
		press(item(tools, 0));
		assertEquals(Arrays.asList(en("NewItem"), en("NewItem") + "_Data"), ui(() -> Arrays.asList(tabs.getItem(1).getText(),
				tabs.getItem(2).getText())));
		press(item(tools, 1));
		ui(() -> tabs.setSelection(1));
		press(item(tools, 2));
		press(ui(() -> GuiDriver.button((Composite) shell.getChildren()[0], "OK")));
		assertEquals(en("NoIncludeFolder"), message());
		assertEquals(1, MainUI.searchFolders.size());

		final IndexPanel panel = ui(() -> (IndexPanel) tabs.getItem(1).getData());
		for (final String path : new String[] { docs + "/a.txt", docs2.getPath() }) {
			ui(() -> {
				panel.checkedPathsText.setText(path);
				final Event enter = new Event();
				enter.keyCode = SWT.CR;
				panel.checkedPathsText.notifyListeners(SWT.KeyUp, enter);
			});
		}
		assertEquals(en("FolderNotExist") + " " + docs + "/a.txt", message());
		ui(() -> {
			final Event event = new Event();
			event.item = (TreeItem) panel.folderTree.testFindItem(docs2);
			panel.folderTree.getTree().notifyListeners(SWT.Expand, event);
			event.item = (TreeItem) panel.folderTree.testFindItem(new File(docs2, "old"));
			((TreeItem) event.item).setChecked(false);
			event.detail = SWT.CHECK;
			panel.folderTree.getTree().notifyListeners(SWT.Selection, event);
			panel.nameText.setText("Extra");
			event.keyCode = SWT.CR;
			panel.nameText.notifyListeners(SWT.KeyUp, event);
		});
		assertEquals(Arrays.asList("Extra", docs2.getPath(), docs2 + "/old"), ui(() -> Arrays.asList(tabs.getItem(1).getText(),
				panel.checkedPathsText.getText(), panel.uncheckedPathsText.getText())));
		close(shell, "OK");
		assertEquals(Arrays.asList("Docs", "Extra"), ui(() -> Arrays.asList(o.folderCombo.getItems())));
		close(o.shell, "OK");
		final RuleTable saved = new RuleTable();
		new XmlConfig("config.xml").loadSearchFolders(saved);
		assertEquals(Arrays.asList(2, docs2.getPath(), docs2 + "/old"), Arrays.asList(saved.size(), saved.getIncludePattern(1),
				saved.getExcludePattern(1)));

		final IndexOptionDialog again = options();
		press(ui(() -> GuiDriver.button(again.folderCombo.getParent(), en("Folder"))));
		final Shell second = shell(en("SearchPathDlg"));
		final ToolBar tools2 = ui(() -> (ToolBar) GuiDriver.all((Composite) second.getChildren()[0], CTabFolder.class).get(0)
				.getTopRight());
		press(item(tools2, 1));
		press(item(tools2, 1));
		assertEquals(en("LastTabDeleteNot"), message());
		close(second, en("Cancel"));
		close(again.shell, en("Cancel"));
		assertEquals(2, MainUI.searchFolders.size());
	}

	/** Job 3: the first build and Recreate from the menu and the tray index every rule's allowed files, with progress. */
	@Test
	public void job03BuildAndRecreate() throws Exception {
		assertTrue(FileUtils.readFileToString(new File("unhandledFile.log"), "UTF-8").contains("bad.pdf"));
		final SearchThread first = MainUI.searchThread;
		menu("TrayRecreateIndex");
		final StringBuilder seen = new StringBuilder();
		do {
			seen.append(ui(() -> MainUI.statusLabel.getText())).append('\n');
		} while (MainUI.searchThread == first || MainUI.searchThread.isAlive());
		seen.append(ui(() -> MainUI.statusLabel.getText())).append('\n');
		assertTrue(seen.toString(), seen.toString().matches("(?s).*\\d+%" + en("IconProgress") + " .*" + en("IndexCreating")
				+ ".*" + en("DirIndexCreated") + "\n"));
		assertEquals("100", new XmlConfig("config.xml").getProgress());
		assertEquals(expected("docs/Sub/b.html", "docs/a.txt", "docs/p.pdf", "docs/slow.txt", "docs/w.docx"), indexed("Docs"));
		final SearchThread second = MainUI.searchThread;
		ui(() -> new TrayMenuItemListener(TrayManager.trayRecreateIndexKey).handleEvent(null));
		await("tray recreate", () -> MainUI.searchThread != second && !MainUI.searchThread.isAlive());
		assertEquals(expected("docs2/e.txt"), indexed("Extra"));
		search(true);
		assertEquals(5, (int) ui(() -> MainUI.resultTable.getTable().getItemCount()));
	}
}
