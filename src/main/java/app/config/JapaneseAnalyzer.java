/*
 * Builds a Japanese analysis chain for Lucene and offers a helper that turns a string into
 * space-separated analyzed terms. createComponents is invoked through the inherited tokenStream
 * machinery that tokenize uses, so every tokenize call runs text through one chain: width
 * normalization, punctuation removal, part-of-speech and word stop filtering, base-form reduction,
 * katakana stemming, lowercasing and Porter stemming. Any failure during analysis makes tokenize
 * return an empty string instead of throwing.
 */
package app.config;

import java.io.Reader;
import java.io.StringReader;

import org.apache.lucene.analysis.LowerCaseFilter;
import org.apache.lucene.analysis.PorterStemFilter;
import org.apache.lucene.analysis.ReusableAnalyzerBase;
import org.apache.lucene.analysis.StopFilter;
import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.ja.JapaneseBasicFormFilter;
import org.apache.lucene.analysis.ja.JapaneseKatakanaStemFilter;
import org.apache.lucene.analysis.ja.JapanesePartOfSpeechStopFilter;
import org.apache.lucene.analysis.ja.JapanesePunctuationFilter;
import org.apache.lucene.analysis.ja.JapaneseTokenizer;
import org.apache.lucene.analysis.ja.JapaneseWidthFilter;
import org.apache.lucene.analysis.tokenattributes.CharTermAttribute;
import org.apache.lucene.util.Version;

/**
 * 日本語アナライザークラス<br>
 */
public final class JapaneseAnalyzer extends org.apache.lucene.analysis.ja.JapaneseAnalyzer {
	/** コンストラクタ */
	public JapaneseAnalyzer() {
		super(Version.LUCENE_35);
	}

	/**
	 * 日本語Analyzer<br>
	 * トークナイザーフィルタ=幅、句読点、品詞、ストップワード、基本形、カタカナ語末ー削除、小文字、ステミング<br>
	 * @param fieldName フィールド名
	 * @param reader 入力Reader
	 */
	protected final ReusableAnalyzerBase.TokenStreamComponents createComponents(String fieldName, Reader reader) {
		JapaneseTokenizer source = new JapaneseTokenizer(reader, null, null);
		// Order matters: width normalization runs first so later punctuation and stop checks see
		// normalized characters, and lowercasing precedes the Porter stemmer, which expects
		// lowercase input.
		TokenStream filter = new JapaneseWidthFilter(source);
		filter = new JapanesePunctuationFilter(true, filter);
		filter = new JapanesePartOfSpeechStopFilter(true, filter, getDefaultStopTags());
		// Uses the stop word set and match version inherited from the parent analyzer.
		filter = new StopFilter(matchVersion, filter, stopwords);
		filter = new JapaneseBasicFormFilter(filter);
		filter = new JapaneseKatakanaStemFilter(filter);
		filter = new LowerCaseFilter(matchVersion, filter);
		// Porter stemming acts on Latin-alphabet tokens, so English words mixed into Japanese text
		// are reduced as well, e.g. running becomes run.
		filter = new PorterStemFilter(filter);
		return new ReusableAnalyzerBase.TokenStreamComponents(source, filter);
	}

	/**
	 * 日本語トークナイザー<br>
	 * 指定文字列を日本語トークナイザー処理する<br>
	 * @param str 文字列
	 * @return 解析文字列
	 */
	public final String tokenize(String str) {
		String result = "";
		try {
			// createComponents ignores the field name, so null is passed here.
			TokenStream tokenStream = tokenStream(null, new StringReader(str));
			tokenStream.reset();
			// Terms are joined with single spaces, e.g. tokens A, B, C give "A B C"; input with no
			// surviving tokens gives an empty string.
			while (tokenStream.incrementToken()) {
				if (result.isEmpty()) {
					result = tokenStream.getAttribute(CharTermAttribute.class).toString();
				} else {
					result += " " + tokenStream.getAttribute(CharTermAttribute.class).toString();
				}
			}
		} catch (Exception ex) {
			// Any analysis failure discards the partial output built so far.
			result = "";
		}
		return result;
	}
}
