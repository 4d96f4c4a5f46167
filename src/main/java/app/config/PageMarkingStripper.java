/*
 * Extracts PDF text like the base stripper but writes a marker after each page, holding a
 * translated page label and the page number, e.g. <<--label3-->> between line separators. The
 * translator is stored in a static field, so the most recently constructed instance's translator
 * is used by all instances.
 */
package app.config;

import java.io.IOException;

import org.apache.pdfbox.util.PDFTextStripper;

import ui.Translator;

/**
 * ページ位置マーキングオーバーライドストリッパークラス
 */
public final class PageMarkingStripper extends PDFTextStripper {
	/** 多言語翻訳クラス */
	private static Translator labels;

	/** コンストラクタ */
	public PageMarkingStripper(Translator labels) throws IOException {
		this.labels = labels;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected final void writePageEnd() {
		try {
			output.write(System.getProperty("line.separator"));
			output.write("<<--" + labels.translate("Page_") + getCurrentPageNo() + "-->>");
			output.write(System.getProperty("line.separator"));
			super.writePageEnd();
		} catch (Throwable ex) {
			// Write errors are rethrown unchanged even though the override declares none.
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
		throw (T) thrown;
	}
}
