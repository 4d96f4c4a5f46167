package ui;

import static ui.GuiDriver.all;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Point;
import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.commons.io.FileUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Widget;
import org.junit.BeforeClass;
import org.junit.Test;

import app.config.RuleTable;
import app.config.XmlConfig;

/**
 * The menu button, the tray menu, the hotkey and the mouse shake, help and
 * about, and the view options of the main window, with the rules they rest on.
 */
public class MenusHotkeyViewTest {
	private static Properties en;
	private static ShakeWatcher watcher;
	/**
	 * The watcher's callback counts shakes here.
	 */
	private static int shakes;

	/** Starts the program (trial) on a run folder whose index of menus/docs is then built. */
	@BeforeClass
	public static void start() throws Exception {
		runFolder(false);
		final Thread program = new Thread(() -> MainUI.main(new String[0]), "program");
		// As a daemon thread, the program does not keep the JVM alive after the tests.
		program.setDaemon(true);
		program.start();
		// The trial licence dialog must be passed before the main window and index appear.
		passTrial();
		await("index built", () -> MainUI.mainShell.isVisible() && MainUI.mainInstance.hasIndexData());
	}

	/** The menu button lists its items and runs their actions. */
	@Test
	public void menuButtonRunsItsActions() throws Exception {
		assertEquals(labels("othermenu_option", "menu_ProxyOption", "TrayMenuStatus", "TrayMenuIFilterStatus",
				"TrayRecreateIndex", "TrayMenuStop", "Validate", "othermenu_Help", "LoggingOff", "TrayMenuExit"),
				texts(openMenuButton()));
		assertTrue(dialog(MainUI.optionMenuItem, "Cancel").startsWith(en("Title") + en("Version") + en("Option")));
		assertTrue(dialog(MainUI.proxyMenuItem, "Cancel").startsWith(en("ProxySetting")));
		assertTrue(dialog(MainUI.validateMenuItem, "Cancel").startsWith(en("Register")));
		final String about = dialog(MainUI.helpMenuItem, "OK");
		assertTrue(about, about.contains(en("Title") + en("Version") + "," + en("BuildTime")) && about.contains(en("Productname")));
		final boolean[] shown = new boolean[1];
		// The status box is modal, so this runnable blocks inside notifyListeners until the box
		// closes.
		MainUI.display.asyncExec(() -> {
			MainUI.statusMenuItem.notifyListeners(SWT.Selection, new Event());
			shown[0] = true;
		});
		Thread.sleep(1000);
		// After a second, the flag still false shows the box is still open and waiting.
		assertFalse("the status box waits", shown[0]);
		// ESC is posted as real key down and up events so the modal box receives it.
		for (final int type : new int[] { SWT.KeyDown, SWT.KeyUp }) {
			final Event escape = key(SWT.ESC);
			escape.type = type;
			ui(() -> MainUI.display.post(escape));
		}
		await("status box closed", () -> shown[0]);
		final SearchThread before = MainUI.searchThread;
		press(MainUI.recreateIndexMenuItem);
		// Rebuilding the index starts a new SearchThread, so a changed reference marks the
		// rebuild.
		await("index rebuilt", () -> MainUI.searchThread != before && MainUI.mainInstance.hasIndexData());
	}

	/** The tray menu's labels (licence status: Validate) and its actions. */
	@Test
	public void trayMenuRunsItsActions() throws Exception {
		final Menu menu = openTrayMenu();
		assertEquals(labels("TrayMenuSearch", "TrayMenuStatus", "TrayMenuIFilterStatus", "TrayMenuStop",
				"TrayRecreateIndex", "Validate", "othermenu_Help", "TrayMenuExit"), texts(menu));
		ui(MainUI::hideMainWindow);
		press(item(menu, "TrayMenuSearch"));
		await("window shown", () -> MainUI.mainShell.isVisible());
		assertTrue(dialog(item(menu, "othermenu_Help"), "OK").contains(en("Productname")));
		final SearchThread before = MainUI.searchThread;
		press(item(menu, "TrayRecreateIndex"));
		await("index rebuilt", () -> MainUI.searchThread != before && MainUI.mainInstance.hasIndexData());
	}

