package LanneLor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Properties;

import org.apache.commons.io.FileUtils;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Shell;
import org.junit.Before;
import org.junit.Test;

import app.config.XmlConfig;
import ui.GuiDriver;
import ui.RunFolder;

/**
 * The memory launcher started without nopara: the skip option
 * with the last unhandled file, the countdown, and skip-file by OK or by the
 * countdown reaching 10. (With nopara: LanneLorNoparaTest, as the option is
 * kept in a static for the life of the JVM.)
 */
public class LanneLorAppTest {
	private Properties en;

	@Before
	public void setUp() throws Exception {
		final XmlConfig config = RunFolder.fresh();
		config.setIndexDir(new File("index").getAbsolutePath());
		// The flag is 0 before start, so a saved 1 can only come from OK or the countdown.
		config.setInterruptedFileSkipFlag(0);
		config.saveToFile("config.xml");
		// The skip option's label ends with this path.
		FileUtils.writeStringToFile(new File("unhandledFile.log"), "/data/huge.pdf", "UTF-8");
		en = RunFolder.messages("english");
		// These statics keep their values between tests in one JVM, so the countdown and timer
		// state are reset here.
		LanneLorApp.tickCount = 0;
		LanneLorApp.keepTimer = true;
		LanneLorApp.useAuto = true;
	}

	/** The skip option shows the unhandled file and is chosen, the countdown runs; OK saves InterruptedFileSkipFlag 1; Cancel closes. */
	@Test
	public void skipFileByOk() throws Exception {
		GuiDriver.run(() -> LanneLorApp.main(new String[0]), d -> {
			final Shell shell = d.await("window", () -> d.shell(en.getProperty("LanneLorTitle")));
			final Button skip = d.get(() -> GuiDriver.button(shell, en.getProperty("skipFile") + ":/data/huge.pdf"));
			assertTrue(d.get(() -> skip.getSelection() && !LanneLorApp.manualRadio.getSelection()));
			assertFalse(d.get(() -> LanneLorApp.increaseMemText.isEnabled()));
			// The label gains the tick number; " 1" shows the countdown has started.
			d.await("countdown", () -> LanneLorApp.infoLabel.getText().equals(en.getProperty("InitMemText") + " 1"));
			d.click(d.get(() -> GuiDriver.button(shell, "OK")));
			d.await("skip flag saved", () -> new XmlConfig("config.xml").getInterruptedFileSkipFlag() == 1);
			closeIfOpen(d, shell, en.getProperty("Cancel"));
		});
	}

	/** The countdown reaching 10 saves InterruptedFileSkipFlag 1 without any press. */
	@Test
	public void skipFileByCountdown() throws Exception {
		// Starting at 8, two ticks reach 10, so the skip is saved without waiting for all ten.
		LanneLorApp.tickCount = 8;
		GuiDriver.run(() -> LanneLorApp.main(new String[0]), d -> {
			final Shell shell = d.await("window", () -> d.shell(en.getProperty("LanneLorTitle")));
			d.await("skip flag saved", () -> new XmlConfig("config.xml").getInterruptedFileSkipFlag() == 1);
			assertEquals(en.getProperty("InitMemText") + " 10", d.get(() -> LanneLorApp.infoLabel.getText()));
			closeIfOpen(d, shell, en.getProperty("Cancel"));
		});
	}

	/**
	 * Presses Cancel when the window is still open (the restart through
	 * _search.exe fails here, so the program does not close itself) and waits
	 * for the program to end.
	 */
	static void closeIfOpen(final GuiDriver d, final Shell shell, final String cancel) throws InterruptedException {
		try {
			// The program may already have disposed the shell, so this is checked on the UI thread
			// before looking for Cancel. The catch covers a shell disposed in between.
			final Button button = d.get(() -> shell.isDisposed() ? null : GuiDriver.button(shell, cancel));
			if (button != null) {
				d.click(button);
			}
		} catch (final SWTException e) {
			// closed already
		}
		// This runs whether or not Cancel was pressed, so the program has ended before the next
		// test.
		d.awaitClosed();
	}
}
