package ui;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

import org.apache.commons.io.FileUtils;

import app.config.XmlConfig;

/**
 * Test helper: makes the working folder of the test JVM (surefire's
 * workingDirectory, target/test-run/tool) look like a fresh run folder:
 * config.xml in its first-run form and the language files from src/main/dist
 * (the launcher _search.exe is left out, so no test can start the main program).
 */
public final class RunFolder {
	/** src/main/dist, passed by surefire as the system property dist.dir. */
	private static final File DIST = new File(System.getProperty("dist.dir", "../../../src/main/dist"));

	private RunFolder() {
	}

	/**
	 * Copies a fresh config.xml and the language files into the working folder.
	 *
	 * @return the fresh configuration
	 * @throws IOException if a file cannot be copied
	 */
	public static XmlConfig fresh() throws IOException {
		// Only top-level entries are copied. copyFileToDirectory overwrites, so each call resets
		// config.xml to its first-run form.
		for (final File file : DIST.listFiles()) {
			if (!"_search.exe".equals(file.getName())) {
				FileUtils.copyFileToDirectory(file, new File("."));
			}
		}
		return new XmlConfig("config.xml");
	}

	/**
	 * @param lang "english", "japanese", "chinese" or "chinese_FT"
	 * @return that language file of the working folder
	 * @throws IOException if it cannot be read
	 */
	public static Properties messages(final String lang) throws IOException {
		final Properties messages = new Properties();
		// Read from the working folder, so fresh() must have copied the language files first.
		try (FileInputStream in = new FileInputStream(lang + ".properties")) {
			messages.load(in);
		}
		return messages;
	}
}
