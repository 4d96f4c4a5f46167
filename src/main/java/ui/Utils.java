package ui;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.Vector;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOCase;
import org.apache.commons.io.filefilter.NameFileFilter;
import org.apache.commons.io.filefilter.TrueFileFilter;

import app.config.JapaneseAnalyzer;
import app.config.SearchLog;
import app.config.UnhandledLog;
import app.config.XmlConfig;

/**
 * Static helpers and shared state of the three programs: logging, paths, file
 * facts, pattern matching, thread checks, hotkey state, index folders, search
 * markers, the trial start and the system-specific calls. Its static
 * initialisation needs neither MainUI nor SWT (DeleteTool and LanneLor load it).
 */
public final class Utils {
	/** True on Windows, the system the product is made for. */
	private static final boolean WINDOWS = System.getProperty("os.name").startsWith("Windows");
	/** Host of the licence server (LicenseManager, LicenseNotifier). */
	private static final String LICENSE_HOST = "www.license-check.example";
	/** The files in the working folder that keep the trial start. */
	private static final String[] TRIAL_FILES = { ".config.1", ".config.2" };
	/** Milliseconds of a day. */
	private static final long DAY = 86400000L;
	/** Set while a thread writes a log line, so a failing log class reporting through logError cannot recurse. */
	private static final ThreadLocal<Boolean> WRITING = ThreadLocal.withInitial(() -> Boolean.FALSE);
	/** Charset of the lines in searchplusplus.log; null is the platform default. */
	private static String charset = null;

	/** DebugMode of config.xml: when true the log lines go to searchplusplus.log. */
	public static boolean debugMode = false;

	/** Name of the thread that handles file events (FileEventHandler). */
	public static final String EVENT_THREAD_NAME = "FileEventThread";
	/** Name MainUI gives the SearchThread that builds the index; file events and updates wait while it runs. */
	public static final String INDEX_THREAD_NAME = "IndexThread";
	/** Name of the thread that runs the IndexMonitor loop (MonitorThread). */
	public static final String monitorThreadName = "IndexMonitor";

	/** Keyboard monitor mode (KeyboardMonitorEnable): 0 none, 1 Ctrl + hotkey, 2 mouse shake. */
	public static int mode = 1;
	/** Index of the chosen hotkey in hotkeyNames and hotkeyCodes (MainScreenHotkey). */
	public static int hotkeyIndex = 0;
	/** Names of the keys offered after "Ctrl + ". */
	public static final String[] hotkeyNames = { "F1", "F2", "F3", "F4", "F5", "F6", "F7", "F8", "F9", "F10", "F11",
			"F12" };
	/** Windows virtual-key codes of hotkeyNames, index for index. */
	public static final int[] hotkeyCodes = { 0x70, 0x71, 0x72, 0x73, 0x74, 0x75, 0x76, 0x77, 0x78, 0x79, 0x7A, 0x7B };
	/** Virtual-key code of the Ctrl key (VK_CONTROL) that goes with the hotkey. */
	public static final int ctrlKey = 0x11;
	/** Time of the last hotkey press seen by HotkeyListener. */
	public static long lastKeyTime = 0;
	/** Code of the last hotkey press seen by HotkeyListener; 0 for none yet. */
	public static int lastKeyCode = 0;

	/** Set when the monitor is to run the index update at its next tick. */
	public static boolean indexUpdateDue = false;
	/** Default IndexCreateInterval, the idle time before an update. */
	public static final int DEFAULT_INDEX_CREATE_INTERVAL = 300;

	/** Result order (ListOrder): 0 newest first, 1 oldest first. */
	public static int sortOrder = 0;
	/** First of the two terms of a proximity query, set by proximityOf. */
	public static String NEAR_TERM_A = "";
	/** Second of the two terms of a proximity query, set by proximityOf. */
	public static String NEAR_TERM_B = "";
	/** First part of the highlight string "marker|w1|w2" of a proximity query. */
	public static final String RANGE_SEARCH_MARKER = "\u0001NEAR\u0001";

