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
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.internal.gtk.OS;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import app.config.RuleTable;
import app.config.XmlConfig;

/**
 * The search jobs as a user runs them: the program starts from its main in a run
 * folder whose two rules name folders of files written here (text, HTML, PDF,
 * XML; English and Japanese), takes the trial and builds its index; then its
 * widgets are driven. Then the rules the jobs rest on.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SearchJobsTest {
	/** The program's display. */
	private static Display display;

	/** The English rule's folder. */
	private static File en;

	/** Writes documents and run folder, starts the program, takes the trial and waits for the first index. */
	@BeforeClass
	public static void start() throws Exception {
		final XmlConfig config = RunFolder.fresh();
		en = new File("docs/en").getCanonicalFile();
		final File ja = new File("docs/ja").getCanonicalFile();
		doc("old.txt", "apple notes", 2001);
		doc("fruit.txt", "apple banana\n\ncherry pie\nthe apple pie recipe\nlast line", 2010);
		doc("page.html", "<html><body><p>apple orange</p></body></html>", 2015);
		doc("data.xml", "<doc>apple data</doc>", 2022);
		final PDDocument pdf = new PDDocument();
		for (final String text : new String[] { "Introduction", "apple harvest" }) {
			final PDPage page = new PDPage();
			pdf.addPage(page);
			final PDPageContentStream content = new PDPageContentStream(pdf, page);
			content.beginText();
			content.setFont(PDType1Font.HELVETICA, 12);
			content.moveTextPositionByAmount(72, 700);
			content.drawString(text);
			content.endText();
			content.close();
		}
		pdf.save(new File(en, "manual.pdf").getPath());
		pdf.close();
		new File(en, "manual.pdf").setLastModified(new GregorianCalendar(2020, 0, 1).getTimeInMillis());
		FileUtils.writeStringToFile(new File(ja, "tokyo.txt"), "東京都に住んでいます。\n京都の桜\n", "UTF-8");
		FileUtils.writeStringToFile(new File(".Keys"), "older query;apricot", "UTF-8");
		final RuleTable rules = new RuleTable();
		rules.put("English", en.getPath(), "", true);
		rules.put("Japanese", ja.getPath(), "", false);
		config.saveSearchFolders(rules);
		config.setIndexDir(new File("index").getCanonicalPath());
		try (ServerSocket free = new ServerSocket(0)) {
			config.setPort(free.getLocalPort());
		}
		config.save();
		final File xml = new File("config.xml");
		FileUtils.writeStringToFile(xml, FileUtils.readFileToString(xml, "UTF-8")
				.replace("</config>", "<DebugMode>1</DebugMode></config>"), "UTF-8");
		final Thread main = new Thread(() -> MainUI.main(new String[0]), "ProgramMain");
		main.setDaemon(true);
		main.start();
		final long end = System.currentTimeMillis() + 20000;
		while ((display = Display.findDisplay(main)) == null || MainUI.mainShell == null) {
			assertTrue("no display", System.currentTimeMillis() < end);
			Thread.sleep(50);
		}
		final Shell licence = await("licence dialog", () -> shellWith("Trial1"));
		get(() -> button(licence, "Trial1").notifyListeners(SWT.Selection, new Event()));
		await("first index", () -> MainUI.mainShell.isVisible() && !MainUI.searchThread.isAlive() && MainUI.searchStopped);
	}

	/** Enter runs the query; the button stops it meanwhile; the rows, the count and the terms arrive. */
	@Test
	public void job1Search() throws Exception {
		assertEquals("Stop", get(() -> {
			MainUI.searchInput.setText("apple");
			key(MainUI.searchInput, 13);
			return MainUI.searchButton.getText();
		}));
		assertEquals(5, search(null).size());
		assertEquals("5" + MainUI.msg("StatusTip1"), get(() -> MainUI.statusLabel.getText()));
		assertEquals("appl", MainUI.mainInstance.selectJ);
	}

	/** Searches are kept; the drop-down lists the earlier ones (and those of the last run) by prefix; keys act on it. */
	@Test
	public void job2History() throws Exception {
		final Text box = MainUI.searchInput;
		assertEquals(Arrays.asList("apple", "apricot"), get(() -> {
			box.setText("ap");
			final List<String> items = new ArrayList<String>();
			for (final TableItem item : MainUI.searchInput.table.getItems()) {
				items.add(item.getText());
			}
			return items;
		}));
		assertTrue(get(() -> MainUI.searchInput.table.getShell().isVisible()));
		assertEquals(Arrays.asList(0, 1, 0, 1), get(() -> {
			final List<Integer> moves = new ArrayList<Integer>();
			for (final int code : new int[] { SWT.ARROW_DOWN, SWT.ARROW_DOWN, SWT.ARROW_DOWN, SWT.ARROW_UP }) {
				key(box, code);
				moves.add(MainUI.searchInput.table.getSelectionIndex());
			}
			return moves;
		}));
		get(() -> key(box, 13));
		assertEquals(Arrays.asList(), search(null));
		assertEquals("apricot", MainUI.mainInstance.searchText);
		assertFalse(get(() -> MainUI.searchInput.table.getShell().isVisible()));
		get(() -> box.setText("o"));
		assertTrue(get(() -> MainUI.searchInput.table.getShell().isVisible() && key(box, 27)));
		assertFalse(get(() -> MainUI.searchInput.table.getShell().isVisible()));
	}

	/** The combo chooses the rule the next search reads; its tooltip lists the rule's folders. */
	@Test
	public void job3IndexCombo() throws Exception {
		chooseRule(1);
		assertTrue(get(() -> MainUI.searchFolderCombo.getToolTipText().endsWith("docs/ja")));
		assertEquals(Arrays.asList("tokyo.txt"), search("東京"));
		assertEquals(Arrays.asList("tokyo.txt"), search("京都"));
		chooseRule(0);
		assertEquals("English", MainUI.searchFolders.getCurrentName());
		assertEquals(Arrays.asList(), search("東京"));
	}

	/** Selects a rule in the index combo as a user does. */
	static void chooseRule(final int index) {
		get(() -> {
			MainUI.searchFolderCombo.select(index);
			MainUI.searchFolderCombo.notifyListeners(SWT.Selection, new Event());
		});
	}

	/** OK applies the filter dialog to the list; Reset restores the defaults; Cancel changes nothing. */
	@Test
	public void job4Filter() throws Exception {
		search("apple");
		filter(dialog -> check(dialog, "FileTypeFilter", "*.pdf"), "OK");
		assertEquals(Arrays.asList("manual.pdf"), search(null));
		filter(dialog -> press(dialog, "Reset"), "Cancel");
		assertEquals(Arrays.asList("manual.pdf"), search("apple"));
		filter(dialog -> press(dialog, "Reset"), "OK");
		assertEquals(5, search(null).size());
	}

	/** Opens the filter dialog with the main window's Filter button, sets it up and closes it with that button. */
	static void filter(final Consumer<Shell> setup, final String close) throws Exception {
		get(() -> {
			final Button open = find(MainUI.searchFolderCombo.getParent(), "FilterDlgCaption");
			display.asyncExec(() -> open.notifyListeners(SWT.Selection, new Event()));
		});
		final Shell dialog = await("filter dialog", () -> shellWith("TimeFilter"));
		get(() -> {
			setup.accept(dialog);
			display.asyncExec(() -> press(dialog, close));
		});
		await("dialog closed", () -> dialog.isDisposed());
	}

	/** Ticks the check buttons with these texts (message keys or plain) anywhere in the shell. */
	static void check(final Shell shell, final String... texts) {
		for (final String text : texts) {
			find(shell, text).setSelection(true);
		}
	}

	/** Presses the button with that text (message key or plain). */
	static void press(final Shell shell, final String text) {
		find(shell, text).notifyListeners(SWT.Selection, new Event());
	}

	/** @return the button with that text (message key or plain) in the shell or its groups */
	static Button find(final Composite parent, final String text) {
		for (final Button button : all(parent, Button.class)) {
			if (button.getText().equals(MainUI.getMessage(text))) {
				return button;
			}
		}
		return null;
	}

	/** @return the widgets of that type in the composite and its children, in order */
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

	/** Results come in the ListOrder date order; the sort actions reorder the listed rows. */
	@Test
	public void job5Order() throws Exception {
		final List<String> newest = Arrays.asList("data.xml", "manual.pdf", "page.html", "fruit.txt", "old.txt");
		assertEquals(newest, search("apple"));
		MainUI.config.setListOrder(1);
		final List<String> oldest = new ArrayList<String>(newest);
		java.util.Collections.reverse(oldest);
		assertEquals(oldest, search("apple"));
		MainUI.config.setListOrder(0);
		assertEquals(Arrays.asList("data.xml", "fruit.txt", "manual.pdf", "old.txt", "page.html"), sort("SortbyNameAscending"));
		assertEquals(Arrays.asList("page.html", "old.txt", "manual.pdf", "fruit.txt", "data.xml"), sort("SortbyNameDescending"));
		assertEquals(Arrays.asList("manual.pdf", "fruit.txt", "page.html", "data.xml", "old.txt"), sort("SortbySizeDescending"));
		assertEquals(Arrays.asList("old.txt", "data.xml", "page.html", "fruit.txt", "manual.pdf"), sort("SortbySizeAscending"));
		assertEquals(oldest, sort("SortbyTimeAscending"));
		assertEquals(newest, sort("SortbyTimeDescending"));
	}

	/** Each row shows its type badge, abstract and path; selecting rows counts them in the status. */
	@Test
	public void job6Rows() throws Exception {
		search("apple");
		final String log = log();
		final int[][] colours = get(() -> {
			final org.eclipse.swt.widgets.Table table = MainUI.resultTable.getTable();
			final Image shot = new Image(display, table.getSize().x, table.getSize().y);
			final GC gc = new GC(table);
			gc.copyArea(shot, 0, 0);
			gc.dispose();
			final int[][] rgb = new int[3][];
			for (int i = 0; i < 3; i++) {
				final Rectangle cell = table.getItem(i).getBounds(0);
				final org.eclipse.swt.graphics.RGB c = shot.getImageData().palette
						.getRGB(shot.getImageData().getPixel(cell.x + 4, cell.y + 15));
				rgb[i] = new int[] { c.red, c.green, c.blue };
			}
			shot.dispose();
			return rgb;
		});
		assertTrue("grey badge of xml", Math.abs(colours[0][0] - colours[0][2]) < 10);
		assertTrue("red badge of pdf", colours[1][0] > colours[1][1] + 40);
		assertTrue("blue badge of html", colours[2][2] > colours[2][0] + 40);
		assertEquals(log, log());
		assertTrue(get(() -> MainUI.resultTable.getAllItems()[1].getText(1)).startsWith("PageInfoExtracted"));
		assertEquals("2" + MainUI.msg("fileselected"), get(() -> {
			MainUI.resultTable.getTable().setSelection(new int[] { 0, 2 });
			MainUI.resultTable.getTable().notifyListeners(SWT.Selection, new Event());
			return MainUI.statusLabel.getText();
		}));
	}

	/** @return searchplusplus.log (DebugMode is on) */
	static String log() throws Exception {
		return FileUtils.readFileToString(new File("searchplusplus.log"), "SJIS");
	}

	/** A row shows its matching lines highlighted; full text, line numbers and context lines switch views; next/previous wrap. */
	@Test
	public void job7Preview() throws Exception {
		assertTrue("selected while listing", get(() -> {
			MainUI.searchInput.setText("apple");
			MainUI.startSearch();
			while (MainUI.resultTable.getAllItems().length == 0) {
				display.readAndDispatch();
			}
			MainUI.resultTable.getTable().setSelection(0);
			MainUI.resultTable.getTable().notifyListeners(SWT.Selection, new Event());
			return MainUI.searchThread.isAlive();
		}));
		await("preview", () -> text().endsWith(":   apple data\n"));
		search(null);
		select("fruit.txt");
		assertEquals("   1:  apple banana\n   3:  the apple pie recipe\n", text());
		assertEquals(Arrays.asList("apple", "apple"), highlights());
		get(() -> {
			MainUI.lineNumberCheck.setSelection(true);
			MainUI.lineNumberCheck.notifyListeners(SWT.Selection, new Event());
		});
		await("full text", () -> "apple banana\ncherry pie\nthe apple pie recipe\nlast line\n".equals(text()));
		press(MainUI.fileToggleButton);
		await("line numbers", () -> "1:  apple banana\n2:  cherry pie\n3:  the apple pie recipe\n4:  last line\n".equals(text()));
		MainUI.config.setAbstractDisplayLines(0);
		press(MainUI.runButton);
		final String line = MainUI.getMessage("AbstractLine") + "\n";
		await("context", () -> (line + "1:  apple banana\n" + line + "3:  the apple pie recipe\n" + line).equals(text()));
		assertEquals(Arrays.asList("apple", "apple"), highlights());
		final int second = text().lastIndexOf("apple");
		assertEquals(text().indexOf("apple"), step(MainUI.actionButtonA, null));
		assertEquals(second, step(MainUI.actionButtonA, null));
		assertEquals(text().indexOf("apple"), step(MainUI.actionButtonA, "EndofFile"));
		assertEquals(second, step(MainUI.actionButtonB, "StartofFile"));
	}

	/** Selects the listed row of that file as a user does and waits for its preview. */
	static void select(final String name) throws Exception {
		final int row = rows().indexOf(name);
		get(() -> {
			MainUI.resultTable.getTable().setSelection(row);
			MainUI.resultTable.getTable().notifyListeners(SWT.Selection, new Event());
		});
		await("preview", () -> MainUI.contentViewer.getStyleRanges().length > 0);
	}

	/** Presses a button of the main window. */
	static void press(final Button button) {
		get(() -> button.notifyListeners(SWT.Selection, new Event()));
	}

	/** @return the preview's text */
	static String text() {
		return get(() -> MainUI.contentViewer.getText());
	}

	/** @return the highlighted texts of the preview */
	static List<String> highlights() {
		return get(() -> {
			final List<String> words = new ArrayList<String>();
			for (final org.eclipse.swt.custom.StyleRange range : MainUI.contentViewer.getStyleRanges()) {
				if (range.background != null) {
					words.add(MainUI.contentViewer.getTextRange(range.start, range.length));
				}
			}
			return words;
		});
	}

	/**
	 * Presses next or previous match; when a message box with that key's text is expected,
	 * answers it with OK (from a timer, as the native box runs its own loop).
	 *
	 * @return the start of the selection afterwards
	 */
	static int step(final Button button, final String box) throws Exception {
		final String[] asked = { null };
		get(() -> {
			if (box != null) {
				answer(asked);
			}
			button.notifyListeners(SWT.Selection, new Event());
		});
		assertEquals(box == null ? null : MainUI.getMessage(box), asked[0]);
		return get(() -> MainUI.contentViewer.getSelection().x);
	}

	/** Answers the next message box with OK and keeps its message. */
	static void answer(final String[] asked) {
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
				OS.g_signal_emit_by_name(handle.getLong(box), "response\0".getBytes(), (long) SWT.OK);
			} catch (final ReflectiveOperationException e) {
				throw new AssertionError(e);
			}
		});
	}

	/** The preview menu enables by its rules; select all, Ctrl+A, copy, selection to search box, PDF page to viewer. */
	@Test
	public void job8PreviewMenu() throws Exception {
		search("apple");
		select("fruit.txt");
		final Menu menu = get(() -> MainUI.contentViewer.getMenu());
		assertEquals("111000", enabled(menu));
		get(() -> {
			final Event ctrlA = new Event();
			ctrlA.stateMask = SWT.CTRL;
			ctrlA.keyCode = 'a';
			MainUI.contentViewer.notifyListeners(SWT.KeyDown, ctrlA);
		});
		assertEquals(text().length(), (int) get(() -> MainUI.contentViewer.getSelectionCount()));
		assertEquals("111101", enabled(menu));
		get(() -> MainUI.contentViewer.setSelection(0, 0));
		get(() -> menu.getItem(3).notifyListeners(SWT.Selection, new Event()));
		get(() -> menu.getItem(4).notifyListeners(SWT.Selection, new Event()));
		assertEquals(text(), get(() -> new Clipboard(display).getContents(TextTransfer.getInstance())));
		get(() -> {
			final int at = MainUI.contentViewer.getText().indexOf("banana");
			MainUI.contentViewer.setSelection(at, at + 6);
			menu.getItem(7).notifyListeners(SWT.Selection, new Event());
		});
		assertEquals("banana", get(() -> MainUI.searchInput.getText()));
		search("apple");
		select("manual.pdf");
		get(() -> {
			MainUI.lineNumberCheck.setSelection(true);
			MainUI.lineNumberCheck.notifyListeners(SWT.Selection, new Event());
		});
		await("pdf text", () -> text().startsWith("Introduction"));
		get(() -> {
			final Event right = new Event();
			right.button = 3;
			right.y = MainUI.contentViewer.getLinePixel(text().split("\n").length - 3);
			MainUI.contentViewer.notifyListeners(SWT.MouseDown, right);
		});
		assertEquals("111010", enabled(menu));
		get(() -> menu.getItem(6).notifyListeners(SWT.Selection, new Event()));
		assertTrue(log().contains("AcroRd32.exe"));
	}

	/** @return the enabled states of the preview menu's items 0, 1, 3, 4, 6 and 7 after it is shown, as 1 and 0 */
	static String enabled(final Menu menu) {
		return get(() -> {
			menu.notifyListeners(SWT.Show, new Event());
			String states = "";
			for (final int i : new int[] { 0, 1, 3, 4, 6, 7 }) {
				states += menu.getItem(i).getEnabled() ? "1" : "0";
			}
			return states;
		});
	}

	/** A double-click hands the cell's file (or its folder) to the Notifier; select all and clear work. */
	@Test
	public void job9DoubleClickAndSelection() throws Exception {
		search("apple");
		final File fruit = new File(en, "fruit.txt");
		for (int column = 0; column < 3; column++) {
			final int c = column;
			get(() -> {
				final Rectangle cell = MainUI.resultTable.getAllItems()[3].getBounds(c);
				final Event click = new Event();
				click.x = cell.x + 2;
				click.y = cell.y + 2;
				click.button = 1;
				MainUI.resultTable.getTable().notifyListeners(SWT.MouseDoubleClick, click);
			});
			assertTrue(log().contains("cannot open:" + (c < 2 ? fruit : en).getPath() + "\n"));
		}
		final Menu menu = get(() -> MainUI.resultTable.getTable().getMenu());
		get(() -> item(menu, "SelectAll").notifyListeners(SWT.Selection, new Event()));
		assertEquals("5" + MainUI.msg("fileselected"), get(() -> MainUI.statusLabel.getText()));
		select("fruit.txt");
		get(() -> item(menu, "menu_ClearSelection").notifyListeners(SWT.Selection, new Event()));
		assertEquals(0, (int) get(() -> MainUI.resultTable.getSelectedItems().length));
		assertEquals("", text());
		assertEquals("5" + MainUI.msg("fileselected"), get(() -> {
			final Event ctrlA = new Event();
			ctrlA.stateMask = SWT.CTRL;
			ctrlA.keyCode = 'a';
			MainUI.resultTable.getTable().notifyListeners(SWT.KeyDown, ctrlA);
			return MainUI.statusLabel.getText();
		}));
	}

	/** Query forms find what they should and give their highlight terms; errors and an absent index list nothing and say so. */
	@Test
	public void ruleQueries() throws Exception {
		assertEquals(Arrays.asList("fruit.txt"), search("apple AND banana"));
		assertEquals(Arrays.asList("page.html", "fruit.txt"), search("banana OR orange"));
		assertEquals(4, search("apple NOT banana").size());
		assertEquals(Arrays.asList("page.html"), search("ORANGE AND (apple)"));
		assertEquals("orang|appl", MainUI.mainInstance.selectJ);
		assertEquals(Arrays.asList("fruit.txt"), search("\"apple pie\""));
		assertEquals(Arrays.asList(), search("\"pie apple\""));
		assertEquals(Arrays.asList("fruit.txt"), search("apple NEAR/1 recipe"));
		assertEquals(Utils.RANGE_SEARCH_MARKER + "|apple|recipe", MainUI.mainInstance.selectJ);
		assertEquals(Arrays.asList(), search("apple NEAR/0 recipe"));
		assertEquals(Arrays.asList(), search("apple AND"));
		final File index = new File("index").listFiles()[0], away = new File("away");
		assertTrue(index.renameTo(away));
		assertEquals(Arrays.asList(), search("apple"));
		assertEquals("0" + MainUI.msg("StatusTip1"), get(() -> MainUI.statusLabel.getText()));
		assertTrue(away.renameTo(index));
		final SearchThread last = MainUI.searchThread;
		get(() -> {
			MainUI.searchInput.setText("");
			key(MainUI.searchInput, 13);
			MainUI.searchButton.notifyListeners(SWT.Selection, new Event());
		});
		assertTrue(last == MainUI.searchThread);
	}

	/** The preview highlights word stems, a Japanese compound as one range and the span of a proximity query. */
	@Test
	public void ruleHighlights() throws Exception {
		search("ORANGE AND apple");
		select("page.html");
		assertEquals(Arrays.asList("apple", "orange"), highlights());
		search("apple NEAR/1 recipe");
		select("fruit.txt");
		assertEquals(Arrays.asList("apple pie recipe"), highlights());
		chooseRule(1);
		search("東京都");
		select("tokyo.txt");
		assertEquals(Arrays.asList("東京都"), highlights());
		chooseRule(0);
	}

	/** The filter lists checked types (htm and html together, other types typed in) modified within the dates, both ends included. */
	@Test
	public void ruleFilter() throws Exception {
		search("apple");
		filter(dialog -> check(dialog, "FileTypeFilter", "*.htm;*.html"), "OK");
		assertEquals(Arrays.asList("page.html"), search(null));
		filter(dialog -> {
			press(dialog, "Reset");
			check(dialog, "FileTypeFilter", "other");
			all(dialog, Text.class).get(0).setText("*.XML");
		}, "OK");
		assertEquals(Arrays.asList("data.xml"), search(null));
		filter(dialog -> dates(dialog, 2001, 1, 2001, 1), "OK");
		assertEquals(Arrays.asList("old.txt"), search(null));
		filter(dialog -> dates(dialog, 2001, 2, 2015, 1), "OK");
		assertEquals(Arrays.asList("page.html", "fruit.txt"), search(null));
		filter(dialog -> press(dialog, "Reset"), "OK");
		assertEquals(5, search(null).size());
	}

	/** Resets the dialog, ticks the date filter and sets its range from and to these days of June. */
	static void dates(final Shell dialog, final int fromYear, final int fromDay, final int toYear, final int toDay) {
		press(dialog, "Reset");
		check(dialog, "TimeFilter");
		all(dialog, DateTime.class).get(0).setDate(fromYear, 5, fromDay);
		all(dialog, DateTime.class).get(1).setDate(toYear, 5, toDay);
	}

	/** Chooses the result list's menu item with that message key; returns the listed names. */
	static List<String> sort(final String key) {
		get(() -> item(MainUI.resultTable.getTable().getMenu(), key).notifyListeners(SWT.Selection, new Event()));
		return rows();
	}

	/** @return the menu item whose text is the text of that message key */
	static MenuItem item(final Menu menu, final String key) {
		for (final MenuItem item : menu.getItems()) {
			if (item.getText().equals(MainUI.getMessage(key))) {
				return item;
			}
		}
		return null;
	}

	/** Sends a key press to a widget. */
	static boolean key(final Widget widget, final int code) {
		final Event event = new Event();
		event.keyCode = code;
		widget.notifyListeners(SWT.KeyDown, event);
		return true;
	}

	/** Writes a document of the English rule, modified on 1 June of that year. */
	static void doc(final String name, final String text, final int year) throws Exception {
		final File file = new File(en, name);
		FileUtils.writeStringToFile(file, text, "UTF-8");
		file.setLastModified(new GregorianCalendar(year, 5, 1).getTimeInMillis());
	}

	/** Runs a query with the Search button (or waits for the running one when query is null); returns the listed names. */
	static List<String> search(final String query) throws Exception {
		if (query != null) {
			get(() -> {
				MainUI.searchInput.setText(query);
				MainUI.searchButton.notifyListeners(SWT.Selection, new Event());
				return null;
			});
		}
		await("search end", () -> !MainUI.searchThread.isAlive() && "Search".equals(MainUI.searchButton.getText()));
		return rows();
	}

	/** @return the names of the listed files, in order */
	static List<String> rows() {
		return get(() -> {
			final List<String> names = new ArrayList<String>();
			for (final TableItem item : MainUI.resultTable.getAllItems()) {
				names.add(new File(item.getText(0)).getName());
			}
			return names;
		});
	}

	/** @return the open shell with a button whose text starts with the text of that message key */
	static Shell shellWith(final String key) {
		for (final Shell shell : display.getShells()) {
			if (shell.isVisible() && button(shell, key) != null) {
				return shell;
			}
		}
		return null;
	}

	/** @return the button of the composite whose text starts with the text of that message key */
	static Button button(final Shell shell, final String key) {
		for (final Button button : all(shell, Button.class)) {
			if (button.getText().startsWith(MainUI.getMessage(key))) {
				return button;
			}
		}
		return null;
	}

	/** Runs code on the UI thread and returns its value. */
	static <T> T get(final Supplier<T> code) {
		final List<T> result = new ArrayList<T>();
		display.syncExec(() -> result.add(code.get()));
		return result.get(0);
	}

	/** Runs code on the UI thread. */
	static void get(final Runnable code) {
		display.syncExec(code);
	}

	/** Waits until the probe, run on the UI thread, gives a value other than null and false. */
	static <T> T await(final String what, final Supplier<T> probe) throws InterruptedException {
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
