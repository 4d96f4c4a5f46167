package ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static ui.LicenseJobsTest.await;
import static ui.LicenseJobsTest.button;
import static ui.LicenseJobsTest.check;
import static ui.LicenseJobsTest.click;
import static ui.LicenseJobsTest.en;
import static ui.LicenseJobsTest.message;
import static ui.LicenseJobsTest.send;
import static ui.LicenseJobsTest.shell;
import static ui.LicenseJobsTest.type;
import static ui.LicenseJobsTest.ui;

import java.io.File;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.Test;

import app.config.XmlConfig;
import stub.LicenseServerStub;

/**
 * Issue 7 in the licence dialog the program shows at start (a code is stored, but no certificate):
 * register (job 1) with its Buy button (job 3) and proxy link (job 5); then no news (job 4) offline.
 */
public class LicenseDialogJobTest {

	/**
	 * Buy opens the buy address; Register shows the stored code, which the stand-in refuses (nothing
	 * stored); an empty key is wrong without asking; with the proxy switched off by the link, Validate is
	 * offline; the dialog stays open until Trial, after which no notice could be fetched.
	 */
	@Test
	public void registerFromLicenceDialog() throws Exception {
		LicenseJobsTest.start("OLD-KEY");
		final Shell dialog = await("licence dialog", () -> shell(en.getProperty("Title") + en.getProperty("Version")));
		click(ui(() -> button(dialog, en.getProperty("Buy"))));
		LicenseJobsTest.awaitLaunched(en.getProperty("onlinebuy"));

		final Text key = ui(() -> GuiDriver.all(dialog, Text.class).get(0));
		final int height = ui(() -> dialog.getSize().y);
		click(ui(() -> button(dialog, en.getProperty("Register"))));
		await("key shown", () -> "OLD-KEY".equals(key.getText()) && dialog.getSize().y > height);
		final Button validate = ui(() -> button(dialog, en.getProperty("Validate")));
		click(validate);
		assertEquals(en.getProperty("Wronglic"), message());
		assertEquals("OLD-KEY", new XmlConfig("config.xml").getCode());
		assertFalse(new File(".cert").exists());
		LicenseServerStub.stop();
		type(key, "");
		click(validate);
		assertEquals(en.getProperty("Wronglic"), message());

		click(ui(() -> GuiDriver.all(dialog, Link.class).get(0)));
		final Shell proxy = await("proxy dialog", () -> shell(en.getProperty("ProxySetting")));
		assertEquals("127.0.0.1", ui(() -> GuiDriver.all(proxy, Text.class).get(0).getText()));
		check(ui(() -> button(proxy, en.getProperty("EnableProxy"))), false);
		click(ui(() -> button(proxy, "OK")));
		await("saved", () -> proxy.isDisposed() && "0".equals(new XmlConfig("config.xml").getProxyEnable()));
		type(key, "OLD-KEY");
		click(validate);
		assertEquals(en.getProperty("OfflineError"), message());
		assertNotNull(ui(() -> shell(dialog.getText())));

		click(ui(() -> button(dialog, en.getProperty("Trial1"))));
		await("main window", () -> MainUI.mainShell.isVisible() && MainUI.notifyLabel.getImage() == MainUI.normalIcon);
		send(MainUI.notifyLabel, SWT.MouseDown);
		assertEquals(en.getProperty("NoNews"), message());
		assertTrue(dialog.isDisposed());
	}
}
