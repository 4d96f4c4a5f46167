/*
 * Lazily creates one shared file-backed logger and closes it on request. Both methods are
 * synchronized over the same pair of static fields. If the default log file already exists, a name
 * suffixed with the current time in milliseconds is used, so the earlier file is not overwritten.
 */
package app.config;

import java.io.File;
import java.util.Date;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;

import ui.Utils;

public final class SearchLog {
	private static Logger s_logger = null;
	private static FileHandler s_handler = null;

	public static synchronized Logger getLogger() {
		try {
			if (s_logger == null) {
				final File f = new File("searchplusplus.log"); // $NON-NLS-1$
				if (f.exists()) {
					final Date now = new java.util.Date();
					s_handler = new FileHandler("searchplusplus.log." + String.valueOf(now.getTime())); // $NON-NLS-1$
				} else {
					s_handler = new FileHandler("searchplusplus.log"); // $NON-NLS-1$
				}

				s_handler.setLevel(Level.INFO);
				s_handler.setFormatter(new LogFormatter());

				s_logger = Logger.getLogger("Searchplusplus"); // $NON-NLS-1$
				s_logger.addHandler(s_handler);
			}
		} catch (final Exception e) {
			// If handler creation fails, the error is logged and null is returned unless a logger
			// was set up earlier.
			Utils.logError(e.getMessage());
		}
		return s_logger;
	}

	public static synchronized void closeLogger() {
		try {
			if (s_logger == null) {
				return;
			}
			s_logger.removeHandler(s_handler);
			s_handler.close();
			s_handler = null;
			s_logger = null;
		} catch (final Exception e) {
			Utils.logError(e.getMessage());
		}
	}

}