	/** Ctrl then the hotkey (F1), as SWT key events heard by the hook stand-in, shows the window. */
	@Test
	public void ctrlThenHotkeyShowsTheHiddenWindow() throws Exception {
		// Resetting lastKeyCode keeps a key from an earlier test from pairing with these.
		Utils.lastKeyCode = 0;
		ui(() -> {
			MainUI.searchInput.setText("apple");
			MainUI.hideMainWindow();
			MainUI.searchInput.notifyListeners(SWT.KeyDown, key(SWT.CTRL));
			MainUI.searchInput.notifyListeners(SWT.KeyDown, key(SWT.F1));
		});
		// The window comes back with the earlier search text selected.
		await("window shown", () -> MainUI.mainShell.isVisible() && "apple".equals(MainUI.searchInput.getSelectionText()));
	}

	/** In shake mode, moving the mouse to and fro shows the window. */
	@Test
	public void shakingTheMouseShowsTheHiddenWindow() throws Exception {
		// Mode 2 is shake mode. The finally restores mode 1, which the other tests rely on.
		Utils.mode = 2;
		try {
			ui(MainUI::hideMainWindow);
			final long end = System.currentTimeMillis() + 10000;
			for (int i = 0; !get(() -> MainUI.mainShell.isVisible()); i++) {
				assertTrue("no shake seen", System.currentTimeMillis() < end);
				// x runs 600, 500 … 200 and back in steps of 100, turning every 4 samples (i=0
				// gives 600, i=4 gives 200).
				final int x = 200 + 100 * Math.abs(i % 8 - 4);
				ui(() -> MainUI.display.setCursorLocation(x, 300));
				Thread.sleep(60);
			}
		} finally {
			Utils.mode = 1;
		}
	}

	/** Font sizes and Reset, refresh, search on/off, logging off; on resize the bars keep their heights. */
	@Test
	public void viewOptionsDoWhatTheySay() throws Exception {
		// Item 3 of the font-size submenu sets the larger size, which is also written to
		// config.xml.
		press(get(() -> item(MainUI.contentViewer.getMenu(), "FontSize").getMenu().getItem(3)));
		await("font larger", () -> MainUI.contentViewer.getFontHeight() == MainUI.FONT_HEIGHT_LARGER);
		assertEquals(MainUI.FONT_HEIGHT_LARGER, new XmlConfig("config.xml").getTextFontSize());
		final Menu results = get(() -> MainUI.resultTable.getTable().getMenu());
		press(item(results, "Reset"));
		await("font default", () -> MainUI.contentViewer.getFontHeight() == MainUI.FONT_HEIGHT_DEFAULT);

		ui(() -> MainUI.searchInput.setText("apple"));
		final SearchThread before = MainUI.searchThread;
		press(item(results, "menu_Refresh"));
		// Both documents contain "apple", so a finished refresh shows 2 rows.
		await("search again", () -> MainUI.searchThread != before && MainUI.searchStopped
				&& MainUI.resultTable.getTable().getItemCount() == 2);

		final Composite bar = get(() -> MainUI.searchButton.getParent());
		final Button on = get(() -> GuiDriver.button(bar, en("SearchOn"))), off = get(() -> GuiDriver.button(bar, en("SearchOff")));
		final Event click = new Event();
		click.x = 5;
		ui(() -> off.notifyListeners(SWT.MouseDown, click));
		// Search off disables the input and leaves only the off button selected.
		assertEquals(Arrays.asList(false, false, false, true), get(() -> Arrays.asList(MainUI.searchEnabled,
				MainUI.searchInput.getEnabled(), on.getSelection(), off.getSelection())));
		ui(() -> on.notifyListeners(SWT.MouseDown, click));
		assertEquals(Arrays.asList(true, true, true, false), get(() -> Arrays.asList(MainUI.searchEnabled,
				MainUI.searchInput.getEnabled(), on.getSelection(), off.getSelection())));

		// The logging item is enabled only while debug mode is on.
		Utils.debugMode = true;
		final MenuItem logging = item(openMenuButton(), "LoggingOff");
		assertTrue(get(logging::getEnabled));
		press(logging);
		await("logging off", () -> !Utils.debugMode);

		for (final int height : new int[] { 500, 800 }) {
			ui(() -> MainUI.mainShell.setSize(900, height));
			// At each height the splitter fills all but 50 px. Both bars keep their heights within
			// 2 px, and the status label is 128 px narrower than the splitter.
			await("layout at " + height, () -> MainUI.listSplitter.getClientArea().height > height - 50
					&& Math.abs(bar.getSize().y - MainUI.searchBarHeight) <= 2
					&& Math.abs(MainUI.statusLabel.getParent().getSize().y - MainUI.statusBarHeight) <= 2
					&& ((org.eclipse.swt.layout.GridData) MainUI.statusLabel.getLayoutData()).widthHint
							== MainUI.listSplitter.getClientArea().width - 128);
		}
	}

