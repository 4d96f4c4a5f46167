package ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import java.io.File;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.junit.Test;

import app.config.XmlConfig;
import stub.LicenseServerStub;

/**
 * The licence dialog of the start (a code is stored, no certificate): registering, the
 * dialog's Buy button and proxy link, then no news offline.
 */
public class LicenseDialogJobTest extends LicenseGui {

	/**
	 * Buy opens the buy address; Register shows the stored code, which the stand-in refuses (nothing
	 * stored); an empty key is wrong without asking; the link switches the proxy off, then Validate is
	 * offline; the dialog stays open until Trial; no notice could be fetched.
	 */
	@Test
	public void registerFromLicenceDialog() throws Exception {
		start("OLD-KEY");
		// The licence dialog's title is Title and Version joined.
		final Shell dialog = await("licence dialog", () -> shell(msg("Title") + msg("Version")));
		press(dialog, msg("Buy"));
		awaitLaunched(msg("onlinebuy"));

		// The height is taken before Register so the dialog growing shows the key field appeared.
		final int height = ui(() -> dialog.getSize().y);
		press(dialog, msg("Register"));
		await("key shown", () -> "OLD-KEY".equals(field(dialog, 0).getText()) && dialog.getSize().y > height);
		press(dialog, msg("Validate"));
		assertEquals(msg("Wronglic"), message());
		assertEquals("OLD-KEY", new XmlConfig("config.xml").getCode());
		// A refused key leaves no certificate.
		assertFalse(new File(".cert").exists());
		// With the server stopped, asking it would give OfflineError; Wronglic shows the empty key
		// is judged locally.
		LicenseServerStub.stop();
		type(dialog, 0, "");
		press(dialog, msg("Validate"));
		assertEquals(msg("Wronglic"), message()); // asking would have been offline

		click(ui(() -> GuiDriver.all(dialog, Link.class).get(0)));
		final Shell proxy = await("proxy dialog", () -> shell(msg("ProxySetting")));
		// start set the proxy host to 127.0.0.1.
		assertEquals("127.0.0.1", ui(() -> field(proxy, 0).getText()));
		check(proxy, msg("EnableProxy"), false);
		press(proxy, "OK");
		// Awaited, since the setting is saved after the dialog closes.
		await("saved", () -> proxy.isDisposed() && "0".equals(new XmlConfig("config.xml").getProxyEnable()));
		type(dialog, 0, "OLD-KEY");
		press(dialog, msg("Validate"));
		// With the proxy off, the same key now gives OfflineError instead of Wronglic.
		assertEquals(msg("OfflineError"), message());
		assertNotNull(ui(() -> shell(dialog.getText())));

		press(dialog, msg("Trial1"));
		// The normal icon: no notice was fetched with the server stopped.
		await("main window", () -> MainUI.mainShell.isVisible() && MainUI.notifyLabel.getImage() == MainUI.normalIcon);
		send(MainUI.notifyLabel, SWT.MouseDown);
		assertEquals(msg("NoNews"), message());
	}
}
