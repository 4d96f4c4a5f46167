package ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Properties;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.apache.commons.io.FileUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.internal.gtk.GTK;
import org.eclipse.swt.internal.gtk3.GTK3;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Widget;
import org.junit.BeforeClass;
import org.junit.Test;

import app.config.XmlConfig;

/**
 * The result list's context menu and its file operations, on one
 * program started as a user does (trial), with rows of files the tests write.
 * Copy and move start FileCopyThread as the menu does after its (native)
 * folder dialog; the conflict dialog is answered by SWT events.
 */
public class FileOperationsTest {
	private static Properties en;
	private static File base;

	@BeforeClass
	public static void start() throws Exception {
		base = new File("files").getAbsoluteFile();
		FileUtils.deleteQuietly(base); // left by an earlier run: a folder already moved would fail (and show the error)
		// Temp and home point into the test's folder, so the export and anything under user.home
		// stay there.
		System.setProperty("java.io.tmpdir", mkdir("tmp").getPath());
		System.setProperty("user.home", mkdir("home").getPath());
		final XmlConfig config = RunFolder.fresh();
		config.setIndexDir(new File("index").getAbsolutePath());
		// Binding port 0 gives a free port. The socket is closed so the program can bind that port
		// itself.
		try (ServerSocket free = new ServerSocket(0)) {
			config.setPort(free.getLocalPort());
		}
		config.saveToFile("config.xml");
		en = RunFolder.messages("english");
		final Thread program = new Thread(() -> MainUI.main(new String[0]), "program");
		program.setDaemon(true); // the program stays open until the JVM ends (its exit ends the process)
		program.start();
		// The first visible shell other than the main window is the licence dialog.
		final Shell licence = await("licence dialog", () -> Arrays.stream(MainUI.display.getShells())
				.filter(s -> s.isVisible() && s != MainUI.mainShell).findFirst().orElse(null));
		// Picks the button whose label starts with Trial1's text.
		press(ui(() -> GuiDriver.all(licence, Button.class).stream()
				.filter(b -> b.getText().startsWith(en.getProperty("Trial1"))).findFirst().get()));
		// The tests must not start until the window is shown and searchStopped is set.
		await("main window", () -> MainUI.mainShell.isVisible() && MainUI.searchStopped);
	}

	/** The menu's items and MenuStateUpdater's rules for none, one and several rows, canCopy, searchEnabled and canMove. */
	@Test
	public void resultMenuEnablingRules() throws Exception {
		final File a = write("menu/a.txt", "a"), b = write("menu/b.txt", "b"), gone = new File(base, "menu/gone.txt");
		list(a, b, gone);
		final String[] labels = ui(() -> Arrays.stream(menu().getItems()).map(MenuItem::getText).toArray(String[]::new));
		assertArrayEquals(new String[] { en.getProperty("menu_OpenFolder"), en.getProperty("menu_CopyPath"),
				en.getProperty("menu_Export"), en.getProperty("FileCopy"), en.getProperty("menu_Refresh"),
				en.getProperty("FileMove"), en.getProperty("Delete") }, Arrays.copyOf(labels, 7));
		// Items past the seventh are only counted, not named.
		assertTrue(labels.length >= 14);
		select();
		// With no row selected, every item that is not a separator is disabled.
		assertEquals(ui(() -> Arrays.stream(menu().getItems()).filter(i -> (i.getStyle() & SWT.SEPARATOR) == 0)
				.map(i -> String.valueOf(menu().indexOf(i))).collect(Collectors.joining(","))), disabled());
		select(0);
		// With one row selected, items 8 to 11 and 13 are off; with two rows every item is on.
		assertEquals("8,9,10,11,13", disabled());
		select(0, 1);
		assertEquals("", disabled());
		select(0, 2); // a row whose file is gone: no copy (canCopy); move stays while searching is on
		assertEquals("3", disabled());
		// searchEnabled is static, so the finally restores it for the tests that follow.
		MainUI.searchEnabled = false;
		try {
			select(0, 1);
			// With searching off, two rows disable items 4 and 6.
			assertEquals("4,6", disabled());
			select(0, 2); // not writable: no move (canMove)
			assertEquals("3,4,5,6", disabled());
		} finally {
			MainUI.searchEnabled = true;
		}
	}

