/*
 * Extracts plain text from a file path or URL. When the configuration maps the file's extension to
 * "1", an external command converts the file, and the file named on its last output line is read
 * in. If that fails, certain extensions fall back to a second script. Otherwise PDFs go through
 * PDFBox with a page-marking stripper and everything else goes through a Tika detecting parser.
 * All working state lives in static fields, so calls must not overlap.
 */
package app.config;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;

import org.apache.commons.io.FileUtils;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.tika.detect.DefaultDetector;
import org.apache.tika.detect.Detector;
import org.apache.tika.exception.TikaException;
import org.apache.tika.io.TikaInputStream;
import org.apache.tika.metadata.Metadata;
import org.apache.tika.parser.ParseContext;
import org.apache.tika.parser.Parser;
import org.apache.tika.sax.BodyContentHandler;

import ui.Translator;
import ui.Utils;

public final class TextExtractor {
	private static ByteArrayOutputStream output = null;
	private static InputStream stream = null;
	private static ParseContext parseContext;
	private static Detector detector;
	private static DetectingParser parser;
	private static Metadata metadata;
	private static String text;
	private static Translator translator;
	private static boolean pdfHandled = false;

	public static void setTranslator(final Translator translator) {
		TextExtractor.translator = translator;
	}

	private static void resetState() {
		parseContext = null;
		detector = null;
		parser = null;
	}

	public static boolean isPdfHandled() {
		return pdfHandled;
	}

	/**
	 * Stops at the first output line that holds an error or failure marker and returns false.
	 * Otherwise the last line names a Shift_JIS file whose contents become text. If that file is
	 * missing, text keeps its earlier value.
	 */
	private static boolean runJtFilter(final String aFile) throws IOException {
		boolean success = true;
		final Process proc = Runtime.getRuntime()
				.exec(new String[] { "cscript", "-nologo", "jtFilter.vbe", aFile }); // $NON-NLS-1$

		final BufferedReader stdInput = new BufferedReader(new InputStreamReader(proc.getInputStream(),
				"Shift_JIS")); // $NON-NLS-1$

		// read the output from the command
		String s;
		String lastline = ""; // $NON-NLS-1$
		while ((s = stdInput.readLine()) != null) {
			lastline = s;
			if (s.contains(Utils.ERROR_MARKER) || s.contains(Utils.FAILURE_MARKER)) {
				if (s.contains(Utils.ICHITARO_MISSING_MARKER)) {
					Utils.log("Ichitaro Software not installed: " + aFile); // $NON-NLS-1$
				}
				success = false;
				break;
			}
		}
		stdInput.close();

		// the last output line is the path of the file holding the extracted text
		if (success) {
			final File textFile = new File(lastline);
			if (textFile.exists()) {
				text = FileUtils.readFileToString(textFile, "Shift_JIS"); // $NON-NLS-1$
			}
		}

		return success;
	}

