package ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.apache.commons.io.FileUtils;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.edit.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.graphics.*;
import org.eclipse.swt.internal.gtk.OS;
import org.eclipse.swt.widgets.*;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The search jobs as a user runs them, then the rules they rest on. The program
 * starts from its main in a run folder whose two rules name folders of files
 * written here (text, HTML, PDF, XML; English, Japanese), takes the trial and
 * builds its index; it is never closed (its exit ends the JVM).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SearchJobsTest {
	/** The program's display. */
	private static Display display;

	/** The English rule's folder. */
	private static File en;

	/** Writes documents and run folder (tests before may have left theirs), starts the program, takes the trial, awaits the index. */
	@BeforeClass
	public static void start() throws Exception {
		// Whatever the program keeps in the user's home goes to the run folder, not the real home.
		System.setProperty("user.home", new File("home").getAbsolutePath());
		// An index or log left by an earlier class would change the listed results and the log()
		// checks.
		for (final String left : new String[] { "docs", "index", "searchplusplus.log" }) {
			FileUtils.deleteQuietly(new File(left));
		}
		RunFolder.fresh();
		// Canonical, so it matches the paths the program lists and logs (see the "cannot open:"
		// check in job9).
		en = new File("docs/en").getCanonicalFile();
		final PDDocument pdf = new PDDocument();
		final PDPage page = new PDPage();
		pdf.addPage(page);
		final PDPageContentStream content = new PDPageContentStream(pdf, page);
		content.beginText();
		content.setFont(PDType1Font.HELVETICA, 12);
		content.drawString("apple harvest");
		content.endText();
		content.close();
		// The folder must exist before pdf.save; the other files come through writeStringToFile,
		// which creates parents.
		en.mkdirs();
		pdf.save(new File(en, "manual.pdf").getPath());
		// These years give the date order the tests rely on: old 2001, fruit 2010, page 2015,
		// manual 2020, data 2022.
		doc("manual.pdf", null, 2020);
		doc("old.txt", "apple notes", 2001);
		doc("fruit.txt", "apple banana\n\ncherry pie\nthe apple pie recipe\nlast line", 2010);
		doc("page.html", "<html><body><p>apple orange</p></body></html>", 2015);
		doc("data.xml", "<doc>apple data</doc>", 2022);
		// This is the Japanese rule's folder. "京都" occurs inside "東京都" and on its own line.
		FileUtils.writeStringToFile(new File("docs/ja/tokyo.txt"), "東京都に住んでいます。\n京都の桜\n", "UTF-8");
		// Query history of a previous run, separated by ';'. job2 expects "apricot" in the
		// drop-down for "ap".
		FileUtils.writeStringToFile(new File(".Keys"), "older query;apricot", "UTF-8");
		// The port is free at this moment and is closed before the program binds it as its
		// single-instance port.
		try (ServerSocket free = new ServerSocket(0)) {
			// lang 2 is English. DebugMode 1 makes searchplusplus.log, which log() reads. The
			// English rule is the current one.
			FileUtils.writeStringToFile(new File("config.xml"), "<config><IndexDir>" + new File("index").getAbsolutePath()
					+ "</IndexDir><lang>2</lang><port>" + free.getLocalPort() + "</port><maxline>200</maxline><c>none</c>"
					+ "<Progress>0</Progress><TrayProgram>1</TrayProgram><ExcludedFileType/><DebugMode>1</DebugMode>"
					+ "<SearchFolder Indexname=\"English\" Include=\"" + en + "\" CurrentIndex=\"1\"/><SearchFolder Indexname="
					+ "\"Japanese\" Include=\"" + en.getParent() + "/ja\"/></config>", "UTF-8");
		}
		// Daemon, so the JVM can end while the program, which is never closed, still runs.
		final Thread main = new Thread(() -> MainUI.main(new String[0]), "ProgramMain");
		main.setDaemon(true);
		main.start();
		// Waits for both the display on the program's thread and the main shell. It fails early if
		// main has returned.
		while ((display = Display.findDisplay(main)) == null || MainUI.mainShell == null) {
			assertTrue("the program ended", main.isAlive());
			Thread.sleep(50);
		}
		final Button trial = await("licence", () -> {
			for (final Shell shell : display.getShells()) {
				if (find(shell, "Trial1") != null) {
					return find(shell, "Trial1");
				}
			}
			return null;
		});
		get(() -> click(trial));
		// The first build is over only when the window is shown, the search thread has ended and
		// searchStopped is set.
		await("first index", () -> MainUI.mainShell.isVisible() && !MainUI.searchThread.isAlive() && MainUI.searchStopped);
	}

	/** Enter runs the query; meanwhile the button is Stop and stops it; rows, count and terms arrive. */
	@Test
	public void job1Search() throws Exception {
		// All in one UI task. listing() lets the first row arrive, so the caption is read while
		// the search runs. The click then stops it before more rows come, hence fewer than 5.
		assertEquals("Stop", get(() -> {
			MainUI.searchInput.setText("apple");
			fire(MainUI.searchInput, SWT.KeyDown, 13, 0);
			final String caption = listing() ? MainUI.searchButton.getText() : null;
			click(MainUI.searchButton);
			return caption;
		}));
		assertTrue(search(null).size() < 5);
		assertEquals(5, search("apple").size());
		assertEquals("5" + MainUI.msg("StatusTip1"), get(() -> MainUI.statusLabel.getText()));
		// Highlights use index terms: "appl" for "apple".
		assertEquals("appl", MainUI.mainInstance.highlightTerms);
	}

	/** Queries are kept with the last run's; the drop-down lists them by prefix; keys act on it. */
	@Test
	public void job2History() throws Exception {
		final HistoryText box = MainUI.searchInput;
		// "apple" (this run) comes before "apricot" (.Keys), newest first. Arrows wrap at both
		// ends: down, down, down, up gives 0, 1, 0, 1. Enter then runs row 1.
		assertEquals("[apple, apricot] true0101", get(() -> {
			box.setText("ap");
			final List<String> items = new ArrayList<String>();
			for (final TableItem item : box.table.getItems()) {
				items.add(item.getText());
			}
			String moves = items + " " + box.table.getShell().isVisible();
			for (final int code : new int[] { SWT.ARROW_DOWN, SWT.ARROW_DOWN, SWT.ARROW_DOWN, SWT.ARROW_UP }) {
				fire(box, SWT.KeyDown, code, 0);
				moves += box.table.getSelectionIndex();
			}
			fire(box, SWT.KeyDown, 13, 0);
			return moves;
		}));
		// "apricot" is in no document.
		assertEquals(Arrays.asList(), search(null));
		assertEquals("apricot", MainUI.mainInstance.searchText);
		assertFalse(get(() -> box.table.getShell().isVisible()));
		// "o" matches "older query", so the drop-down shows; Escape (27) hides it. fire returns
		// true so it can be chained.
		assertTrue(get(() -> {
			box.setText("o");
			return box.table.getShell().isVisible() && fire(box, SWT.KeyDown, 27, 0);
		}));
		assertFalse(get(() -> box.table.getShell().isVisible()));
	}

	/** The combo chooses the rule the next search reads; its tooltip lists the rule's folders. */
	@Test
	public void job3IndexCombo() throws Exception {
		// Rule 1 is the Japanese one. "京都" is found only there.
		rule(1);
		assertTrue(get(() -> MainUI.searchFolderCombo.getToolTipText().endsWith("docs/ja")));
		assertEquals(Arrays.asList("tokyo.txt"), search("京都"));
		rule(0);
		assertEquals(Arrays.asList(), search("京都"));
	}

	/** OK applies the filter dialog to the list; Reset restores the defaults; Cancel changes nothing. */
	@Test
	public void job4Filter() throws Exception {
		search("apple");
		filter(dialog -> check(dialog, "FileTypeFilter", "*.pdf"), "OK");
		assertEquals(Arrays.asList("manual.pdf"), search(null));
		// Reset followed by Cancel must leave the *.pdf filter in force for the next search.
		filter(dialog -> click(find(dialog, "Reset")), "Cancel");
		assertEquals(Arrays.asList("manual.pdf"), search("apple"));
		filter(dialog -> click(find(dialog, "Reset")), "OK");
		assertEquals(5, search(null).size());
	}

	/** Results come in the ListOrder date order; the sort actions reorder the listed rows. */
	@Test
	public void job5Order() throws Exception {
		// This is the date order of the doc() years. ListOrder applies to the next search, so
		// sort(null) runs "apple" again.
		final String newest = "[data, manual, page, fruit, old]", oldest = "[old, fruit, page, manual, data]";
		assertEquals(newest, sort(null));
		MainUI.config.setListOrder(1);
		assertEquals(oldest, sort(null));
		MainUI.config.setListOrder(0);
		// The sort actions reorder the rows already listed; sort() only awaits them and strips the
		// extensions.
		assertEquals("[data, fruit, manual, old, page]", sort("SortbyNameAscending"));
		assertEquals("[page, old, manual, fruit, data]", sort("SortbyNameDescending"));
		assertEquals("[manual, fruit, page, data, old]", sort("SortbySizeDescending"));
		assertEquals("[old, data, page, fruit, manual]", sort("SortbySizeAscending"));
		assertEquals(oldest, sort("SortbyTimeAscending"));
		assertEquals(newest, sort("SortbyTimeDescending"));
	}

	/** Rows show their type's badge (the PDF abstract keeps its marker); selected rows are counted. */
	@Test
	public void job6Rows() throws Exception {
		search("apple");
		final String log = log();
		// A screenshot of the table, read at one pixel in each of the first three rows (data.xml,
		// manual.pdf, page.html in date order). A colour counts as red or blue only by a margin
		// over 40.
		assertEquals("grey red blue ", get(() -> {
			final Table table = MainUI.resultTable.getTable();
			final Image shot = new Image(display, table.getSize().x, table.getSize().y);
			final GC gc = new GC(table);
			gc.copyArea(shot, 0, 0);
			gc.dispose();
			final ImageData data = shot.getImageData();
			shot.dispose();
			String colours = "";
			for (int i = 0; i < 3; i++) {
				final Rectangle cell = table.getItem(i).getBounds(0);
				// getRGB through the palette works for direct and indexed image data alike.
				final RGB c = data.palette.getRGB(data.getPixel(cell.x + 4, cell.y + 15));
				colours += c.red > c.blue + 40 ? "red " : c.blue > c.red + 40 ? "blue " : "grey ";
			}
			return colours;
		}));
		// Painting the rows must add nothing to the log.
		assertEquals(log, log());
		assertTrue(get(() -> MainUI.resultTable.getTable().getItemHeight()) >= MainUI.config.getTableHeight());
		// Row 1 is manual.pdf; its abstract starts with the page marker text.
		assertTrue(get(() -> MainUI.resultTable.getAllItems()[1].getText(1)).startsWith("PageInfoExtracted"));
		assertEquals("2" + MainUI.msg("fileselected"), get(() -> {
			// setSelection sends no event; the click makes the status count the two rows.
			MainUI.resultTable.getTable().setSelection(new int[] { 0, 2 });
			click(MainUI.resultTable.getTable());
			return MainUI.statusLabel.getText();
		}));
	}

	/** A row, also while rows come, shows its hits highlighted; three views; next/previous wrap. */
	@Test
	public void job7Preview() throws Exception {
		// The row is selected while the search still runs. listing() ensures a row exists, and the
		// result true shows the thread was alive.
		assertTrue(get(() -> {
			MainUI.searchInput.setText("apple");
			MainUI.startSearch();
			MainUI.resultTable.getTable().setSelection(listing() ? 0 : -1);
			click(MainUI.resultTable.getTable());
			return MainUI.searchThread.isAlive();
		}));
		// Row 0 is data.xml, the newest.
		await("preview", () -> text().endsWith(":   apple data\n"));
		select("fruit.txt");
		assertEquals("   1:  apple banana\n   3:  the apple pie recipe\n", text());
		assertEquals("[apple, apple]", highlights());
		fullText();
		await("full text", () -> "apple banana\ncherry pie\nthe apple pie recipe\nlast line\n".equals(text()));
		get(() -> click(MainUI.lineNumberButton));
		await("numbers", () -> "1:  apple banana\n2:  cherry pie\n3:  the apple pie recipe\n4:  last line\n".equals(text()));
		// With zero context lines, each hit line stands alone between separator lines.
		MainUI.config.setAbstractDisplayLines(0);
		get(() -> click(MainUI.contextLinesButton));
		final String line = MainUI.getMessage("AbstractLine") + "\n";
		await("context", () -> (line + "1:  apple banana\n" + line + "3:  the apple pie recipe\n" + line).equals(text()));
		assertEquals("[apple, apple]", highlights());
		// Next from the last hit wraps to the first with the EndofFile box. Previous from the
		// first wraps to the last with the StartofFile box.
		final int first = text().indexOf("apple"), second = text().lastIndexOf("apple");
		assertEquals(first, step(MainUI.nextMatchButton, null));
		assertEquals(second, step(MainUI.nextMatchButton, null));
		assertEquals(first, step(MainUI.nextMatchButton, "EndofFile"));
		assertEquals(second, step(MainUI.previousMatchButton, "StartofFile"));
	}

	/** Preview menu: enabling, select all, Ctrl+A, copy, selection to search box, PDF page to viewer. */
	@Test
	public void job8PreviewMenu() throws Exception {
		search("apple");
		select("fruit.txt");
		final Menu menu = get(() -> MainUI.contentViewer.getMenu());
		// Items 4 and 7 need a selection in the preview.
		assertEquals("111000", enabled(menu));
		get(() -> fire(MainUI.contentViewer, SWT.KeyDown, 'a', SWT.CTRL));
		assertEquals(text().length(), (int) get(() -> MainUI.contentViewer.getSelectionCount()));
		assertEquals("111101", enabled(menu));
		get(() -> {
			// The selection is cleared first, so the clipboard holding the whole text proves item
			// 3 selected all and item 4 copied.
			MainUI.contentViewer.setSelection(0, 0);
			click(menu.getItem(3));
			click(menu.getItem(4));
		});
		assertEquals(text(), get(() -> new Clipboard(display).getContents(TextTransfer.getInstance())));
		assertEquals("banana", get(() -> {
			final int at = MainUI.contentViewer.getText().indexOf("banana");
			MainUI.contentViewer.setSelection(at, at + 6);
			click(menu.getItem(7));
			return MainUI.searchInput.getText();
		}));
		assertEquals("[fruit.txt]", search(null).toString());
		search("apple");
		select("manual.pdf");
		fullText();
		await("pdf text", () -> text().startsWith("apple harvest\n<<--Page 1-->>"));
		get(() -> {
			// After a right press in a PDF's full text with no selection, item 6 is on and items 4
			// and 7 are off.
			final Event right = new Event();
			right.button = 3;
			MainUI.contentViewer.notifyListeners(SWT.MouseDown, right);
		});
		assertEquals("111010", enabled(menu));
		get(() -> click(menu.getItem(6)));
		// The viewer cannot be started here; its failed start in the log shows that item 6 acted.
		assertTrue(log().contains("Cannot run program \"AcroRd32.exe\""));
	}

	/** A double-click hands the cell's file (or folder) to the Notifier; select all and clear work. */
	@Test
	public void job9DoubleClickAndSelection() throws Exception {
		// In date order row 3 is fruit.txt. Columns 0 and 1 hand over the file, column 2 its
		// folder.
		search("apple");
		for (int column = 0; column < 3; column++) {
			final int c = column;
			get(() -> {
				final Rectangle cell = MainUI.resultTable.getAllItems()[3].getBounds(c);
				final Event click = new Event();
				click.x = cell.x + 2;
				click.y = cell.y + cell.height + 10; // below the cell's first text line, in the row's path line
				MainUI.resultTable.getTable().notifyListeners(SWT.MouseDoubleClick, click);
			});
			assertTrue(log().contains("cannot open:" + (c < 2 ? new File(en, "fruit.txt") : en) + "\n"));
		}
		final Menu menu = get(() -> MainUI.resultTable.getTable().getMenu());
		get(() -> click(item(menu, "SelectAll")));
		assertEquals("5" + MainUI.msg("fileselected"), get(() -> MainUI.statusLabel.getText()));
		select("fruit.txt");
		get(() -> click(item(menu, "menu_ClearSelection")));
		// Clearing the selection also blanks the preview, so the result is "0" followed by empty
		// text.
		assertEquals("0", get(() -> MainUI.resultTable.getSelectedItems().length + text()));
		assertEquals("5" + MainUI.msg("fileselected"), get(() -> fire(MainUI.resultTable.getTable(), SWT.KeyDown, 'a',
				SWT.CTRL) ? MainUI.statusLabel.getText() : null));
	}

	/** Query forms find what they should, with their highlights; errors and an empty box list nothing. */
	@Test
	public void ruleQueries() throws Exception {
		assertEquals(Arrays.asList("fruit.txt"), search("apple AND banana"));
		assertEquals(Arrays.asList("page.html", "fruit.txt"), search("banana OR orange"));
		// Four of the five "apple" documents lack "banana".
		assertEquals(4, search("apple NOT banana").size());
		// Operators are upper case; terms match in any case. Highlight terms are joined by '|'.
		assertEquals(Arrays.asList("page.html"), search("ORANGE AND (apple)"));
		assertEquals("orang|appl", MainUI.mainInstance.highlightTerms);
		assertEquals(Arrays.asList("fruit.txt"), search("\"apple pie\""));
		// NEAR/0 allows no word between the two; NEAR/1 matches "apple pie recipe", and that whole
		// span is highlighted.
		assertEquals(Arrays.asList(), search("apple NEAR/0 recipe"));
		assertEquals(Arrays.asList("fruit.txt"), search("apple NEAR/1 recipe"));
		assertEquals(Utils.RANGE_SEARCH_MARKER + "|apple|recipe", MainUI.mainInstance.highlightTerms);
		select("fruit.txt");
		assertEquals("[apple pie recipe]", highlights());
		assertEquals(Arrays.asList(), search("apple AND"));
		// With an index entry moved away the search fails and lists nothing. It must be moved
		// back, or every later test fails.
		final File index = new File("index").listFiles()[0], away = new File("away");
		assertTrue(index.renameTo(away));
		assertEquals(Arrays.asList(), search("apple"));
		assertEquals("0" + MainUI.msg("StatusTip1"), get(() -> MainUI.statusLabel.getText()));
		assertTrue(away.renameTo(index));
		// An empty box starts no search: the thread object stays the same.
		final SearchThread last = MainUI.searchThread;
		get(() -> {
			MainUI.searchInput.setText("");
			fire(MainUI.searchInput, SWT.KeyDown, 13, 0);
			click(MainUI.searchButton);
		});
		assertTrue(last == MainUI.searchThread);
		rule(1);
		search("東京都");
		select("tokyo.txt");
		assertEquals("[東京都]", highlights());
		rule(0);
	}

	/** The filter lists checked and typed-in types, and dates within the range, both ends included. */
	@Test
	public void ruleFilter() throws Exception {
		search("apple");
		filter(dialog -> check(dialog, "FileTypeFilter", "*.htm;*.html"), "OK");
		assertEquals(Arrays.asList("page.html"), search(null));
		filter(dialog -> {
			click(find(dialog, "Reset"));
			check(dialog, "FileTypeFilter", "other");
			all(dialog, Text.class).get(0).setText("*.XML");
		}, "OK");
		assertEquals(Arrays.asList("data.xml"), search(null));
		filter(dialog -> {
			click(find(dialog, "Reset"));
			check(dialog, "TimeFilter");
			// SWT months start at 0, so 5 is June. The ends equal the dates of old.txt and
			// page.html, so both ends count.
			all(dialog, DateTime.class).get(0).setDate(2001, 5, 1);
			all(dialog, DateTime.class).get(1).setDate(2015, 5, 1);
		}, "OK");
		assertEquals(Arrays.asList("page.html", "fruit.txt", "old.txt"), search(null));
		filter(dialog -> click(find(dialog, "Reset")), "OK");
		assertEquals(5, search(null).size());
	}

	/** Writes (text not null) an English document dated 1 June of that year. */
	static void doc(final String name, final String text, final int year) throws Exception {
		final File file = new File(en, name);
		if (text != null) {
			FileUtils.writeStringToFile(file, text, "UTF-8");
		}
		// GregorianCalendar months start at 0: 5 is June. With null text, only the date of an
		// existing file is set.
		file.setLastModified(new GregorianCalendar(year, 5, 1).getTimeInMillis());
	}

	/** @return searchplusplus.log (DebugMode is on) */
	static String log() throws Exception {
		return FileUtils.readFileToString(new File("searchplusplus.log"), "SJIS");
	}

	/** On the UI thread: lets the search list one row (it then waits to list the next). */
	static boolean listing() {
		// No timeout: a search that lists no row keeps this loop running. It must run on the UI
		// thread.
		while (MainUI.resultTable.getAllItems().length == 0) {
			display.readAndDispatch();
		}
		return true;
	}

	/** Runs a query by the Search button (null: awaits the running one); returns the listed names. */
	static List<String> search(final String query) throws Exception {
		if (query != null) {
			get(() -> {
				MainUI.searchInput.setText(query);
				click(MainUI.searchButton);
			});
		}
		// The thread ending and the caption returning to "Search" do not come together, so both
		// are awaited.
		await("search end", () -> !MainUI.searchThread.isAlive() && "Search".equals(MainUI.searchButton.getText()));
		return get(() -> {
			final List<String> names = new ArrayList<String>();
			for (final TableItem item : MainUI.resultTable.getAllItems()) {
				names.add(new File(item.getText(0)).getName());
			}
			return names;
		});
	}

	/** Chooses the result menu's item of that key (null: searches apple); returns the listed names. */
	static String sort(final String key) throws Exception {
		if (key != null) {
			get(() -> click(item(MainUI.resultTable.getTable().getMenu(), key)));
		}
		// Strips extensions: "data.xml" becomes "data".
		return search(key == null ? "apple" : null).toString().replaceAll("\\.\\w+", "");
	}

	/** Selects the rule in the index combo. */
	static void rule(final int index) {
		get(() -> {
			// select() sends no event; the click makes the program read the new rule.
			MainUI.searchFolderCombo.select(index);
			click(MainUI.searchFolderCombo);
		});
	}

	/** Opens the filter dialog by its button, sets it up, closes it with the button of that key. */
	static void filter(final Consumer<Shell> setup, final String close) throws Exception {
		final Button open = get(() -> find(MainUI.searchFolderCombo.getParent(), "FilterDlgCaption"));
		// The click runs the dialog's modal loop, so it is posted; syncExec would block until the
		// dialog closed.
		display.asyncExec(() -> click(open));
		final Shell dialog = await("filter dialog", () -> {
			for (final Shell shell : display.getShells()) {
				if (shell.isVisible() && find(shell, "TimeFilter") != null) {
					return shell;
				}
			}
			return null;
		});
		get(() -> {
			setup.accept(dialog);
			// Posted for the same reason, after setup has run in this task.
			display.asyncExec(() -> click(find(dialog, close)));
		});
		await("dialog closed", () -> dialog.isDisposed());
	}

	/** Ticks the check buttons of these keys (or plain texts). */
	static void check(final Shell shell, final String... keys) {
		for (final String key : keys) {
			find(shell, key).setSelection(true);
		}
	}

	/** @return the first button in or below parent whose text starts with that key's text */
	static Button find(final Composite parent, final String key) {
		for (final Button button : all(parent, Button.class)) {
			// Prefix match, because some captions carry more text, such as Trial1 followed by the
			// days left.
			if (button.getText().startsWith(MainUI.getMessage(key))) {
				return button;
			}
		}
		return null;
	}

	/** @return the widgets of that type in the composite and below */
	static <W> List<W> all(final Composite parent, final Class<W> type) {
		final List<W> found = new ArrayList<W>();
		for (final Control child : parent.getChildren()) {
			if (type.isInstance(child)) {
				found.add(type.cast(child));
			}
			if (child instanceof Composite) {
				found.addAll(all((Composite) child, type));
			}
		}
		return found;
	}

	/** @return the menu item whose text is the text of that key */
	static MenuItem item(final Menu menu, final String key) {
		for (final MenuItem item : menu.getItems()) {
			if (item.getText().equals(MainUI.getMessage(key))) {
				return item;
			}
		}
		return null;
	}

	/** @return the enabled states (1/0) of the preview menu's items 0, 1, 3, 4, 6, 7 once shown */
	static String enabled(final Menu menu) {
		return get(() -> {
			// The Show event lets the menu's listener set the enabled states before they are read.
			menu.notifyListeners(SWT.Show, new Event());
			String states = "";
			for (final int i : new int[] { 0, 1, 3, 4, 6, 7 }) {
				states += menu.getItem(i).getEnabled() ? "1" : "0";
			}
			return states;
		});
	}

	/** Selects the row of that file and awaits its preview (the old one is blanked). */
	static void select(final String name) throws Exception {
		final int row = search(null).indexOf(name);
		get(() -> {
			MainUI.resultTable.getTable().setSelection(row);
			click(MainUI.resultTable.getTable());
			// Blanked so the await sees the new preview's highlights, not the old ones. A file
			// without highlights would time out.
			MainUI.contentViewer.setText("");
		});
		await("preview", () -> MainUI.contentViewer.getStyleRanges().length > 0);
	}

	/** Ticks the preview's full-text check. */
	static void fullText() {
		get(() -> {
			MainUI.fullTextCheck.setSelection(true);
			click(MainUI.fullTextCheck);
		});
	}

	/** @return the preview's text */
	static String text() {
		return get(() -> MainUI.contentViewer.getText());
	}

	/** @return the highlighted texts of the preview */
	static String highlights() {
		return get(() -> {
			final List<String> words = new ArrayList<String>();
			for (final StyleRange range : MainUI.contentViewer.getStyleRanges()) {
				if (range.background != null) {
					words.add(MainUI.contentViewer.getTextRange(range.start, range.length));
				}
			}
			return words.toString();
		});
	}

	/** Presses next or previous, answering OK to the box of that key; returns the selection start. */
	static int step(final Button button, final String box) throws Exception {
		final String[] asked = { null };
		get(() -> {
			// Scheduled before the click, because the click blocks inside the box's own loop until
			// it is answered.
			if (box != null) {
				answer(asked);
			}
			click(button);
		});
		assertEquals(box == null ? null : MainUI.getMessage(box), asked[0]);
		return get(() -> MainUI.contentViewer.getSelection().x);
	}

	/** Answers the next message box OK from a timer (it runs its own loop), keeping its message. */
	static void answer(final String[] asked) {
		// Retries every 200 ms until a modal box is up.
		display.timerExec(200, () -> {
			try {
				final Method modal = Display.class.getDeclaredMethod("getModalDialog");
				modal.setAccessible(true);
				final MessageBox box = (MessageBox) modal.invoke(display);
				if (box == null) {
					answer(asked);
					return;
				}
				asked[0] = box.getMessage();
				final Field handle = MessageBox.class.getDeclaredField("handle");
				handle.setAccessible(true);
				// GTK signal names are C strings, hence the closing \0.
				OS.g_signal_emit_by_name(handle.getLong(box), "response\0".getBytes(), (long) SWT.OK);
			} catch (final ReflectiveOperationException e) {
				throw new AssertionError(e);
			}
		});
	}

	/** Presses a widget. */
	static void click(final Widget widget) {
		fire(widget, SWT.Selection, 0, 0);
	}

	/** Sends an event with a key code and state mask; returns true. */
	static boolean fire(final Widget widget, final int type, final int key, final int mask) {
		final Event event = new Event();
		event.keyCode = key;
		event.stateMask = mask;
		widget.notifyListeners(type, event);
		return true;
	}

	/** Runs code on the UI thread and returns its value. */
	static <T> T get(final Supplier<T> code) {
		// A list, because the lambda cannot assign a local; syncExec returns only after it ran.
		final List<T> result = new ArrayList<T>();
		display.syncExec(() -> result.add(code.get()));
		return result.get(0);
	}

	/** Runs code on the UI thread. */
	static void get(final Runnable code) {
		display.syncExec(code);
	}

	/** Waits until the probe, run on the UI thread, gives neither null nor false. */
	static <T> T await(final String what, final Supplier<T> probe) throws InterruptedException {
		// Polls every 50 ms for up to 60 s. Boolean.FALSE counts as not ready.
		final long end = System.currentTimeMillis() + 60000;
		while (System.currentTimeMillis() < end) {
			final T value = get(probe);
			if (value != null && !Boolean.FALSE.equals(value)) {
				return value;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("timed out waiting for " + what);
	}
}
