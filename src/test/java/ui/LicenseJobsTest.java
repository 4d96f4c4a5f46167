package ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.function.Supplier;

import org.apache.commons.io.FileUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.internal.C;
import org.eclipse.swt.internal.gtk3.GTK3;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Decorations;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;
import org.junit.BeforeClass;
import org.junit.Test;

import app.config.XmlConfig;
import stub.LicenseServerStub;

/**
 * Issue 7 from the main window: the program starts as from the README (past the licence dialog's Trial)
 * with the licence-server stand-in, which has a notice, as its HTTP proxy. The program runs on its own
 * thread until this JVM ends, since its exit ends the process.
 */
public class LicenseJobsTest {
	/** The stand-in's notice. */
	static final String NOTICE = "k7=Line1rnLine2";
	/** The program's display. */
	static Display display;
	/** The English messages. */
	static Properties en;
	/** Where the stand-in browser writes the addresses it was given. */
	static File launched;

	@BeforeClass
	public static void startProgram() throws Exception {
		start("none");
		click(await("trial", () -> button(shell(en.getProperty("Title") + en.getProperty("Version")), en.getProperty("Trial1"))));
		await("main window", () -> MainUI.mainShell.isVisible());
	}

	/** Job 1: menu Validate; an empty key and the stand-in's refusal are wrong keys, nothing is stored, Cancel closes. */
	@Test
	public void registerFromMenu() throws Exception {
		final Shell dialog = openFromMenu(() -> MainUI.validateMenuItem, en.getProperty("Register"));
		final Button ok = ui(() -> button(dialog, "OK"));
		click(ok);
		assertEquals(en.getProperty("Wronglic"), message());
		type(ui(() -> GuiDriver.all(dialog, Text.class).get(0)), "WRONG-KEY");
		click(ok);
		assertEquals(en.getProperty("Wronglic"), message());
		assertEquals("none", new XmlConfig("config.xml").getCode());
		assertFalse(new File(".cert").exists());
		click(ui(() -> button(dialog, en.getProperty("Cancel"))));
		await("closed", () -> dialog.isDisposed());
	}

	/** Job 2: without a valid licence the menu's and the tray's item read Validate, and the tray item registers. */
	@Test
	public void validateItemRegistersWithoutLicence() throws Exception {
		openFromMenu(() -> MainUI.validateMenuItem, null);
		assertEquals(en.getProperty("Validate"), ui(() -> MainUI.validateMenuItem.getText()));
		send(ui(() -> display.getSystemTray().getItem(0)), SWT.MenuDetect);
		final MenuItem item = await("tray item", () -> trayItem(en.getProperty("Validate")));
		assertNull(ui(() -> trayItem(en.getProperty("DeRegister"))));
		click(item);
		final Shell dialog = await("register dialog", () -> shell(en.getProperty("Register")));
		click(ui(() -> button(dialog, en.getProperty("Cancel"))));
		await("closed", () -> dialog.isDisposed());
	}

	/** Job 3: the register link's images follow the licence status (none here); a click opens the buy address. */
	@Test
	public void registerLinkOpensBuyAddress() throws Exception {
		send(MainUI.registerLink, SWT.MouseMove);
		await("hover image", () -> MainUI.registerLink.getBackgroundImage() == MainUI.invalidLicenseBackground);
		send(ui(() -> MainUI.registerLink.getParent()), SWT.MouseMove);
		await("normal image", () -> MainUI.registerLink.getBackgroundImage() == MainUI.invalidLinkImage);
		send(MainUI.registerLink, SWT.MouseDown);
		awaitLaunched(en.getProperty("onlinebuy"));
	}

	/** Job 4: the notice fetched at start shows on the icon; a click shows it with its line breaks and keeps its key. */
	@Test
	public void newsAtStart() throws Exception {
		await("news icon", () -> MainUI.notifyLabel.getImage() == MainUI.alertIcon);
		send(MainUI.notifyLabel, SWT.MouseMove);
		await("hover icon", () -> MainUI.notifyLabel.getImage() == MainUI.newsImage);
		send(MainUI.notifyLabel, SWT.MouseDown);
		assertEquals("Line1" + System.lineSeparator() + "Line2", message());
		await("key kept", () -> "k7".equals(new XmlConfig("config.xml").getNotifyFile()));
	}