	/** Open folder runs explorer on the row's folder; here it fails and the failure is logged. */
	@Test
	public void openFolderLogsExplorerFailure() throws Exception {
		list(write("open/a.txt", "a"));
		select(0);
		// The failure reaches the log only in debug mode; the finally turns debug mode off for
		// later tests.
		Utils.debugMode = true;
		try {
			choose(0);
		} finally {
			Utils.debugMode = false;
		}
		// an earlier test class of this run folder may have left searchplusplus.log: then the log is searchplusplus.log.<ms>
		String log = "";
		// Reads searchplusplus.log and any searchplusplus.log.<digits>, joining them into one
		// text.
		for (final File file : new File(".").listFiles((dir, name) -> name.matches("searchplusplus\\.log(\\.\\d+)?"))) {
			log += FileUtils.readFileToString(file, Charset.defaultCharset());
		}
		assertTrue(log.contains("createPopupMenu:Cannot run program \"explorer\""));
	}

	/** Copy path puts the selected row's path on the clipboard. */
	@Test
	public void copyPathToClipboard() throws Exception {
		final File a = write("clip/a.txt", "a");
		list(a, write("clip/b.txt", "b"));
		select(0, 1);
		choose(1);
		// A new Clipboard on the UI thread reads the system clipboard.
		assertEquals(a.getPath(), ui(() -> new Clipboard(MainUI.display).getContents(TextTransfer.getInstance())));
	}

	/** Open folder and copy path without a selected row ask for a file. */
	@Test
	public void withoutSelectionAskForAFile() throws Exception {
		list(write("none/a.txt", "a"));
		// Items 0 and 1 are open folder and copy path; each needs a selected row.
		for (final int item : new int[] { 0, 1 }) {
			select();
			press(ui(() -> menu().getItem(item)));
			final MessageBox box = modal();
			assertEquals(en.getProperty("ErrorInfo"), box.getText());
			assertEquals(en.getProperty("MustSelectFile"), box.getMessage());
			close(box, SWT.OK);
		}
	}

	/** Export writes date, DIR or blank, size and path of every listed row, one a line. */
	@Test
	public void exportListToText() throws Exception {
		final File folder = mkdir("export/sub"), file = write("export/a.txt", "0123456789");
		list(folder, file);
		select();
		final File tmp = new File(System.getProperty("java.io.tmpdir"));
		// The temp folder is emptied so that the one temp*.txt found is the export.
		FileUtils.cleanDirectory(tmp);
		choose(2);
		final File[] written = tmp.listFiles((d, name) -> name.startsWith("temp") && name.endsWith(".txt"));
		assertEquals(1, written.length);
		final String nl = System.lineSeparator();
		// A folder shows DIR and a blank size. The 10-byte file shows as 1 KB.
		assertEquals(Utils.formatDate(folder) + "\t<DIR>\t \t" + folder.getPath() + nl + Utils.formatDate(file)
				+ "\t \t1 KB\t" + file.getPath() + nl, FileUtils.readFileToString(written[0], Charset.defaultCharset()));
	}

