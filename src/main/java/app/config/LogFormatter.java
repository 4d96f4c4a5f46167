package app.config;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

/**
 * One line per record: date and time, level and message.
 */
final class LogFormatter extends Formatter {
	@Override
	public final String format(final LogRecord record) {
		return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS").format(new Date(record.getMillis())) + " "
				+ record.getLevel() + " " + formatMessage(record) + System.getProperty("line.separator");
	}
}
