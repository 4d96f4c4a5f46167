package app.config;

import java.util.logging.Formatter;
import java.util.logging.LogRecord;

/**
 * Only the message will be written.
 */
final class MessageOnlyFormatter extends Formatter {
	@Override
	public final String format(final LogRecord record) {
		// Level, time and source are left out. Each record becomes its message plus the platform
		// line separator.
		return record.getMessage() + System.getProperty("line.separator");
	}
}