	/**
	 * A copy shows each file in the status and the conflict dialog with
	 * both files' icons, paths, dates and sizes; overwrite copies, the status
	 * ends with the completion.
	 */
	@Test
	public void copyWithConflictDialog() throws Exception {
		final File src = write("job5/src/a.txt", "new"), other = write("job5/src/b.txt", "b");
		final File dst = mkdir("job5/dst"), old = write("job5/dst/a.txt", "old content");
		final FileCopyThread thread = transfer(true, dst, src, other);
		// The clash on a.txt opens the dialog, and while it is open the status names the file
		// being copied.
		final Shell dialog = dialog(true);
		assertEquals(src.getPath() + en.getProperty("colon") + en.getProperty("copyCmd") + en.getProperty("ing"),
				ui(() -> MainUI.statusLabel.getText()));
		final String texts = ui(() -> {
			final StringBuilder all = new StringBuilder();
			for (final Label label : GuiDriver.all(dialog, Label.class)) {
				all.append(label.getImage() != null ? "[icon]" : label.getText()).append('|');
			}
			return all.toString();
		});
		// The labels come in this order: two icons, then the existing file's path before the
		// incoming one.
		assertTrue(texts, texts.contains("[icon]|[icon]|" + old.getPath() + "|" + src.getPath() + "|"));
		assertTrue(texts, texts.contains(en.getProperty("UpdatedDate") + Utils.formatDate(src) + System.lineSeparator()
				+ en.getProperty("Size") + Utils.formatSize(src)));
		assertTrue(texts, texts.contains(Utils.formatDate(old) + System.lineSeparator() + en.getProperty("Size") + "1 KB"));
		answer(dialog, "OverwriteFile", false);
		// The 10-second bound on the join means a stuck thread fails the asserts instead of
		// hanging the run.
		thread.join(10000);
		assertEquals("new", read(old));
		assertEquals("b", read(new File(dst, "b.txt")));
		assertTrue(src.exists());
		await("completion", () -> en.getProperty("completedAndRefresh").equals(MainUI.statusLabel.getText()));
	}

	/** Each answer to one file, for copy and for move: overwrite, skip, rename with a serial number, the skip button. */
	@Test
	public void conflictAnswersForCopyAndMove() throws Exception {
		for (final boolean copy : new boolean[] { true, false }) {
			final String dir = "answers" + copy;
			final File[] src = { write(dir + "/src/a.txt", "a2"), write(dir + "/src/b.txt", "b2"),
					write(dir + "/src/c.txt", "c2"), write(dir + "/src/d.txt", "d2") };
			final File dst = mkdir(dir + "/dst");
			for (final String name : new String[] { "a.txt", "b.txt", "c.txt", "d.txt" }) {
				write(dir + "/dst/" + name, "old");
			}
			final FileCopyThread thread = transfer(copy, dst, src);
			// The four clashes are answered in file order: a overwrite, b skip file, c serial
			// number, d the skip button.
			answer(dialog(copy), "OverwriteFile", false);
			answer(dialog(copy), "SkpFile", false);
			answer(dialog(copy), "CreateSerialNo", false);
			answer(dialog(copy), "skip", false);
			thread.join(10000);
			// c's copy lands in c(1).txt; files that were skipped keep "old".
			assertEquals("a2|old|old|c2|old", read(new File(dst, "a.txt")) + "|" + read(new File(dst, "b.txt")) + "|"
					+ read(new File(dst, "c.txt")) + "|" + read(new File(dst, "c(1).txt")) + "|" + read(new File(dst, "d.txt")));
			// A move removes the sources it wrote, a and c; skipped sources stay for both copy and
			// move.
			assertEquals(copy + "|true|" + copy + "|true", src[0].exists() + "|" + src[1].exists() + "|" + src[2].exists()
					+ "|" + src[3].exists());
			// Copy ends with completedAndRefresh and move ends with completed.
			await("completion", () -> en.getProperty(copy ? "completedAndRefresh" : "completed").equals(MainUI.statusLabel.getText()));
		}
	}