	/**
	 * Job 5: Proxy Settings of the menu show the saved values and grey their fields; empty credentials are
	 * refused; OK saves a new proxy, which the register dialog's link shows and its next request goes through.
	 */
	@Test
	public void proxySettingsFromMenuAndRegisterDialog() throws Exception {
		final String title = en.getProperty("ProxySetting");
		final Shell proxy = openFromMenu(() -> MainUI.proxyMenuItem, title);
		final List<Text> texts = ui(() -> GuiDriver.all(proxy, Text.class));
		final Button enable = ui(() -> button(proxy, en.getProperty("EnableProxy")));
		final Button auth = ui(() -> button(proxy, en.getProperty("Authen")));
		assertEquals("127.0.0.1", ui(() -> texts.get(0).getText()));
		assertEquals(MainUI.config.getProxyPort(), ui(() -> texts.get(1).getText()));
		assertTrue(ui(() -> enable.getSelection() && texts.get(0).isEnabled() && !texts.get(2).isEnabled()));
		check(enable, false);
		assertFalse(ui(() -> texts.get(1).isEnabled() || auth.isEnabled()));
		check(enable, true);
		check(auth, true);
		assertTrue(ui(() -> texts.get(1).isEnabled() && texts.get(2).isEnabled() && texts.get(3).isEnabled()));
		click(ui(() -> button(proxy, "OK")));
		assertEquals(en.getProperty("UserPassNotEmpty"), message());
		check(auth, false);
		final String port = String.valueOf(LicenseServerStub.start(0, NOTICE).getPort());
		type(texts.get(1), port);
		click(ui(() -> button(proxy, "OK")));
		await("saved", () -> proxy.isDisposed() && port.equals(new XmlConfig("config.xml").getProxyPort()));

		final Shell dialog = openFromMenu(() -> MainUI.validateMenuItem, en.getProperty("Register"));
		click(ui(() -> GuiDriver.all(dialog, Link.class).get(0)));
		final Shell shown = await("proxy dialog", () -> shell(title));
		assertEquals(port, ui(() -> GuiDriver.all(shown, Text.class).get(1).getText()));
		click(ui(() -> button(shown, en.getProperty("Cancel"))));
		await("closed", () -> shown.isDisposed());
		type(ui(() -> GuiDriver.all(dialog, Text.class).get(0)), "WRONG-KEY");
		click(ui(() -> button(dialog, "OK")));
		// the old port is closed: the answer came through the new proxy
		assertEquals(en.getProperty("Wronglic"), message());
		click(ui(() -> button(dialog, en.getProperty("Cancel"))));
		await("closed", () -> dialog.isDisposed());
	}

	/**
	 * Starts the program in the working folder made a fresh run folder (index folder set, its own instance
	 * port, the stand-in with NOTICE as proxy, stored code), with a scratch home for the trial files and a
	 * stand-in browser for Program.launch.
	 */
	static void start(final String code) throws Exception {
		System.setProperty("user.home", new File("home").getAbsolutePath());
		final File xdg = new File("xdg").getAbsoluteFile();
		launched = new File("launched.txt").getAbsoluteFile();
		write(new File(xdg, "applications/browser.desktop"), "[Desktop Entry]\nType=Application\nName=browser\n"
				+ "Exec=/bin/sh -c 'echo \"$0\" >> " + launched + "' %u\n");
		write(new File(xdg, "mimeapps.list"), "[Default Applications]\nx-scheme-handler/https=browser.desktop\n");
		C.setenv("XDG_DATA_HOME\0".getBytes(), (xdg + "\0").getBytes(), 1);
		C.setenv("XDG_CONFIG_HOME\0".getBytes(), (xdg + "\0").getBytes(), 1);
		final XmlConfig config = RunFolder.fresh();
		en = RunFolder.messages("english");
		new File("index").mkdir();
		config.setIndexDir(new File("index").getAbsolutePath());
		try (ServerSocket free = new ServerSocket(0)) {
			config.setPort(free.getLocalPort());
		}
		config.setCode(code);
		config.setProxyEnable("1");
		config.setProxy("127.0.0.1");
		config.setProxyPort(String.valueOf(LicenseServerStub.start(0, NOTICE).getPort()));
		config.saveToFile("config.xml");
		final Thread main = new Thread(() -> MainUI.main(new String[0]), "MainUI");
		main.setDaemon(true);
		main.start();
		for (long end = System.currentTimeMillis() + 10000; display == null; Thread.sleep(20)) {
			assertTrue("no display", System.currentTimeMillis() < end);
			final Display found = Display.findDisplay(main);
			try {
				if (found != null) {
					found.syncExec(() -> { });
					display = found;
				}
			} catch (final NullPointerException e) {
				// not yet created fully
			}
		}
	}

