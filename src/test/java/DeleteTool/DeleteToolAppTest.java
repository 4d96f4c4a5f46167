package DeleteTool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Properties;

import org.apache.commons.io.FileUtils;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Shell;
import org.junit.Before;
import org.junit.Test;

import app.config.XmlConfig;
import ui.GuiDriver;
import ui.RunFolder;
import ui.Utils;

/**
 * The uninstaller, driven through its window: first start with
 * the language dialog, Cancel, Start and the finish button; and the delete
 * script's run at exit.
 */
public class DeleteToolAppTest {
	private XmlConfig config;

	@Before
	public void setUp() throws Exception {
		config = RunFolder.fresh();
		// These statics keep their values between tests in one JVM. Resetting them means each test
		// starts not exiting and with no script path.
		DeleteToolApp.exiting = false;
		// With an empty path, the Cancel test can tell that no script was written.
		DeleteToolApp.tempScriptPath = "";
	}

	/** With IndexDir none the language dialog comes first; Japanese gives lang 1 and Japanese texts; Cancel closes without a script. */
	@Test
	public void firstStartAsksLanguageThenCancelCloses() throws Exception {
		final Properties ja = RunFolder.messages("japanese");
		GuiDriver.run(() -> DeleteToolApp.main(new String[0]), d -> {
			final Shell dialog = d.await("language dialog", () -> d.shell("Language Selection"));
			d.click(d.get(() -> {
				// The asserts below rely on combo item 3 giving lang 1 and the Japanese texts.
				GuiDriver.all(dialog, Combo.class).get(0).select(3);
				return GuiDriver.button(dialog, "OK");
			}));
			final Shell shell = d.await("main window", () -> d.shell(ja.getProperty("UninstallTitle")));
			assertEquals("1", d.get(() -> DeleteToolApp.config.getLang()));
			assertEquals(ja.getProperty("StartDelete"), d.get(() -> DeleteToolApp.actionButton.getText()));
			assertEquals(ja.getProperty("InitUninstallText"), d.get(() -> DeleteToolApp.statusLabel.getText()));
			d.click(d.get(() -> GuiDriver.button(shell, ja.getProperty("Cancel"))));
			d.awaitClosed();
		});
		assertTrue(DeleteToolApp.exiting);
		assertEquals("", DeleteToolApp.tempScriptPath);
	}

	/** Start deletes the numbered index folders and the startup link, writes the delete script; the finish button closes. */
	@Test
	public void startDeletesIndexDataAndWritesScriptThenFinishCloses() throws Exception {
		final File home = new File(System.getProperty("user.home"));
		// Start deletes a real file in user.home's Startup folder, so this runs only when
		// user.home lies inside the test-run folder.
		assumeTrue("user.home must be the test's own folder", home.getAbsolutePath().contains("test-run"));
		final Properties en = RunFolder.messages("english");
		final File link = new File(Utils.getShellFolder("Startup"), en.getProperty("StartUpLink"));
		FileUtils.writeStringToFile(link, "link", "UTF-8");
		final File index = new File("index").getAbsoluteFile();
		// A folder named only by digits is deleted; "notes" has no number and must survive.
		final File numbered = new File(index, "1700000000000");
		final File other = new File(index, "notes");
		FileUtils.writeStringToFile(new File(numbered, "rule/segments"), "x", "UTF-8");
		other.mkdirs();
		config.setIndexDir(index.getPath());
		// the main program runs: its single-instance port is taken (its stop command fails here and is logged)
		try (ServerSocket running = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			// The socket stays bound for the whole GUI run, so the port stays taken.
			config.setPort(running.getLocalPort());
			config.saveToFile("config.xml");
			GuiDriver.run(() -> DeleteToolApp.main(new String[0]), d -> {
				d.await("main window", () -> d.shell(en.getProperty("UninstallTitle")));
				d.click(d.get(() -> DeleteToolApp.actionButton));
				// Start's work is done before the button turns into the finish button, so waiting
				// on its text keeps the status assert from running too early.
				d.await("finish button", () -> en.getProperty("DelButton").equals(DeleteToolApp.actionButton.getText()));
				assertEquals(en.getProperty("DeletingOnExit"), d.get(() -> DeleteToolApp.statusLabel.getText()));
				d.click(d.get(() -> DeleteToolApp.actionButton));
				d.awaitClosed();
			});
		}
		assertFalse(numbered.exists());
		assertTrue(other.isDirectory());
		assertFalse(link.exists());
		// The program sets this path. The finally removes the script even when an assert fails.
		final File script = new File(DeleteToolApp.tempScriptPath);
		try {
			assertTrue(script.getName().startsWith("delfile") && script.getName().endsWith(".bat"));
			assertEquals(new File(System.getProperty("java.io.tmpdir")).getCanonicalFile(), script.getParentFile());
			// The script is checked to work on the folder above the run folder.
			final String app = new File("..").getCanonicalPath();
			// Read as SJIS, the charset these comparisons assume.
			final String text = FileUtils.readFileToString(script, "SJIS");
			assertTrue(text.contains("cd \"" + app + "\""));
			assertTrue(text.contains("del /Q \"" + Utils.joinPath(app, "searchplusplus.exe") + "\""));
			assertTrue(text.contains("rd /Q /S \"" + Utils.joinPath(app, "tool") + "\""));
		} finally {
			script.delete();
		}
	}

	/** The delete script runs on exit from a temporary folder whose path has a space, as user profile paths often do. */
	@Test
	public void scriptInFolderWithSpaceRuns() throws Exception {
		// The space in the folder name is the case under test.
		final File dir = new File("Local Temp").getAbsoluteFile();
		final File ran = new File(dir, "ran");
		final File script = new File(dir, "delfile1.bat");
		// Removes any marker from an earlier run, so only this run can create it.
		FileUtils.deleteQuietly(ran);
		// Despite the .bat name, the content is a shell script that marks its run by creating
		// "ran".
		FileUtils.writeStringToFile(script, "#!/bin/sh\ntouch \"" + ran.getPath() + "\"\n", "UTF-8");
		assertTrue(script.setExecutable(true));
		final CommandThread hook = new CommandThread(script.getPath());
		hook.start();
		hook.join();
		// The script may finish after the thread ends. This polls up to 100 times, 50 ms apart,
		// about 5 seconds.
		for (int i = 0; i < 100 && !ran.exists(); i++) {
			Thread.sleep(50);
		}
		assertTrue(ran.exists());
		FileUtils.deleteDirectory(dir);
	}
}