	/** Apply to all answers every later clash without a dialog; serial names skip taken ones and keep names without extension. */
	@Test
	public void applyToAllAndSerialNames() throws Exception {
		final File dst = mkdir("all/dst");
		write("all/dst/a.txt", "old");
		// Since a(1).txt is taken, a.txt's serial name becomes a(2).txt.
		write("all/dst/a(1).txt", "old");
		write("all/dst/b", "old");
		final FileCopyThread rename = transfer(false, dst, write("all/src/a.txt", "a2"), write("all/src/b", "b2"));
		// With apply-to-all ticked, b's clash gets the same answer without a dialog; b has no
		// extension and becomes b(1).
		answer(dialog(false), "CreateSerialNo", true);
		rename.join(10000);
		assertEquals("a2|b2", read(new File(dst, "a(2).txt")) + "|" + read(new File(dst, "b(1)")));
		final FileCopyThread overwrite = transfer(true, dst, write("all/src/a.txt", "a3"), write("all/src/b", "b3"));
		answer(dialog(true), "OverwriteFile", true);
		overwrite.join(10000);
		assertEquals("a3|b3", read(new File(dst, "a.txt")) + "|" + read(new File(dst, "b")));
		final FileCopyThread skip = transfer(true, dst, write("all/src/a.txt", "a4"), write("all/src/b", "b4"));
		answer(dialog(true), "SkpFile", true);
		skip.join(10000);
		assertEquals("a3|b3", read(new File(dst, "a.txt")) + "|" + read(new File(dst, "b")));
	}

	/** Cancel stops the remaining files; so does closing the dialog with Escape, also after an earlier overwrite. */
	@Test
	public void cancelStopsTheRest() throws Exception {
		final File dst = mkdir("cancel/dst"), old = write("cancel/dst/a.txt", "old");
		final File a = write("cancel/src/a.txt", "a2"), b = write("cancel/src/b.txt", "b2");
		final FileCopyThread overwrite = transfer(true, dst, a);
		answer(dialog(true), "OverwriteFile", false);
		overwrite.join(10000);
		// Restores the file that the overwrite above replaced.
		write("cancel/dst/a.txt", "old");
		for (final boolean escape : new boolean[] { true, false }) {
			final FileCopyThread thread = transfer(false, dst, a, b);
			final Shell dialog = dialog(false);
			if (escape) {
				// Escape closes the dialog without any button and must stop the rest as Cancel
				// does.
				ui(() -> dialog.traverse(SWT.TRAVERSE_ESCAPE));
			} else {
				answer(dialog, "Cancel", false);
			}
			thread.join(10000);
			// a.txt keeps "old", b is never moved, and both sources remain.
			assertEquals("old|false|true|true", read(old) + "|" + new File(dst, "b.txt").exists() + "|" + a.exists() + "|"
					+ b.exists());
		}
	}

	/** Folders are copied and moved with their contents. */
	@Test
	public void copyAndMoveFolders() throws Exception {
		write("dirs/src/one/x.txt", "x");
		write("dirs/src/two/y/z.txt", "z");
		final File dst = mkdir("dirs/dst");
		final FileCopyThread copy = transfer(true, dst, new File(base, "dirs/src/one"));
		// The copy is joined before the move starts, so the two never run at once.
		copy.join(10000);
		final FileCopyThread move = transfer(false, dst, new File(base, "dirs/src/two"));
		move.join(10000);
		assertEquals("x|z|true|false", read(new File(dst, "one/x.txt")) + "|" + read(new File(dst, "two/y/z.txt")) + "|"
				+ new File(base, "dirs/src/one/x.txt").exists() + "|" + new File(base, "dirs/src/two").exists());
	}

	/** Delete asks DeleteConfirm; No keeps the files, Yes deletes them and the status shows the completion. */
	@Test
	public void deleteSelectedFiles() throws Exception {
		final File a = write("del/a.txt", "a"), b = write("del/b.txt", "b"), c = write("del/c.txt", "c");
		list(a, b, c);
		// The same rows get No first, then Yes. Rows 0 and 2 are a and c; b is never selected.
		for (final int answer : new int[] { SWT.NO, SWT.YES }) {
			select(0, 2);
			ui(() -> {
				// The status is cleared so the wait sees this run's completion, not an earlier
				// one.
				MainUI.statusLabel.setText("");
				return null;
			});
			// Item 6 is Delete, as the menu order checked above shows.
			press(ui(() -> menu().getItem(6)));
			final MessageBox box = modal();
			assertEquals(en.getProperty("Confirm") + "|" + en.getProperty("DeleteConfirm"), box.getText() + "|" + box.getMessage());
			close(box, answer);
			if (answer == SWT.YES) {
				await("completion", () -> en.getProperty("completed").equals(MainUI.statusLabel.getText()));
			}
			assertEquals(answer == SWT.NO, a.exists() && c.exists());
			assertTrue(b.exists());
		}
	}