	/** Marks an error line of the extraction tools (Japanese Windows messages). */
	public static final String ERROR_MARKER = "\u30a8\u30e9\u30fc";
	/** Marks an error line of the extraction tools (English messages). */
	public static final String FAILURE_MARKER = "error";
	/** In an error line of jtFilter.vbe: Ichitaro's ActiveX object cannot be created. */
	public static final String ICHITARO_MISSING_MARKER = "ActiveX";
	/** In an error line of data.exe: no IFilter for the file. */
	public static final String IFILTER_MISSING_MARKER = "IFilter";
	/** Text of a file whose extraction ran out of memory: indexing stops (LanneLor then offers skip or more memory). */
	public static final String RESULT_FAILED = "\u0001OutOfMemory\u0001";
	/** Text of a file whose extraction failed otherwise: the file is skipped. */
	public static final String RESULT_SKIPPED = "\u0001ExtractionFailed\u0001";

	/** Default NotifyFile key, before the licence server gives one. */
	public static final String x = "none";
	/** Connect timeout to the licence server in milliseconds. */
	public static final int CONNECT_TIMEOUT = 10000;
	/** Read timeout from the licence server in milliseconds. */
	public static final int READ_TIMEOUT = 20000;

	/** IFilter status tool, run as "cmd /c start" + this. */
	public static final String filterPath = "IFilterStatus.exe";
	/** Command the uninstaller runs to stop the running search program. */
	public static final String portInUseCommand = "taskkill /F /IM searchplusplus.exe";

	private Utils() {
	}

	/**
	 * Writes a line to searchplusplus.log when debugMode is on.
	 *
	 * @param message the line, may be null
	 */
	public static void log(final String message) {
		write(false, Level.INFO, message);
	}

	/**
	 * Writes an error line to searchplusplus.log when debugMode is on, to standard error otherwise.
	 *
	 * @param message the line, may be null
	 */
	public static void logError(final String message) {
		write(false, Level.SEVERE, message);
	}

	/**
	 * Appends the path of a file that could not be extracted to unhandledFile.log (LanneLor shows it).
	 *
	 * @param path the file path
	 */
	public static void logUnhandledFile(final String path) {
		write(true, Level.INFO, path);
	}

	/**
	 * Writes a record to its own log file. SearchLog and UnhandledLog hang their files on one
	 * Logger, so the record is handed to the handler of its file only: unhandledFile.log is the
	 * one with the message-only format.
	 */
	private static void write(final boolean unhandled, final Level level, final String message) {
		if (!unhandled && !debugMode) {
			if (level == Level.SEVERE) {
				System.err.println(message);
			}
			return;
		}
		if (WRITING.get()) {
			System.err.println(message);
			return;
		}
		WRITING.set(Boolean.TRUE);
		try {
			final Logger logger = unhandled ? UnhandledLog.getLogger() : SearchLog.getLogger();
			if (logger == null) {
				System.err.println(message);
				return;
			}
			final LogRecord record = new LogRecord(level, message);
			final String encoding = unhandled ? "UTF-8" : charset;
			for (final Handler handler : logger.getHandlers()) {
				if (unhandled == "MessageOnlyFormatter".equals(handler.getFormatter().getClass().getSimpleName())) {
					if (!Objects.equals(encoding, handler.getEncoding())) {
						handler.setEncoding(encoding);
					}
					handler.publish(record);
				}
			}
		} catch (final Exception e) {
			System.err.println(message);
		} finally {
			WRITING.set(Boolean.FALSE);
		}
	}

	/** Flushes and closes searchplusplus.log and unhandledFile.log (before exit). */
	public static void flushLog() {
		SearchLog.closeLogger();
		UnhandledLog.closeLogger();
	}

	/**
	 * Sets the charset of searchplusplus.log to the one of the chosen language.
	 *
	 * @param name charset name (GBK, SJIS, BIG5)
	 */
	public static void setCharset(final String name) {
		charset = name;
	}

	/**
	 * Joins a folder and a name with exactly one separator, literally (no resolution).
	 *
	 * @param parent the folder, may end in a separator
	 * @param child the name, may be a wildcard or a dot-file
	 * @return the joined path
	 */
	public static String joinPath(final String parent, final String child) {
		if (parent.endsWith(File.separator)) {
			return parent + child;
		}
		return parent + File.separator + child;
	}

	/**
	 * @param path a file path
	 * @return its last element
	 */
	public static String getFileName(final String path) {
		return FilenameUtils.getName(path);
	}

	/**
	 * @param path a file path
	 * @return the extension without the dot, "" when there is none
	 */
	public static String getExtension(final String path) {
		return FilenameUtils.getExtension(path);
	}

