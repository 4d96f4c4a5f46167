package app.config;

import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;

import ui.Utils;

public final class UnhandledLog {
	private static Logger s_logger = null;
	private static FileHandler s_handler = null;

	/**
	 * Returns a Log that will write messages to a file. The first time you call
	 * this method it will initialize a new log, which remains open until
	 * closeLogger() is called.
	 *
	 * @return A Logger that will write directly to a file.
	 */
	public static synchronized Logger getLogger() {
		try {
			if (s_logger == null) {
				// The file name is fixed, so each new log replaces the previous file.
				s_handler = new FileHandler("unhandledFile.log"); // $NON-NLS-1$

				s_handler.setLevel(Level.INFO);
				s_handler.setFormatter(new MessageOnlyFormatter());

				// SearchLog uses the same logger name. Logger.getLogger returns one shared logger,
				// so while both handlers are attached, each message goes to both files.
				s_logger = Logger.getLogger("Searchplusplus"); // $NON-NLS-1$
				s_logger.addHandler(s_handler);
			}
		} catch (final Exception e) {
			Utils.logError(e.getMessage());
		}
		return s_logger;
	}

	/**
	 * Closes the file Handler and its associated stream, effectively closing the
	 * log. The next call to getLogger() will initialize again the log, creating
	 * another empty file.
	 */
	public static synchronized void closeLogger() {
		try {
			if (s_logger == null) {
				return;
			}
			// Only this class's handler is removed. A SearchLog handler stays on the shared
			// logger.
			s_logger.removeHandler(s_handler);
			s_handler.close();
			s_handler = null;
			s_logger = null;
		} catch (final Exception e) {
			Utils.logError(e.getMessage());
		}
	}
}