	/** A file that cannot be deleted (gone since the search) shows "deletefailed". */
	@Test
	public void deleteFailureShowsMessage() throws Exception {
		// The row's file does not exist, so Yes leads to the failure message.
		list(new File(base, "del/gone.txt"));
		select(0);
		press(ui(() -> menu().getItem(6)));
		close(modal(), SWT.YES);
		final MessageBox box = modal();
		assertEquals(en.getProperty("deletefailed"), box.getMessage());
		close(box, SWT.OK);
	}

	// ---------------------------------------------------------------- helpers

	private static File mkdir(final String path) {
		final File dir = new File(base, path);
		dir.mkdirs();
		return dir;
	}

	private static File write(final String path, final String text) throws Exception {
		final File file = new File(base, path);
		FileUtils.writeStringToFile(file, text, "UTF-8");
		return file;
	}

	private static String read(final File file) throws Exception {
		// A missing file reads as "-", so its absence shows in the joined strings.
		return file.exists() ? FileUtils.readFileToString(file, "UTF-8") : "-";
	}

	/** Lists the files in the result list as a search does. */
	private static void list(final File... files) {
		ui(() -> {
			MainUI.resultTable.clearItems();
			for (final File file : files) {
				final ResultRow row = new ResultRow();
				row.path = file.getPath();
				row.info = "";
				// Called once for each row after clearItems has emptied the list.
				MainUI.resultTable.setModel(row);
			}
			return null;
		});
	}

	private static void select(final int... rows) {
		ui(() -> {
			MainUI.resultTable.getTable().setSelection(rows);
			return null;
		});
	}

	/** Chooses the item of the result menu and waits for its action. */
	private static void choose(final int item) {
		ui(() -> {
			// The listeners run on the UI thread before ui returns, so the action has finished.
			menu().getItem(item).notifyListeners(SWT.Selection, new Event());
			return null;
		});
	}

	private static Menu menu() {
		return MainUI.resultTable.getTable().getMenu();
	}

	/** @return the indices of the disabled items (not separators) after the menu is shown */
	private static String disabled() {
		return ui(() -> {
			// Show runs the menu's enabling rules, as opening the menu would.
			menu().notifyListeners(SWT.Show, new Event());
			return Arrays.stream(menu().getItems()).filter(i -> !i.getEnabled() && (i.getStyle() & SWT.SEPARATOR) == 0)
					.map(i -> String.valueOf(menu().indexOf(i))).collect(Collectors.joining(","));
		});
	}

	/** Starts a copy or move of the files into the folder as the menu does after its folder dialog. */
	private static FileCopyThread transfer(final boolean copy, final File folder, final File... files) {
		final FileCopyThread thread = new FileCopyThread();
		// The arguments are the owner, the source paths, the target folder, and copy (true) or
		// move (false).
		thread.configure(MainUI.mainInstance, Arrays.stream(files).map(File::getPath).toArray(String[]::new),
				folder.getPath(), copy);
		thread.start();
		return thread;
	}

	private static Shell dialog(final boolean copy) throws InterruptedException {
		final String title = en.getProperty(copy ? "FileCopy" : "FileMove");
		return await("conflict dialog", () -> Arrays.stream(MainUI.display.getShells())
				.filter(s -> s.isVisible() && title.equals(s.getText())).findFirst().orElse(null));
	}