	/**
	 * @param file a file
	 * @return the key of the file in the index (fileno): its canonical path
	 * @throws IOException if the path cannot be resolved
	 */
	public static String fileNumber(final File file) throws IOException {
		return file.getCanonicalPath();
	}

	/**
	 * @param file a file
	 * @return its last-modified time (filedate of the index)
	 */
	public static long lastModified(final File file) {
		return file.lastModified();
	}

	/**
	 * @param name a folder name
	 * @return true when it is all digits and fits in a long (an index number)
	 */
	public static boolean g(final String name) {
		return name.matches("[0-9]{1,18}");
	}

	/**
	 * @param time epoch milliseconds
	 * @return the date and time as text
	 */
	public static String formatTime(final long time) {
		return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date(time));
	}

	/**
	 * @param file a file
	 * @return its last-modified date and time as text
	 */
	public static String formatDate(final File file) {
		return formatTime(file.lastModified());
	}

	/**
	 * @param file a file
	 * @return its size in KB, rounded up
	 */
	public static String formatSize(final File file) {
		return NumberFormat.getIntegerInstance().format((file.length() + 1023) / 1024) + " KB";
	}

	/**
	 * @param type "dir", "nul" (no extension) or an extension
	 * @return the icon image of the type, a resource beside FileListTable
	 */
	public static String getIconName(final String type) {
		switch (type.toLowerCase()) {
		case "dir":
			return "newFolder.png";
		case "pdf":
			return "newPDF.png";
		case "doc": case "docx": case "docm": case "dot": case "dotx":
			return "newDoc.png";
		case "rtf":
			return "newRTF.png";
		case "xls": case "xlsx": case "xlsm": case "xlt": case "xltx":
			return "newExcel.png";
		case "csv":
			return "newcsv.png";
		case "htm": case "html": case "mht": case "mhtml":
			return "newHtml.png";
		case "xps":
			return "xps.png";
		case "vsd": case "vsdx":
			return "newVisio.png";
		case "ppt": case "pptx": case "pps": case "ppsx":
			return "newPpt.png";
		case "xdw": case "xbd":
			return "docuworks.png";
		case "jtd": case "jtdc": case "jfw":
			return "ichitaro.png";
		default:
			return "newOther.png";
		}
	}

	/**
	 * @param path an absolute path
	 * @param folders absolute folder paths, or null
	 * @return true when the path is one of the folders or lies under one
	 */
	public static boolean matchesAny(final String path, final String[] folders) {
		if (folders == null) {
			return false;
		}
		for (final String folder : folders) {
			if (!folder.isEmpty() && (IOCase.SYSTEM.checkEquals(path, folder) || IOCase.SYSTEM.checkStartsWith(path,
					folder.endsWith(File.separator) ? folder : folder + File.separator))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * @param path an absolute path
	 * @param includes the include folders of a rule
	 * @param excludes the exclude folders of the rule, or null
	 * @return true when the path is under an include folder and under no exclude folder
	 */
	public static boolean matchesPatterns(final String path, final String[] includes, final String[] excludes) {
		return matchesAny(path, includes) && !matchesAny(path, excludes);
	}

	/**
	 * @param path a file path
	 * @param types the excluded file types, ";"-separated wildcards such as "*.exe;*.dll"
	 * @param indexed true for a path read from the index: a file that no longer exists is excluded too
	 * @return true when the file is excluded
	 */
	public static boolean matchesExclude(final String path, final String types, final boolean indexed) {
		return matchesFilter(path, types) || (indexed && !new File(path).exists());
	}

	/**
	 * @param path a file path
	 * @param patterns ";"-separated file name wildcards such as "*.doc;*.pdf"
	 * @return true when the file name matches one of them, ignoring case
	 */
	public static boolean matchesFilter(final String path, final String patterns) {
		final String name = FilenameUtils.getName(path);
		for (final String pattern : patterns.split(";")) {
			if (!pattern.trim().isEmpty() && FilenameUtils.wildcardMatch(name, pattern.trim(), IOCase.INSENSITIVE)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * @param name a thread name
	 * @return true when a thread other than the current one runs under that name
	 */
	public static boolean isThreadRunning(final String name) {
		final Thread[] threads = new Thread[Thread.activeCount() * 2 + 1];
		final int count = Thread.enumerate(threads);
		for (int i = 0; i < count; i++) {
			if (threads[i] != Thread.currentThread() && name.equals(threads[i].getName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * @param time a time of day today, epoch milliseconds
	 * @return its next occurrence: the same time tomorrow when it has passed
	 */
	public static long normalizeTime(final long time) {
		return time > System.currentTimeMillis() ? time : time + DAY;
	}

	/**
	 * Makes the index folder IndexDir/number ready for the index of a rule: a new
	 * numbered folder when there is none, and the rule's old data removed on a rebuild.
	 *
	 * @param indexDir IndexDir
	 * @param latest the latest index number, -1 for none
	 * @param name the rule name
	 * @param recreate true to remove the rule's old index data
	 */
	public static void prepareIndex(final String indexDir, final long latest, final String name,
			final boolean recreate) {
		final File numbered = new File(joinPath(indexDir,
				String.valueOf(latest < 0 ? System.currentTimeMillis() : latest)));
		numbered.mkdirs();
		if (recreate) {
			FileUtils.deleteQuietly(new File(joinPath(numbered.getPath(), name)));
			// the line index FileIndexer keeps beside the rule's index
			FileUtils.deleteQuietly(new File(joinPath(numbered.getPath(), name) + "\\subIndex"));
		}
	}

	/**
	 * Deletes the index data: the numbered folders under IndexDir, then IndexDir if it is left empty.
	 *
	 * @param indexDir IndexDir
	 */
	public static void deleteIndexData(final String indexDir) {
		final File[] folders = new File(indexDir).listFiles();
		if (folders != null) {
			for (final File folder : folders) {
				if (folder.isDirectory() && g(folder.getName())) {
					FileUtils.deleteQuietly(folder);
				}
			}
		}
		new File(indexDir).delete();
	}

	/**
	 * Reads a proximity query "w1 NEAR/n w2" (the words may be quoted) and sets
	 * NEAR_TERM_A and NEAR_TERM_B to the two words in the index's term form.
	 *
	 * @param query the search text
	 * @return n, the largest distance of the words, or -1 for any other query
	 */
	public static int proximityOf(final String query) {
		final String[] parts = query.trim().split(" +");
		if (parts.length != 3 || !parts[1].toUpperCase().matches("NEAR/[0-9]{1,4}")) {
			return -1;
		}
		final JapaneseAnalyzer analyzer = new JapaneseAnalyzer();
		final String[] first = analyzer.tokenize(parts[0].replace("\"", "")).split(" ");
		final String[] second = analyzer.tokenize(parts[2].replace("\"", "")).split(" ");
		analyzer.close();
		if (first[0].isEmpty() || second[0].isEmpty()) {
			return -1;
		}
		NEAR_TERM_A = first[first.length - 1];
		NEAR_TERM_B = second[0];
		return Integer.parseInt(parts[1].substring(5));
	}

	/**
	 * Groups the matched lines into blocks with their context lines, as
	 * [size, start, match..., end] repeated, size counting start, matches and end.
	 *
	 * @param matchLines matched line numbers (1-based, ascending)
	 * @param context context lines before and after a match
	 * @param total number of lines of the text
	 * @return the blocks, never empty
	 */
	public static Vector<Integer> groupAbstractLines(final int[] matchLines, final int context, final int total) {
		final Vector<Integer> groups = new Vector<Integer>();
		final List<Integer> block = new ArrayList<Integer>();
		int end = 0;
		for (final int line : matchLines) {
			final int start = Math.max(1, line - context);
			if (block.isEmpty() || start > end + 1) {
				if (!block.isEmpty()) {
					addBlock(groups, block, end);
				}
				block.clear();
				block.add(start);
			}
			if (block.size() == 1 || block.get(block.size() - 1) != line) {
				block.add(line);
			}
			end = Math.min(total, line + context);
		}
		if (block.isEmpty()) {
			block.add(1);
			end = Math.min(total, context);
		}
		addBlock(groups, block, end);
		return groups;
	}

	/** Adds one block [size, start, match..., end] to the groups. */
	private static void addBlock(final Vector<Integer> groups, final List<Integer> block, final int end) {
		groups.add(block.size() + 1);
		groups.addAll(block);
		groups.add(end);
	}

	/**
	 * @return true where table rows are drawn taller than on Windows (default row height 68 instead of 60)
	 */
	public static boolean usesTallRows() {
		return !WINDOWS;
	}

	/**
	 * @return the PDF reader, run as "viewer /A page=N file": Adobe Reader found under the
	 *         program folders, else AcroRd32.exe through PATH
	 */
	public static String getViewerPath() {
		for (final String root : new String[] { System.getenv("ProgramFiles(x86)"), System.getenv("ProgramFiles") }) {
			final File adobe = new File(String.valueOf(root), "Adobe");
			if (root != null && adobe.isDirectory()) {
				for (final File reader : FileUtils.listFiles(adobe,
						new NameFileFilter(new String[] { "AcroRd32.exe", "Acrobat.exe" }, IOCase.INSENSITIVE),
						TrueFileFilter.INSTANCE)) {
					return reader.getPath();
				}
			}
		}
		return "AcroRd32.exe";
	}

	/**
	 * @return the stored trial start (epoch milliseconds) or "" when none is stored;
	 *         of the two copies the earlier counts
	 */
	public static String b() {
		String start = "";
		for (final String name : TRIAL_FILES) {
			final File file = new File(name);
			try {
				final String stored = file.isFile() ? FileUtils.readFileToString(file, "UTF-8").trim() : "";
				if (g(stored) && (start.isEmpty() || Long.parseLong(stored) < Long.parseLong(start))) {
					start = stored;
				}
			} catch (final IOException e) {
				logError(name + ":" + e.getMessage());
			}
		}
		return start;
	}

	/**
	 * Stores the trial start in .config.1 and .config.2 of the working folder; an
	 * earlier start stored there is kept.
	 *
	 * @param start epoch milliseconds
	 * @throws IOException if a file cannot be written
	 */
	public static void b(final String start) throws IOException {
		final String stored = b();
		final String kept = !stored.isEmpty() && Long.parseLong(stored) < Long.parseLong(start) ? stored : start;
		for (final String name : TRIAL_FILES) {
			FileUtils.writeStringToFile(new File(name), kept, "UTF-8");
		}
	}

	/**
	 * Probes the licence server, or the HTTP proxy when ProxyEnable is 1, within CONNECT_TIMEOUT.
	 *
	 * @param config the configuration with the proxy settings
	 * @return true when the connection can be made
	 */
	public static boolean canConnect(final XmlConfig config) {
		try (final Socket socket = new Socket()) {
			if ("1".equals(config.getProxyEnable())) {
				socket.connect(new InetSocketAddress(config.getProxy(), Integer.parseInt(config.getProxyPort().trim())),
						CONNECT_TIMEOUT);
			} else {
				socket.connect(new InetSocketAddress(LICENSE_HOST, 80), CONNECT_TIMEOUT);
			}
			return true;
		} catch (final Exception e) {
			log("canConnect:" + e.getMessage());
			return false;
		}
	}

	/**
	 * @param name a shell folder: "Startup" or "MyDocuments"
	 * @return the user's folder of that name (the user's home for other names)
	 */
	public static String getShellFolder(final String name) {
		final String home = System.getProperty("user.home");
		if ("Startup".equals(name)) {
			return joinPath(home, WINDOWS ? "AppData\\Roaming\\Microsoft\\Windows\\Start Menu\\Programs\\Startup"
					: ".config" + File.separator + "autostart");
		}
		if ("MyDocuments".equals(name)) {
			return joinPath(home, "Documents");
		}
		return home;
	}

	/**
	 * @return the all-users Startup folder, or "" when there is none
	 */
	public static String getCommonStartupLink() {
		final String folder = WINDOWS
				? joinPath(String.valueOf(System.getenv("ProgramData")),
						"Microsoft\\Windows\\Start Menu\\Programs\\StartUp")
				: "/etc/xdg/autostart";
		return new File(folder).isDirectory() ? folder : "";
	}

	/**
	 * Called once the main window has been hidden to the tray: returns the memory
	 * its content held, as trimming the working set does on Windows.
	 *
	 * @param ui the main window
	 */
	public static void minimizeWindow(final MainUI ui) {
		System.gc();
	}

	/** Called once the main window has been shown again: takes it out of the minimised state and to the front. */
	public static void restoreWindow() {
		MainUI.mainShell.setMinimized(false);
		MainUI.mainShell.forceActive();
	}

	/** Powers the computer off through Windows' shutdown command; where that fails the failure is logged. */
	public static void shutdownComputer() {
		try {
			Runtime.getRuntime().exec(new String[] { "cmd", "/c", "shutdown", "/s", "/t", "0" });
		} catch (final IOException e) {
			logError("shutdown:" + e.getMessage());
		}
	}
}
