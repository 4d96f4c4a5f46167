package LanneLor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Properties;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.Test;

import app.config.XmlConfig;
import ui.GuiDriver;
import ui.RunFolder;

/**
 * The memory launcher started with nopara: no skip option and
 * no countdown; a non-number shows NotvalidNum and saves nothing; OriginMem
 * fills in the default; OK saves JVMMem with InterruptedFileSkipFlag 0.
 */
public class LanneLorNoparaTest {

	@Test
	public void addMemoryWithNopara() throws Exception {
		final XmlConfig config = RunFolder.fresh();
		config.setIndexDir(new File("index").getAbsolutePath());
		config.saveToFile("config.xml");
		final Properties en = RunFolder.messages("english");
		// The nopara option stays in a static for the life of the JVM, so this test has a class of
		// its own.
		GuiDriver.run(() -> LanneLorApp.main(new String[] { "nopara" }), d -> {
			final Shell shell = d.await("window", () -> d.shell(en.getProperty("LanneLorTitle")));
			assertEquals(0L, (long) d.get(() -> GuiDriver.all(shell, Button.class).stream()
					.filter(b -> b.getText().startsWith(en.getProperty("skipFile"))).count()));
			assertTrue(d.get(() -> LanneLorApp.manualRadio.getSelection() && LanneLorApp.increaseMemText.isEnabled()));
			assertEquals(en.getProperty("InitJVMMem"), d.get(() -> GuiDriver.all(shell, Text.class).get(0).getText()));
			// Waits past the point where a countdown would have changed the label; the label must
			// still carry no number.
			Thread.sleep(1300);
			assertEquals(en.getProperty("InitMemText"), d.get(() -> LanneLorApp.infoLabel.getText()));

			final Button ok = d.get(() -> GuiDriver.button(shell, "OK"));
			// A non-number makes OK show NotvalidNum instead of saving.
			d.get(() -> { LanneLorApp.increaseMemText.setText("abc"); return null; });
			final MessageBox box = d.clickForMessage(ok);
			assertEquals(en.getProperty("NotvalidNum"), box.getMessage());
			assertEquals(en.getProperty("Info"), box.getText());
			// The native box must be gone before the next click reaches the window.
			d.await("message closed", () -> d.display().getData("org.eclipse.swt.internal.gtk.getModalDialog") == null);
			// 0 is the first-run value, so the rejected input saved nothing.
			assertEquals(0, new XmlConfig("config.xml").getJVMMem());

			d.click(d.get(() -> GuiDriver.button(shell, en.getProperty("OriginMem"))));
			d.await("default memory", () -> en.getProperty("InitJVMMem").equals(LanneLorApp.increaseMemText.getText()));
			d.get(() -> { LanneLorApp.increaseMemText.setText("1024"); return null; });
			d.click(ok);
			d.await("memory saved", () -> new XmlConfig("config.xml").getJVMMem() == 1024);
			// A fresh config has flag 1, so 0 here shows that OK saved it together with the
			// memory.
			assertEquals(0, new XmlConfig("config.xml").getInterruptedFileSkipFlag());
			LanneLorAppTest.closeIfOpen(d, shell, en.getProperty("Cancel"));
		});
	}
}
