/*
 * Wraps Tika's automatic parser so that a caller-supplied detector decides the media type before
 * parsing, and a stream detected as ZIP is returned unparsed with -1. parseStream wraps the input
 * in a TikaInputStream backed by temporary resources, records the detected type in the metadata,
 * guards the handler with a SecureContentHandler and hands off to the inherited parse. Any
 * throwable, checked or not, is rethrown unchanged through sneakyThrow, so callers can see
 * IOException or SAXException although only TikaException is declared.
 */
package app.config;

import java.io.InputStream;

import org.apache.tika.config.TikaConfig;
import org.apache.tika.detect.Detector;
import org.apache.tika.exception.TikaException;
import org.apache.tika.io.TemporaryResources;
import org.apache.tika.io.TikaInputStream;
import org.apache.tika.metadata.Metadata;
import org.apache.tika.mime.MediaType;
import org.apache.tika.parser.AutoDetectParser;
import org.apache.tika.parser.ParseContext;
import org.apache.tika.sax.SecureContentHandler;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;

/**
 * Detector機構追加のTikaのAutoDetectParser<br>
 */
public final class DetectingParser extends AutoDetectParser {
	/**
	 * コンストラクタ<br>
	 * @param detector 使用するDetector
	 */
	public DetectingParser(Detector detector) {
		// Starts from the default Tika configuration and then replaces its detector, so only the
		// detector differs from a plain AutoDetectParser.
		super(TikaConfig.getDefaultConfig());
		setDetector(detector);
	}

	/**
	 * ストリームの種類を判定して解析する<br>
	 * ZIP形式の場合は解析しない<br>
	 * @return -1:ZIP形式のため未解析,1:解析済み
	 */
	public final int parseStream(InputStream input, ContentHandler handler, Metadata metadata, ParseContext context) throws TikaException {
		try {
			TemporaryResources tmp = new TemporaryResources();
			try {
				TikaInputStream taggedInput = TikaInputStream.get(input, tmp);
				MediaType type = getDetector().detect(taggedInput, metadata);
				// Only an exact match of the full type string returns -1; every other detected
				// type goes on to parsing.
				if ("application/zip".equals(type.toString())) {
					taggedInput.close();
					tmp.dispose();
					return -1;
				}
				// Stores the detected type in the metadata, where the caller can read it after the
				// call.
				metadata.set(Metadata.CONTENT_TYPE, type.toString());
				SecureContentHandler sch = null;
				if (handler != null) {
					// Ties the handler to the tagged stream so Tika's decompression-bomb checks
					// can compare output size against input read.
					sch = new SecureContentHandler(handler, taggedInput);
				}
				try {
					super.parse(taggedInput, sch, metadata, context);
				} catch (SAXException e) {
					// If the SAX exception was raised by the secure handler's limits,
					// throwIfCauseOf rethrows it as a TikaException; otherwise the original
					// exception is rethrown.
					if (sch != null)
						sch.throwIfCauseOf(e);
					throw e;
				}
			} finally {
				// Releases temporary files or streams on every exit, including failures during
				// detection or parsing.
				tmp.dispose();
			}
			return 1;
		} catch (Throwable ex) {
			throw sneakyThrow(ex);
		}
	}

	/**
	 * 検査例外を宣言せずにそのまま再送出する
	 * @param thrown 例外
	 * @return 戻ることはない
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to T is erased at runtime, so any Throwable is thrown without a throws clause;
		// the return type exists only so call sites can write throw sneakyThrow(...).
		throw (T) thrown;
	}
}
