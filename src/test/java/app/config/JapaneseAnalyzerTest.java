package app.config;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The index's analyzer: Japanese text in basic forms without particles, widths
 * folded; English text lower-cased and stemmed.
 */
public class JapaneseAnalyzerTest {

	@Test
	public void tokenizesJapanese() {
		final JapaneseAnalyzer analyzer = new JapaneseAnalyzer();
		assertEquals("東京 都 住む", analyzer.tokenize("東京都に住んでいます"));
		assertEquals("私 日本語 文章 検索 する", analyzer.tokenize("私は日本語の文章を検索します。"));
		// Full-width letters and digits fold to half width and lower case, and each digit becomes
		// its own token.
		assertEquals("abc 1 2 3 コンピュータ", analyzer.tokenize("ＡＢＣ１２３ コンピューター"));
		analyzer.close();
	}

	@Test
	public void tokenizesEnglish() {
		final JapaneseAnalyzer analyzer = new JapaneseAnalyzer();
		assertEquals("the run dog jump over fenc", analyzer.tokenize("The running dogs jumping over Fences"));
		// Empty input gives an empty string.
		assertEquals("", analyzer.tokenize(""));
		analyzer.close();
	}
}
