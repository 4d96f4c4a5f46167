package ui;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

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
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;

import app.config.XmlConfig;
import stub.LicenseServerStub;

/** The licence tests: start the program against the licence-server stand-in and drive it as a user would. */
abstract class LicenseGui {
	/**
	 * Key k7 and the notice text; newsAtStart expects k7 stored and the text shown as the lines
	 * Line1 and Line2.
	 */
	static final String NOTICE = "k7=Line1rnLine2";
	static Display display;
	static Properties en;
	/** The addresses given to the stand-in browser of Program.launch. */
	static File launched;

	/** Starts the program in a fresh run folder with a stored code, the stand-in as proxy, a scratch home and browser. */
	static void start(final String code) throws Exception {
		// A scratch home keeps the program's home files out of the user's real home.
		System.setProperty("user.home", new File("home").getAbsolutePath());
		final File xdg = new File("xdg").getAbsoluteFile();
		launched = new File("launched.txt").getAbsoluteFile();
		FileUtils.deleteQuietly(launched);
		// With sh -c, the URL given by %u becomes $0, so each launched address is appended as a
		// line to launched.
		FileUtils.writeStringToFile(new File(xdg, "applications/b.desktop"), "[Desktop Entry]\nType=Application\nName=b\n"
				+ "Exec=sh -c 'echo \"$0\" >> " + launched + "' %u\n", StandardCharsets.UTF_8);
		// Makes b.desktop the default handler for https addresses.
		FileUtils.writeStringToFile(new File(xdg, "mimeapps.list"), "[Default Applications]\nx-scheme-handler/https=b.desktop\n",
				StandardCharsets.UTF_8);
		// The native setenv takes NUL-terminated strings, and its last argument 1 overwrites an
		// existing value. GTK reads the native environment, which System.getenv does not reflect.
		C.setenv("XDG_DATA_HOME\0".getBytes(), (xdg + "\0").getBytes(), 1);
		C.setenv("XDG_CONFIG_HOME\0".getBytes(), (xdg + "\0").getBytes(), 1);
		final XmlConfig config = RunFolder.fresh();
		en = RunFolder.messages("english");
		new File("index").mkdir();
		config.setIndexDir(new File("index").getAbsolutePath());
		config.setPort(0); // any free port for the single-instance socket
		config.setCode(code);
		// Port 0 lets the server take any free port; the proxy then points at it.
		proxy(config, LicenseServerStub.start(0, NOTICE).getPort());
		// Saved before MainUI starts, since it reads config.xml.
		config.saveToFile("config.xml");
		final Thread main = new Thread(() -> MainUI.main(new String[0]), "MainUI");
		// A daemon thread does not keep the JVM alive after the tests.
		main.setDaemon(true);
		main.start();
		for (long end = System.currentTimeMillis() + 10000; display == null; Thread.sleep(20)) {
			assertTrue("no display", System.currentTimeMillis() < end);
			try {
				// Before the display exists findDisplay returns null and syncExec throws
				// NullPointerException, so the loop polls for up to 10 seconds.
				Display.findDisplay(main).syncExec(() -> display = Display.getCurrent());
			} catch (final NullPointerException e) {
				// not yet created (fully)
			}
		}
	}

	static void proxy(final XmlConfig config, final int port) {
		config.setProxyEnable("1");
		config.setProxy("127.0.0.1");
		config.setProxyPort(String.valueOf(port));
	}

	static String msg(final String key) {
		return en.getProperty(key);
	}

	/** Presses Menu, hides the menu and, unless title is null, chooses the item and awaits its dialog. */
	static Shell openFromMenu(final Callable<MenuItem> item, final String title) throws Exception {
		press(MainUI.mainShell, msg("Menu"));
		await("menu", () -> item.call() != null && !item.call().isDisposed());
		run(() -> MainUI.contextMenu.setVisible(false));
		if (title != null) {
			click(ui(item));
		}
		// A null title only opens the menu, so its items exist to be read.
		return title == null ? null : await(title, () -> shell(title));
	}

