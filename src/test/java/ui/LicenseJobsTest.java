package ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.io.File;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.junit.BeforeClass;
import org.junit.Test;

import app.config.XmlConfig;
import stub.LicenseServerStub;

/**
 * The licence jobs from the main window, started as from the README (past the licence dialog's Trial) with the
 * licence-server stand-in (with a notice) as proxy. It runs until this JVM ends: its exit ends the process.
 */
public class LicenseJobsTest extends LicenseGui {
	/** The news icon once the notice was fetched, before any mouse move. */
	private static Image iconAtStart;

	/**
	 * The program starts once for the class, so the tests share its state and config.xml.
	 */
	@BeforeClass
	public static void startProgram() throws Exception {
		start("none");
		press(await("licence", () -> shell(msg("Title") + msg("Version"))), msg("Trial1"));
		await("news", () -> MainUI.mainShell.isVisible() && !MainUI.newsMessage.isEmpty());
		// Taken before any test moves the mouse, since hovering changes the icon.
		iconAtStart = ui(() -> MainUI.notifyLabel.getImage());
	}

	/** Menu Validate; an empty key and the stand-in's refusal are wrong keys, nothing is stored, Cancel closes. */
	@Test
	public void registerFromMenu() throws Exception {
		final Shell dialog = openFromMenu(() -> MainUI.validateMenuItem, msg("Register"));
		// An empty key field gives Wronglic.
		press(dialog, "OK");
		assertEquals(msg("Wronglic"), message());
		type(dialog, 0, "WRONG-KEY");
		press(dialog, "OK");
		assertEquals(msg("Wronglic"), message());
		// The stored code stays the one start wrote.
		assertEquals("none", new XmlConfig("config.xml").getCode());
		assertFalse(new File(".cert").exists());
		close(dialog, msg("Cancel"));
	}

	/** Without a valid licence the menu's and the tray's item read Validate, and the tray item registers. */
	@Test
	public void validateItemRegistersWithoutLicence() throws Exception {
		openFromMenu(() -> MainUI.validateMenuItem, null);
		assertEquals(msg("Validate"), ui(() -> MainUI.validateMenuItem.getText()));
		// MenuDetect on the tray item opens its menu.
		send(ui(() -> display.getSystemTray().getItem(0)), SWT.MenuDetect);
		click(await("tray item", () -> trayItem(msg("Validate"))));
		// DeRegister is absent without a licence.
		assertNull(ui(() -> trayItem(msg("DeRegister"))));
		close(await("register dialog", () -> shell(msg("Register"))), msg("Cancel"));
	}

	/** The register link's images follow the licence status (none here); a click opens the buy address. */
	@Test
	public void registerLinkOpensBuyAddress() throws Exception {
		send(MainUI.registerLink, SWT.MouseMove);
		await("hover image", () -> MainUI.registerLink.getBackgroundImage() == MainUI.invalidLicenseBackground);
		// A move over the parent counts as leaving the link, which restores the normal image.
		send(ui(() -> MainUI.registerLink.getParent()), SWT.MouseMove);
		await("normal image", () -> MainUI.registerLink.getBackgroundImage() == MainUI.invalidLinkImage);
		send(MainUI.registerLink, SWT.MouseDown);
		awaitLaunched(msg("onlinebuy"));
	}

	/** The notice fetched at start shows on the icon; a click shows it with its line breaks and keeps its key. */
	@Test
	public void newsAtStart() throws Exception {
		assertSame(MainUI.alertIcon, iconAtStart);
		send(MainUI.notifyLabel, SWT.MouseMove);
		await("hover icon", () -> MainUI.notifyLabel.getImage() == MainUI.newsImage);
		send(MainUI.notifyLabel, SWT.MouseDown);
		assertEquals("Line1" + System.lineSeparator() + "Line2", message());
		// Awaited, since the key reaches config.xml after the message closes.
		await("key kept", () -> "k7".equals(new XmlConfig("config.xml").getNotifyFile()));
	}

	/** The menu's dialog shows the saved proxy, refuses no credentials, saves a new proxy the register dialog shows and uses. */
	@Test
	public void proxySettingsFromMenuAndRegisterDialog() throws Exception {
		final Shell proxy = openFromMenu(() -> MainUI.proxyMenuItem, msg("ProxySetting"));
		// Fields 0 and 1 are host and port.
		assertEquals("127.0.0.1:" + MainUI.config.getProxyPort(), ui(() -> field(proxy, 0).getText() + ":" + field(proxy, 1).getText()));
		// Authentication ticked with an empty user and password is refused.
		check(proxy, msg("Authen"), true);
		press(proxy, "OK");
		assertEquals(msg("UserPassNotEmpty"), message());
		check(proxy, msg("Authen"), false);
		// A second server on a new port; the proxy is pointed at it below.
		final String port = String.valueOf(LicenseServerStub.start(0, NOTICE).getPort());
		type(proxy, 1, port);
		press(proxy, "OK");
		await("saved", () -> proxy.isDisposed() && port.equals(new XmlConfig("config.xml").getProxyPort()));

		final Shell dialog = openFromMenu(() -> MainUI.validateMenuItem, msg("Register"));
		click(ui(() -> GuiDriver.all(dialog, Link.class).get(0)));
		final Shell shown = await("proxy dialog", () -> shell(msg("ProxySetting")));
		// The register dialog's link shows the newly saved port.
		assertEquals(port, ui(() -> field(shown, 1).getText()));
		close(shown, msg("Cancel"));
		type(dialog, 0, "WRONG-KEY");
		press(dialog, "OK");
		assertEquals(msg("Wronglic"), message()); // the old port is closed: offline but for the new proxy
		close(dialog, msg("Cancel"));
	}
}