	/** Presses the Menu button, hides the menu and chooses its item (if a title is given) to open that dialog. */
	static Shell openFromMenu(final Supplier<MenuItem> item, final String title) throws Exception {
		click(ui(() -> button(MainUI.mainShell, en.getProperty("Menu"))));
		await("menu", () -> item.get() != null && !item.get().isDisposed());
		ui(() -> { MainUI.contextMenu.setVisible(false); return null; });
		if (title == null) {
			return null;
		}
		click(ui(item));
		return await(title, () -> shell(title));
	}

	/** @return the item of that text in a tray menu (not the main window's menu), or null */
	static MenuItem trayItem(final String text) {
		try {
			final Field menus = Decorations.class.getDeclaredField("menus");
			menus.setAccessible(true);
			for (final Shell shell : display.getShells()) {
				final Menu[] all = shell == MainUI.mainShell ? null : (Menu[]) menus.get(shell);
				for (final Menu menu : all == null ? new Menu[0] : all) {
					for (final MenuItem item : menu == null || menu.isDisposed() ? new MenuItem[0] : menu.getItems()) {
						if (text.equals(item.getText())) {
							return item;
						}
					}
				}
			}
			return null;
		} catch (final ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Waits until the stand-in browser was given that address. */
	static void awaitLaunched(final String address) throws Exception {
		await("browser", () -> launched.exists() && read(launched).contains(address));
	}

	/** Waits for the message box, closes it and returns its message. */
	static String message() throws Exception {
		final String key = "org.eclipse.swt.internal.gtk.getModalDialog";
		final MessageBox box = await("message", () -> (MessageBox) display.getData(key));
		final Field handle = MessageBox.class.getDeclaredField("handle");
		handle.setAccessible(true);
		final long widget = handle.getLong(box);
		ui(() -> { GTK3.gtk_widget_hide(widget); return null; });
		await("message closed", () -> display.getData(key) == null);
		return box.getMessage();
	}

	/** Runs code on the UI thread and returns its value. */
	static <T> T ui(final Supplier<T> code) {
		final List<T> result = new ArrayList<T>();
		display.syncExec(() -> result.add(code.get()));
		return result.get(0);
	}

	/** Waits until probe, run on the UI thread, gives a value other than null and false. */
	static <T> T await(final String what, final Supplier<T> probe) throws InterruptedException {
		for (final long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; Thread.sleep(50)) {
			final T value = ui(probe);
			if (value != null && !Boolean.FALSE.equals(value)) {
				return value;
			}
		}
		throw new AssertionError("timed out waiting for " + what);
	}

	/** Presses a widget without waiting (it may open a modal dialog). */
	static void click(final Widget widget) {
		send(widget, SWT.Selection);
	}

	/** Sends an event of that type to a widget without waiting. */
	static void send(final Widget widget, final int type) {
		display.asyncExec(() -> widget.notifyListeners(type, new Event()));
	}

	/** Ticks or unticks a checkbox as a click would. */
	static void check(final Button box, final boolean selected) {
		ui(() -> { box.setSelection(selected); box.notifyListeners(SWT.Selection, new Event()); return null; });
	}

	/** Types a text into a field. */
	static void type(final Text field, final String text) {
		ui(() -> { field.setText(text); return null; });
	}

	/** @return the open shell of that title, or null */
	static Shell shell(final String title) {
		for (final Shell shell : display.getShells()) {
			if (!shell.isDisposed() && shell.isVisible() && title.equals(shell.getText())) {
				return shell;
			}
		}
		return null;
	}

	/** @return the button under parent whose text starts with text, or null */
	static Button button(final Composite parent, final String text) {
		for (final Control child : parent == null ? new Control[0] : parent.getChildren()) {
			final Button found = child instanceof Composite ? button((Composite) child, text) : null;
			if (found != null) {
				return found;
			} else if (child instanceof Button && ((Button) child).getText().startsWith(text)) {
				return (Button) child;
			}
		}
		return null;
	}

	private static String read(final File file) {
		try {
			return FileUtils.readFileToString(file, StandardCharsets.UTF_8);
		} catch (final IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void write(final File file, final String text) throws IOException {
		FileUtils.writeStringToFile(file, text, StandardCharsets.UTF_8);
	}
}