	/** Both menus: Recreate with index data and nothing running, Stop otherwise (Stop then asks the update to stop). */
	@Test
	public void menusEnableRecreateOrStop() throws Exception {
		assertRecreateStop(true);
		// After setIndexing(false), Recreate is disabled and Stop enabled. The finally puts it
		// back for the other tests.
		ui(() -> MainUI.setIndexing(false));
		try {
			assertRecreateStop(false);
			press(MainUI.stopMenuItem);
			await("stop requested", () -> MainUI.mainInstance.isStopRequested());
		} finally {
			ui(() -> MainUI.setIndexing(true));
		}
		final String indexDir = MainUI.config.getIndexDir();
		// An index folder with no index data also disables Recreate.
		MainUI.config.setIndexDir(new File("menus/none").getAbsolutePath());
		try {
			assertRecreateStop(false);
		} finally {
			MainUI.config.setIndexDir(indexDir);
		}
	}

	/** Ctrl and the hotkey, in either order, within 900 ms, only in keyboard mode. */
	@Test
	public void hotkeyNeedsBothKeysWithin900ms() throws Exception {
		final int[] shown = new int[1];
		final HotkeyListener hotkey = new HotkeyListener(() -> shown[0]++);
		// This is the hotkey code currently configured (F1 in these runs).
		final int f1 = Utils.hotkeyCodes[Utils.hotkeyIndex];
		Utils.lastKeyCode = 0;
		hotkey.keyDown(Utils.ctrlKey);
		// A repeated Ctrl or an unrelated key does not show the window by itself.
		hotkey.keyDown(Utils.ctrlKey);
		hotkey.keyDown('A');
		assertEquals(0, shown[0]);
		hotkey.keyDown(f1);
		hotkey.keyDown(Utils.ctrlKey);
		// Hotkey then Ctrl counts as well as Ctrl then hotkey.
		assertEquals(2, shown[0]);
		// 950 ms passes the 900 ms window, so the hotkey alone must not pair with the earlier
		// Ctrl.
		Thread.sleep(950);
		hotkey.keyDown(f1);
		Utils.mode = 2;
		// In shake mode a fresh Ctrl plus hotkey shows nothing.
		hotkey.keyDown(Utils.ctrlKey);
		Utils.mode = 1;
		assertEquals(2, shown[0]);
	}

	/** A shake is five samples on a nearly straight line that turn back, sampled only when resident in shake mode. */
	@Test
	public void shakeIsAStraightMoveThatTurnsBack() throws Exception {
		// The watcher is built on the UI thread. Each count below is the change over one ShakeTask
		// run.
		watcher = get(() -> new ShakeWatcher(MainUI.display, () -> shakes++, MainUI.config));
		watcher.stopped = true;
		Utils.mode = 2;
		try {
			// A straight move that never turns back is no shake.
			assertEquals(0, shakes(100, 100, 200, 100, 300, 100, 400, 100, 500, 100));
			assertEquals(1, shakes(100, 100, 200, 100, 300, 100, 400, 100, 300, 100));
			assertEquals(1, shakes(300, 100, 400, 100, 300, 100, 200, 100, 100, 100));
			// A turn back after a sample off the line is no shake.
			assertEquals(0, shakes(100, 100, 200, 100, 300, 400, 200, 100, 100, 100));
			// A repeated point breaks the move.
			assertEquals(0, shakes(100, 100, 200, 100, 300, 100, 300, 100, 200, 100));
			MainUI.config.setTrayProgram("0");
			// Shake is off when the program is not resident in the tray.
			assertEquals(0, shakes(100, 100, 200, 100, 300, 100, 400, 100, 300, 100));
			MainUI.config.setTrayProgram("1");
			Utils.mode = 1;
			assertEquals(0, shakes(100, 100, 200, 100, 300, 100, 400, 100, 300, 100));
		} finally {
			MainUI.config.setTrayProgram("1");
			Utils.mode = 1;
		}
	}