	public static String extractText(final String aFile, final XmlConfig xmlCfg) {
		try {
			pdfHandled = false;
			// Only the exact value "1" selects the external-command path. Any other value,
			// including null, takes the library path.
			if ("1".equals(xmlCfg.getIFilter(Utils.getExtension(aFile)))) // $NON-NLS-1$
			{
				try {
					// Clearing first means a failed run returns an empty string rather than the
					// previous call's text.
					text = ""; // $NON-NLS-1$
					final Process proc = Runtime.getRuntime().exec(new String[] { "data.exe", "d", aFile, "z" });// $NON-NLS-1$ //
																										// $NON-NLS-2$
					boolean success = true;
					final BufferedReader stdInput = new BufferedReader(
							new InputStreamReader(proc.getInputStream(), "Shift_JIS")); // $NON-NLS-1$

					// read the output from the command
					String s;
					String lastline = ""; // $NON-NLS-1$
					while ((s = stdInput.readLine()) != null) {
						lastline = s;
						if (s.contains(Utils.ERROR_MARKER) || s.contains(Utils.FAILURE_MARKER)) {
							if (s.contains(Utils.IFILTER_MISSING_MARKER)) {
								Utils.log("IFilter not installed: " + aFile); // $NON-NLS-1$
							}
							success = false;
							break;
						}
					}
					stdInput.close();

					if (success) {
						final File textFile = new File(lastline);
						if (textFile.exists()) {
							// Unlike the fallback script's output, this file is read as UTF-8.
							text = FileUtils.readFileToString(textFile, "UTF-8"); // $NON-NLS-1$
						}
					} else // jtd, jtdc, jfw files
					{
						final String lowerF = aFile.toLowerCase();
						if (lowerF.endsWith("jtd") || lowerF.endsWith("jtdc") || lowerF.endsWith("jfw")) // $NON-NLS-1$ //
																										// $NON-NLS-2$ //
																										// $NON-NLS-3$
						{
							success = runJtFilter(aFile);
						}
					}
				} catch (final Exception e) {
					// Errors here are logged and swallowed, so the outer catches never see them
					// and text stays as set so far.
					Utils.log(e.getMessage());
				}
			} else {

				// create context, config, etc
				parseContext = new ParseContext();

				// config auto detection, parse and content handlers
				detector = new DefaultDetector();
				parser = new DetectingParser(detector);

				parseContext.set(Parser.class, parser);

				output = new ByteArrayOutputStream();
				metadata = new Metadata();
				metadata.add("Content-Encoding", "utf-8"); // $NON-NLS-1$
				text = ""; //$NON-NLS-1$

				final File fFile = new File(aFile);
				URL aUrl = null;

				// A path that is not an existing regular file is parsed as a URL. A malformed one
				// throws MalformedURLException, which reaches the general catch and yields
				// RESULT_SKIPPED.
				if (fFile.isFile()) {
					aUrl = fFile.toURI().toURL();
				} else {
					aUrl = new URL(aFile);
				}
				// PDF files are extracted with PDFBox
				final String extension = Utils.getExtension(aFile);
				if (!extension.isEmpty()) {
					// The extension match ignores case, so "REPORT.PDF" also takes the PDFBox
					// route.
					if ("pdf".equalsIgnoreCase(extension)) { // $NON-NLS-1$
						final PDDocument doc = PDDocument.load(aFile);
						try {
							final PageMarkingStripper stripper = new PageMarkingStripper(translator);
							text = stripper.getText(doc);
						} finally {
							doc.close();
						}
						pdfHandled = true;
					}
				}

				// A PDF never falls back to Tika: if PDFBox throws, control leaves the try before
				// this point.
				if (!pdfHandled) {
					stream = TikaInputStream.get(aUrl, metadata);
					// register SAX handler
					final BodyContentHandler handler = new BodyContentHandler(output);
					final int parseStatus = parser.parseStream(stream, handler, metadata, parseContext);
					// A status of -1 yields empty text. Any other status takes whatever the body
					// handler buffered.
					if (-1 == parseStatus) {
						text = ""; // $NON-NLS-1$
					} else {
						text = output.toString();
						output.close();
					}
					stream.close();
					stream = null;
				}
				resetState();
			}
		} catch (final OutOfMemoryError e) {
			// Running out of memory marks the file unhandled and returns RESULT_FAILED.
			Utils.logUnhandledFile(aFile);
			Utils.log("memory exception" + e.getMessage()); //$NON-NLS-1$
			text = Utils.RESULT_FAILED;
		} catch (final TikaException e) {
			// Tika and missing-file errors return empty text without recording the file as
			// unhandled.
			text = ""; // $NON-NLS-1$
			Utils.log(e.getMessage());
		} catch (final FileNotFoundException e) {
			text = ""; // $NON-NLS-1$
			Utils.log(e.getMessage());
		} catch (final Exception e) {
			// Any other exception records the file and returns RESULT_SKIPPED.
			Utils.logUnhandledFile(aFile);
			Utils.log("general exception" + e.getMessage()); //$NON-NLS-1$
			text = Utils.RESULT_SKIPPED;
		} finally {
			// Closes whatever an exception left open and clears the parser state, so the next call
			// starts fresh. Errors on close are only logged.
			try {
				if (stream != null) {
					stream.close();
					stream = null;
				}
				if (output != null) {
					output.close();
					output = null;
				}

				resetState();
			} catch (final Exception e) {
				Utils.log("finally catch" + e.getMessage());
			}
		}
		return text;
	}
}