	/**
	 * Ticks apply-to-all if asked, moves the pointer onto the dialog's label or
	 * button with the text of that key, clicks it and waits until the dialog is closed.
	 */
	private static void answer(final Shell dialog, final String key, final boolean all) throws InterruptedException {
		final Control control = ui(() -> {
			// Set on every call so that a tick from an earlier answer does not carry over.
			FileConflictDialog.checkSame.setSelection(all);
			final Control found = Arrays.stream(dialog.getChildren()).filter(c -> en.getProperty(key)
					.equals(c instanceof Label ? ((Label) c).getText() : ((Button) c).getText())).findFirst().get();
			// The pointer is moved onto the control before the click, as it would be for a user.
			found.notifyListeners(SWT.MouseMove, new Event());
			return found;
		});
		// Posted without waiting, since the click may keep the UI thread busy. Labels take MouseUp
		// and buttons take Selection.
		MainUI.display.asyncExec(() -> control.notifyListeners(control instanceof Label ? SWT.MouseUp : SWT.Selection,
				new Event()));
		await("dialog closed", () -> dialog.isDisposed());
	}

	/** @return the open native message box */
	private static MessageBox modal() throws InterruptedException {
		// SWT's GTK port keeps the open modal dialog under this display data key.
		return await("message", () -> (MessageBox) MainUI.display.getData("org.eclipse.swt.internal.gtk.getModalDialog"));
	}

	/** Answers the native message box: a Yes button is added and pressed, anything else hides it. */
	private static void close(final MessageBox box, final int answer) throws Exception {
		// The native handle is private, so reflection reads it to drive the GTK dialog directly.
		final Field field = MessageBox.class.getDeclaredField("handle");
		field.setAccessible(true);
		final long handle = field.getLong(box);
		ui(() -> {
			if (answer == SWT.YES) {
				// Adds a button with response SWT.YES and activates it, so the box returns Yes.
				GTK.gtk_widget_activate(GTK.gtk_dialog_add_button(handle, new byte[] { 'Y', 0 }, SWT.YES));
			} else {
				// Hiding closes the box without the Yes response.
				GTK3.gtk_widget_hide(handle);
			}
			return null;
		});
		// Done once the display's modal dialog is no longer this box.
		await("message closed", () -> MainUI.display.getData("org.eclipse.swt.internal.gtk.getModalDialog") != box);
	}

	/**
	 * Runs code on the UI thread and returns its value. While a native dialog
	 * runs, SWT can lose the wake-up of one posted runnable, so it is nudged by
	 * further ones until the code has run.
	 */
	private static <T> T ui(final Supplier<T> code) {
		final CompletableFuture<T> result = new CompletableFuture<T>();
		MainUI.display.asyncExec(() -> {
			try {
				result.complete(code.get());
			} catch (final Throwable e) {
				// Failures are handed to the caller instead of being lost on the UI thread.
				result.completeExceptionally(e);
			}
		});
		while (true) {
			try {
				return result.get(100, TimeUnit.MILLISECONDS);
			} catch (final TimeoutException e) {
				// An empty runnable wakes the UI loop so the pending code gets run.
				MainUI.display.asyncExec(() -> { });
			} catch (final ExecutionException e) {
				// Errors, AssertionError among them, are rethrown as they are, so test failures
				// keep their type.
				if (e.getCause() instanceof Error) {
					throw (Error) e.getCause();
				}
				throw new IllegalStateException(e.getCause());
			} catch (final InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** Waits until probe, run on the UI thread, gives a value other than null and false. */
	private static <T> T await(final String what, final Supplier<T> probe) throws InterruptedException {
		// 200 tries 50 ms apart give about 10 seconds before the wait fails.
		for (int i = 0; i < 200; i++) {
			// The probe is skipped while the program has no live display.
			if (MainUI.display != null && !MainUI.display.isDisposed()) {
				final T value = ui(probe);
				// Null and false both mean "not yet", so probes that return objects and probes
				// that return booleans can share this.
				if (value != null && !Boolean.FALSE.equals(value)) {
					return value;
				}
			}
			Thread.sleep(50);
		}
		throw new AssertionError("timed out waiting for " + what);
	}

	/** Fires a selection on the widget without waiting (it may open a modal dialog). */
	private static void press(final Widget widget) {
		// Posted instead of going through ui, because a modal dialog would keep ui from returning.
		MainUI.display.asyncExec(() -> widget.notifyListeners(SWT.Selection, new Event()));
	}
}