	/**
	 * Links, home logo click, its hover image and animation, and Exit, in the client edition: the
	 * program runs in a JVM of its own (exit ends it) on a desktop whose browser and mailer record what they get.
	 */
	@Test
	public void aboutLinksHomeLogoAndExit() throws Exception {
		final File dir = new File("menus/client").getAbsoluteFile(), xdg = new File(dir, "xdg"), log = new File(dir, "out.log");
		final File launched = new File(dir, "launched.txt"), recorder = new File(xdg, "record.sh"), ok = new File(dir, "ok");
		FileUtils.deleteQuietly(launched);
		FileUtils.deleteQuietly(ok);
		// The recorder appends each URL it is launched with to launched.txt.
		write(recorder, "#!/bin/sh\necho \"$1\" >> '" + launched + "'\n");
		recorder.setExecutable(true);
		// The XDG entries make the recorder the browser for https and the mailer for mailto,
		// inside the child's environment only.
		write(new File(xdg, "data/applications/r.desktop"), "[Desktop Entry]\nType=Application\nName=r\nExec=" + recorder
				+ " %u\nMimeType=x-scheme-handler/https;x-scheme-handler/mailto;\n");
		write(new File(xdg, "config/mimeapps.list"), "[Default Applications]\nx-scheme-handler/https=r.desktop\n"
				+ "x-scheme-handler/mailto=r.desktop\n");
		final ProcessBuilder child = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
				System.getProperty("java.class.path"), "-Djava.library.path=" + System.getProperty("java.library.path"),
				"-Ddist.dir=" + new File(System.getProperty("dist.dir", "../../../src/main/dist")).getAbsolutePath(),
				getClass().getName()).directory(dir).redirectErrorStream(true).redirectOutput(log);
		child.environment().put("XDG_DATA_HOME", new File(xdg, "data").getPath());
		child.environment().put("XDG_CONFIG_HOME", new File(xdg, "config").getPath());
		final Process process = child.start();
		// The wait is up to 120 s. destroyForcibly ends a child that hung, and the log is shown if
		// the check fails.
		final boolean ended = process.waitFor(120, TimeUnit.SECONDS);
		process.destroyForcibly();
		assertTrue(FileUtils.readFileToString(log, StandardCharsets.UTF_8), ended && process.exitValue() == 0 && ok.exists());
		final List<String> expected = new ArrayList<String>(Arrays.asList(en("MainHomePage")));
		// The expected order is the home page, then each href of the Manual, Homepage and Mail
		// messages.
		final Matcher href = Pattern.compile("href=\"([^\"]+)\"").matcher(en("Manual") + en("Homepage") + en("Mail"));
		while (href.find()) {
			expected.add(href.group(1));
		}
		// Waits up to 10 s for 4 lines: one per click below (logo and three links).
		for (int i = 0; i < 100 && !(launched.exists() && FileUtils.readLines(launched, "UTF-8").size() >= 4); i++) {
			Thread.sleep(100);
		}
		assertEquals(expected, FileUtils.readLines(launched, "UTF-8"));
	}

	/** The child JVM of aboutLinksHomeLogoAndExit: writes "ok" once all but the exit has passed. */
	public static void main(final String[] args) throws Exception {
		runFolder(true);
		GuiDriver.run(() -> MainUI.main(args), driver -> {
			try {
				passTrial();
				await("index built", () -> MainUI.mainShell.isVisible() && MainUI.mainInstance.hasIndexData());
				// The client edition lists no IFilterStatus or Recreate item.
				assertEquals(labels("othermenu_option", "menu_ProxyOption", "TrayMenuStatus", "TrayMenuStop", "Validate",
						"othermenu_Help", "LoggingOff", "TrayMenuExit"), texts(openMenuButton()));
				click(MainUI.homeLogo, 10, 10);
				assertTrue(get(() -> MainUI.homeLogo.image == MainUI.hoverLogoImage));
				// Running with false moves the logo to another frame; with true it resets to
				// logoImage.
				ui(() -> new LoadResourceRunnable(false).run());
				final Image frame = get(() -> MainUI.homeLogo.image);
				await("next logo frame", () -> MainUI.homeLogo.image != frame && MainUI.homeLogo.image != MainUI.logoImage);
				ui(() -> new LoadResourceRunnable(true).run());
				assertTrue(get(() -> MainUI.homeLogo.image == MainUI.logoImage));
				press(MainUI.helpMenuItem);
				final Shell about = await("about", () -> driver.shell(en("AboutMeDlgCaption")));
				assertTrue(get(() -> all(about, Label.class).get(1).getText()).contains(en("TitleClient")));
				for (final Link link : get(() -> all(about, Link.class))) {
					// Each link is clicked 8 px in from its right end and 8 px down.
					click(link, get(() -> link.computeSize(SWT.DEFAULT, SWT.DEFAULT).x) - 8, 8);
				}
				press(get(() -> GuiDriver.button(about, "OK")));
				await("about closed", about::isDisposed);
				// "ok" is written before Exit, because exit ends this JVM.
				FileUtils.touch(new File("ok"));
				press(MainUI.exitMenuItem);
			} catch (final Throwable e) {
				// The trace goes to out.log, which the parent test shows on failure.
				e.printStackTrace();
				throw e;
			}
		});
	}

	/** A fresh run folder here: menus/docs indexed into menus/index, a free port; client edition or not. */
	private static void runFolder(final boolean client) throws Exception {
		final XmlConfig config = RunFolder.fresh();
		config.setIndexDir(new File("menus/index").getAbsolutePath());
		final File docs = new File("menus/docs").getAbsoluteFile();
		write(new File(docs, "a.txt"), "apple banana");
		write(new File(docs, "b.txt"), "apple pie");
		final RuleTable rules = new RuleTable();
		rules.put("Docs", docs.getPath(), "", true);
		config.saveSearchFolders(rules);
		// Port 0 makes the system pick a free port. The socket is closed so the program can bind
		// it.
		try (ServerSocket free = new ServerSocket(0)) {
			config.setPort(free.getLocalPort());
		}
		config.saveToFile("config.xml");
		if (client) {
			final File file = new File("config.xml");
			// IndexAgent 0 in config.xml turns this run into the client edition.
			write(file, FileUtils.readFileToString(file, StandardCharsets.UTF_8).replace("</config>", "<IndexAgent>0</IndexAgent></config>"));
		}
		// user.home inside the run folder keeps the program's home files out of the real home.
		System.setProperty("user.home", new File("home").getAbsolutePath());
		en = RunFolder.messages("english");
	}

	/** Presses the Trial button of the licence dialog. */
	private static void passTrial() throws InterruptedException {
		// The licence dialog is the first visible shell other than the main window.
		final Shell licence = await("licence dialog", () -> Arrays.stream(MainUI.display.getShells())
				.filter(shell -> shell.isVisible() && shell != MainUI.mainShell).findFirst().orElse(null));
		press(await("trial", () -> all(licence, Button.class).stream()
				.filter(button -> button.getText().startsWith(en("Trial1"))).findFirst().orElse(null)));
	}

	/** Both menus' Recreate and Stop: Recreate enabled as given, Stop the opposite. */
	private static void assertRecreateStop(final boolean recreate) throws InterruptedException {
		openMenuButton();
		assertEquals(Arrays.asList(recreate, !recreate),
				get(() -> Arrays.asList(MainUI.recreateIndexMenuItem.getEnabled(), MainUI.stopMenuItem.getEnabled())));
		final Menu tray = openTrayMenu();
		assertEquals(Arrays.asList(recreate, !recreate), get(() -> Arrays.asList(item(tray, "TrayRecreateIndex").getEnabled(),
				item(tray, "TrayMenuStop").getEnabled())));
	}

	/** Presses the menu button; its menu is hidden again at once (a shown popup holds the pointer). */
	private static Menu openMenuButton() {
		return get(() -> {
			GuiDriver.button(MainUI.searchButton.getParent(), en("Menu")).notifyListeners(SWT.Selection, new Event());
			MainUI.contextMenu.setVisible(false);
			return MainUI.contextMenu;
		});
	}

	/** Right-clicks the tray icon and catches the menu it shows, then hides it. */
	private static Menu openTrayMenu() throws InterruptedException {
		final Menu[] shown = new Menu[1];
		// Only Show events from a Menu replace the caught value.
		final Listener catcher = event -> shown[0] = event.widget instanceof Menu ? (Menu) event.widget : shown[0];
		ui(() -> {
			MainUI.display.addFilter(SWT.Show, catcher);
			// MenuDetect on the tray item opens its menu, which the filter above records.
			MainUI.display.getSystemTray().getItem(0).notifyListeners(SWT.MenuDetect, new Event());
		});
		try {
			return await("tray menu", () -> shown[0]);
		} finally {
			ui(() -> {
				MainUI.display.removeFilter(SWT.Show, catcher);
				shown[0].setVisible(false);
			});
		}
	}

	/** Presses an item that opens a dialog, then the dialog's button; returns the dialog's title and texts. */
	private static String dialog(final Widget opener, final String button) throws InterruptedException {
		// Shells open beforehand are noted so the dialog found is the new one.
		final List<Shell> before = get(() -> Arrays.asList(MainUI.display.getShells()));
		press(opener);
		final Shell shell = await("dialog", () -> Arrays.stream(MainUI.display.getShells())
				.filter(s -> !before.contains(s) && s.isVisible()).findFirst().orElse(null));
		final StringBuilder texts = new StringBuilder(get(shell::getText));
		ui(() -> all(shell, Label.class).forEach(label -> texts.append('|').append(label.getText())));
		press(get(() -> all(shell, Button.class).stream()
				.filter(b -> b.getText().equals(en.getProperty(button, button))).findFirst().get()));
		await("dialog closed", shell::isDisposed);
		return texts.toString();
	}

	/** Clicks with the mouse (X server events) at a point of a control. */
	private static void click(final Control control, final int x, final int y) throws InterruptedException {
		// Posted events use display coordinates, so the point is mapped from the control.
		final org.eclipse.swt.graphics.Point at = get(() -> MainUI.display.map(control, null, x, y));
		for (final int type : new int[] { SWT.MouseMove, SWT.MouseDown, SWT.MouseUp }) {
			final Event event = key(0);
			event.type = type;
			event.x = at.x;
			event.y = at.y;
			event.button = 1;
			ui(() -> MainUI.display.post(event));
			// The pause lets each posted event be handled before the next one.
			Thread.sleep(150);
		}
	}

	/** Runs ShakeTask once on four earlier samples (x, y) and the pointer at the fifth; returns the shakes. */
	private static int shakes(final int... xy) throws InterruptedException {
		final Point[] points = new Point[5];
		// points[0] is a blank point. points[1..4] hold the four earlier samples.
		points[0] = new Point();
		for (int i = 0; i < 4; i++) {
			points[i + 1] = new Point(xy[2 * i], xy[2 * i + 1]);
		}
		ui(() -> MainUI.display.setCursorLocation(xy[8], xy[9]));
		// This gives the cursor move time to land before ShakeTask reads it.
		Thread.sleep(100);
		final int before = shakes;
		ui(() -> new ShakeTask(watcher, points, MainUI.display).run());
		return shakes - before;
	}

	private static void write(final File file, final String text) throws java.io.IOException {
		FileUtils.write(file, text, StandardCharsets.UTF_8);
	}

	private static String en(final String key) {
		return en.getProperty(key);
	}

	private static List<String> labels(final String... keys) {
		return Arrays.stream(keys).map(MenusHotkeyViewTest::en).collect(Collectors.toList());
	}

	/** The texts of a menu's items, separators left out. */
	private static List<String> texts(final Menu menu) {
		return get(() -> Arrays.stream(menu.getItems()).filter(i -> (i.getStyle() & SWT.SEPARATOR) == 0)
				.map(MenuItem::getText).collect(Collectors.toList()));
	}

	/** The item of the menu with the text of that key. */
	private static MenuItem item(final Menu menu, final String key) {
		return get(() -> Arrays.stream(menu.getItems()).filter(i -> i.getText().equals(en(key))).findFirst().get());
	}

	private static Event key(final int keyCode) {
		final Event event = new Event();
		event.keyCode = keyCode;
		return event;
	}

	/** Fires a selection on the widget without waiting (it may open a modal dialog). */
	private static void press(final Widget widget) {
		// A modal dialog would block syncExec until closed, so the selection is queued instead.
		MainUI.display.asyncExec(() -> widget.notifyListeners(SWT.Selection, new Event()));
	}

	private static void ui(final Runnable code) {
		MainUI.display.syncExec(code);
	}

	private static <T> T get(final Supplier<T> code) {
		final List<T> result = new ArrayList<T>();
		// The list carries the supplier's result out of the UI thread.
		MainUI.display.syncExec(() -> result.add(code.get()));
		return result.get(0);
	}

	/** Waits until probe, run on the UI thread, gives a value other than null and false. */
	private static <T> T await(final String what, final Supplier<T> probe) throws InterruptedException {
		// The limit is 400 tries of 50 ms, or 20 s.
		for (int i = 0; i < 400; i++) {
			// The display is null before the program starts and disposed after it exits.
			if (MainUI.display != null && !MainUI.display.isDisposed()) {
				final T value = get(probe);
				if (value != null && !Boolean.FALSE.equals(value)) {
					return value;
				}
			}
			Thread.sleep(50);
		}
		throw new AssertionError("timed out waiting for " + what);
	}
}