	/** @return the item of that text in a tray menu (not the main window's), or null */
	static MenuItem trayItem(final String text) throws Exception {
		// Reads the private "menus" field of SWT's Decorations by reflection.
		final Field menus = Decorations.class.getDeclaredField("menus");
		menus.setAccessible(true);
		for (final Shell shell : display.getShells()) {
			// The main window is skipped so that an item of the same text in its menu is not
			// returned; null arrays and slots are skipped.
			for (final Object menu : shell == MainUI.mainShell || menus.get(shell) == null ? new Object[0] : (Object[]) menus.get(shell)) {
				for (final MenuItem item : menu == null ? new MenuItem[0] : ((Menu) menu).getItems()) {
					if (text.equals(item.getText())) {
						return item;
					}
				}
			}
		}
		return null;
	}

	static void awaitLaunched(final String address) throws Exception {
		await("browser", () -> launched.exists() && FileUtils.readFileToString(launched, StandardCharsets.UTF_8).contains(address));
	}

	/** Waits for the message box, closes it and returns its message. */
	static String message() throws Exception {
		// SWT on GTK keeps the open modal dialog under this display key.
		final String key = "org.eclipse.swt.internal.gtk.getModalDialog";
		final MessageBox box = await("message", () -> (MessageBox) display.getData(key));
		// The private handle is the native GTK widget; hiding it ends the box, and the awaited
		// null key confirms it returned.
		final Field handle = MessageBox.class.getDeclaredField("handle");
		handle.setAccessible(true);
		final long widget = handle.getLong(box);
		run(() -> GTK3.gtk_widget_hide(widget));
		await("message closed", () -> display.getData(key) == null);
		return box.getMessage();
	}

	/** Runs code on the UI thread; posted again while waiting, since SWT may miss a post while a message box runs. */
	static <T> T ui(final Callable<T> code) throws Exception {
		// A FutureTask rethrows the code's exception to the caller through get.
		final FutureTask<T> task = new FutureTask<T>(code);
		display.asyncExec(task);
		while (true) {
			try {
				return task.get(100, TimeUnit.MILLISECONDS);
			} catch (final TimeoutException e) {
				// An empty runnable wakes the UI loop so a missed post gets run.
				display.asyncExec(() -> { });
			}
		}
	}

	static void run(final Runnable code) throws Exception {
		ui(Executors.callable(code));
	}

	/** Waits until probe, run on the UI thread, gives a value other than null and false. */
	static <T> T await(final String what, final Callable<T> probe) throws Exception {
		for (final long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; Thread.sleep(50)) {
			final T value = ui(probe);
			// A probe answering Boolean false keeps the wait going, as null does.
			if (value != null && !Boolean.FALSE.equals(value)) {
				return value;
			}
		}
		throw new AssertionError("timed out waiting for " + what);
	}

	/** Sends an event to a widget without waiting (it may open a modal dialog). */
	static void send(final Widget widget, final int type) {
		// asyncExec lets a listener that opens a modal dialog run without blocking the test
		// thread.
		display.asyncExec(() -> widget.notifyListeners(type, new Event()));
	}

	static void click(final Widget widget) {
		send(widget, SWT.Selection);
	}

	static void press(final Composite parent, final String text) throws Exception {
		click(ui(() -> button(parent, text)));
	}

	static void close(final Shell dialog, final String button) throws Exception {
		press(dialog, button);
		await("closed", () -> dialog.isDisposed());
	}

	/** Ticks or unticks the checkbox of that text as a click would. */
	static void check(final Shell shell, final String text, final boolean selected) throws Exception {
		run(() -> {
			// setSelection sends no Selection event, so the listeners are notified by hand.
			button(shell, text).setSelection(selected);
			button(shell, text).notifyListeners(SWT.Selection, new Event());
		});
	}

	static void type(final Shell shell, final int index, final String text) throws Exception {
		run(() -> field(shell, index).setText(text));
	}

	static Text field(final Shell shell, final int index) {
		return GuiDriver.all(shell, Text.class).get(index);
	}

	/** @return the open shell of that title, or null */
	static Shell shell(final String title) {
		for (final Shell shell : display.getShells()) {
			if (shell.isVisible() && title.equals(shell.getText())) {
				return shell;
			}
		}
		return null;
	}

	/** @return the button under parent whose text starts with text, or null */
	static Button button(final Composite parent, final String text) {
		for (final Control child : parent.getChildren()) {
			// Children are searched depth first and match by prefix: the first match wins.
			final Button found = child instanceof Composite ? button((Composite) child, text) : null;
			if (found != null || child instanceof Button && ((Button) child).getText().startsWith(text)) {
				return found != null ? found : (Button) child;
			}
		}
		return null;
	}
}
