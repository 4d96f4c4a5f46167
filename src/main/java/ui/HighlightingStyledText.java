/*
 * StyledText that shows a file's search results in several modes and colours keyword hits. Each
 * public show method sets the mode, keywords, matches and file name, reports the mode to the
 * ViewModeListener, then starts a TextActionThread. The package-level builders (buildMatchText,
 * renderAll, highlightAllMatches) assemble text and StyleRange lists in a StringBuffer and post
 * both through Display.asyncExec, sending progress text along the way. Highlighting either
 * tokenizes each line with the Lucene analyzer and keeps only token runs that spell a whole
 * keyword phrase, or applies a case-insensitive regex for range searches. nextMatch and
 * previousMatch then step through the applied ranges by matchIndex.
 */
package ui;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import app.config.JapaneseAnalyzer;
import app.config.XmlConfig;
import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.tokenattributes.CharTermAttribute;
import org.apache.lucene.analysis.tokenattributes.OffsetAttribute;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;

public final class HighlightingStyledText extends StyledText {
	/**
	 * When true, appendLine prefixes each line with a padded number and ':  ', and highlight
	 * offsets are shifted past that prefix; the builders overwrite it while running.
	 */
	private boolean lineNumbered = false;
	private String[] lines;
	/**
	 * Each primary is parsed as a decimal line number by hasMatchOnLine and highlightAllMatches.
	 */
	private NumberedLine[] matches;
	private String fileName;
	private Color foregroundColor;
	private Color highlightColor;
	/**
	 * 0 after clearText, 1 for the match list, 2 for a full file or page, 3 for selected lines or
	 * keyword matches.
	 */
	private int mode;
	Translator messages;
	private ViewModeListener stateHandler;
	private XmlConfig settings;
	/**
	 * Split on '|': a range search starts with Utils.RANGE_SEARCH_MARKER followed by start and end
	 * patterns; otherwise each part is a phrase.
	 */
	private String keywords;
	private Font font;
	int currentLine = 1;
	/**
	 * Index into getStyleRanges() of the selected match; -1 means before the first.
	 */
	private int matchIndex = -1;
	private Analyzer analyzer;
	private Color[] highlightPalette = new Color[9];

	public final void setLineNumbered(boolean lineNumbered) {
		this.lineNumbered = lineNumbered;
	}

	/**
	 * Empty override so SWT accepts this subclass of StyledText; the inherited check throws for
	 * subclasses outside SWT.
	 */
	protected final void checkSubclass() {
	}

	@Override
	public final void dispose() {
		// Only the font and palette this widget created are disposed; foregroundColor and the
		// initial highlightColor are system colours, which SWT forbids disposing.
		if (!this.font.isDisposed()) {
			this.font.dispose();
		}

		Color[] palette;
		int length = (palette = this.highlightPalette).length;

		for (int i = 0; i < length; i++) {
			Color color;
			if ((color = palette[i]) != null && !color.isDisposed()) {
				color.dispose();
			}
		}

		super.dispose();
	}

	public final String getFileName() {
		return this.fileName;
	}

	public final int getMode() {
		return this.mode;
	}

	/**
	 * Acts only in mode 2 with lines loaded: it looks downward from the right-clicked line for the
	 * next page marker and opens the file in the external viewer at that page.
	 */
	public final void openInViewer() {
		if (this.lines != null && this.mode == 2) {
			System.out.println(new StringBuilder("current line").append(this.currentLine).toString());
			// Clamps currentLine into 1..lines.length, e.g. 900 on a 300-line file becomes 300 and
			// 0 becomes 1.
			if (this.currentLine > this.lines.length) {
				this.currentLine = this.lines.length;
			}

			if (this.currentLine <= 0) {
				this.currentLine = 1;
			}

			String pageRegex = new StringBuilder("^<<--").append(this.messages.translate("Page_")).append("([0-9]+)-->>")
					.append("$").toString();
			// Stays 1 when no marker is found at or below the current line.
			int pageNumber = 1;
			int index = this.currentLine - 1;

			while (true) {
				if (index < this.lines.length) {
					String replaced;
					// A matching line shrinks to just its digits, so an unchanged length means no
					// marker; with translation T, the line <<--T12-->> becomes 12 and gives page
					// 12.
					if (this.lines[index] == null
							|| (replaced = this.lines[index].replaceAll(pageRegex, "$1")).length() == this.lines[index]
									.length()) {
						++index;
						continue;
					}

					pageNumber = Integer.valueOf(replaced);
				}

				try {
					// Launch failures are only logged, so callers see no error.
					String viewer = Utils.getViewerPath();
					String[] command = new String[] { viewer, "/A", new StringBuilder("page=").append(pageNumber)
							.toString(), this.fileName };
					Runtime.getRuntime().exec(command);
				} catch (Exception ex) {
					Utils.log(ex.getMessage());
				}

				return;
			}
		}
	}

	public HighlightingStyledText(Composite parent, int style, Translator translator, XmlConfig settings,
			ViewModeListener handler) {
		super(parent, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL | SWT.WRAP | SWT.MULTI);
		this.settings = settings;
		this.addMouseListener(new ClickLineListener(this));
		this.foregroundColor = Display.getDefault().getSystemColor(SWT.COLOR_GRAY);
		this.highlightColor = Display.getDefault().getSystemColor(SWT.COLOR_YELLOW);
		this.messages = translator;
		this.stateHandler = handler;
		this.matches = null;
		this.lines = null;
		this.fileName = "";
		this.mode = 0;
		// updateMode calls the listener, so stateHandler must already be assigned here.
		this.updateMode(this.mode);
		int fontSize;
		// A stored size below 6 or above 50 falls back to the current font height, which
		// setFontHeight then saves back.
		if ((fontSize = this.settings.getTextFontSize()) < 6 || fontSize > 50) {
			fontSize = this.getFontHeight();
		}

		this.setFontHeight(fontSize);
		// A null device makes SWT use the current display; dispose releases these colours.
		this.highlightPalette[0] = new Color(null, 196, 211, 230);
		this.highlightPalette[1] = new Color(null, 255, 254, 129);
		this.highlightPalette[2] = new Color(null, 128, 255, 0);
		this.highlightPalette[3] = new Color(null, 254, 242, 0);
		this.highlightPalette[4] = new Color(null, 177, 255, 255);
		this.highlightPalette[5] = new Color(null, 252, 224, 212);
		this.highlightPalette[6] = new Color(null, 254, 203, 254);
		this.highlightPalette[7] = new Color(null, 199, 253, 252);
		this.highlightPalette[8] = new Color(null, 222, 222, 222);
	}

	/**
	 * The new font is installed before the previous one is disposed, so the widget never holds a
	 * disposed font; every call also saves the height to settings.
	 */
	public final void setFontHeight(int height) {
		FontData[] fontData;
		(fontData = this.getFont().getFontData())[0].setHeight(height);
		Font previous = this.font;
		this.font = new Font(Display.getDefault(), fontData[0]);
		this.setFont(this.font);
		if (previous != null)
			previous.dispose();
		this.settings.setTextFontSize(height);
		this.settings.save();
	}

	public final int getFontHeight() {
		FontData[] fontData;
		int height;
		return height = (fontData = this.getFont().getFontData())[0].getHeight();
	}

	/**
	 * Modes 1 to 3 restart match navigation; mode 0 keeps matchIndex.
	 */
	private void updateMode(int newMode) {
		if (newMode == 2 || newMode == 3 || newMode == 1) {
			this.matchIndex = -1;
		}

		this.stateHandler.viewModeChanged(newMode);
	}

	/**
	 * Token highlighting fails, and is only logged, until this has been called.
	 */
	public final void createAnalyzer() {
		if (this.analyzer != null) {
			this.analyzer.close();
		}

		this.analyzer = new JapaneseAnalyzer();
	}

	public final void closeAnalyzer() {
		if (this.analyzer != null) {
			this.analyzer.close();
			this.analyzer = null;
		}
	}

	public final void setLines(String[] newLines) {
		this.lines = newLines;
	}

	public final NumberedLine[] getMatches() {
		return this.matches;
	}

	/**
	 * Linear scan parsing each primary, so renderAll costs lines times matches; a non-numeric
	 * primary throws NumberFormatException.
	 */
	private boolean hasMatchOnLine(int lineNo) {
		boolean found = false;
		if (this.matches != null && this.matches.length != 0) {
			NumberedLine[] pairs;
			int length = (pairs = this.matches).length;

			for (int index = 0; index < length; index++) {
				NumberedLine pair;
				if (Integer.valueOf((pair = pairs[index]).primary).intValue() == lineNo) {
					return true;
				}
			}
		}

		return found;
	}

	public final void showFileMatches(String file, NumberedLine[] pairs, String keyword) {
		this.matches = null;
		this.lines = null;
		this.fileName = "";
		this.keywords = keyword;
		this.mode = 1;
		this.updateMode(this.mode);
		this.fileName = file;
		this.matches = pairs;
		TextActionThread thread;
		(thread = new TextActionThread(this, 3, this.lineNumbered, (String[]) null)).start();
	}

	/**
	 * Posts only when i is a multiple of step, e.g. step 100 and total 250 report at i 100 (40%)
	 * and 200 (80%).
	 */
	private void reportProgress(int i, int step, int total) {
		if (i % step == 0) {
			Display.getDefault()
					.asyncExec(new ProgressUpdater(this, (float) i / (float) total * 100.0F, this));
		}

	}

	/**
	 * Lists every match as a right-aligned number, ':  ' and its text, highlights keywords across
	 * each formatted entry, then posts text and ranges to the UI thread.
	 */
	final void buildMatchText() {
		String lastPrimary;
		// Width is the last match's number length plus 3, e.g. 1200 gives the format %7s:  %s plus
		// separator; this reads the last element, so matches must be non-empty.
		int width = (lastPrimary = this.matches[this.matches.length - 1].primary).length() + 3;
		StringBuffer buffer = new StringBuffer();
		int count = 0;
		ArrayList ranges = new ArrayList();
		int offset = 0;
		NumberedLine[] pairs;
		int length = (pairs = this.matches).length;

		for (int index = 0; index < length; index++) {
			NumberedLine pair = pairs[index];
			String s = String.format(new StringBuilder("%").append(width).append("s:  %s%s").toString(),
					new Object[] { pair.primary, pair.secondary, System.getProperty("line.separator") });
			buffer.append(s);
			// Cleared per entry so highlight ranges start from the entry's own start rather than
			// past a number prefix.
			this.lineNumbered = false;
			this.highlightLine(ranges, offset, 0, s);
			offset += s.length();
			++count;
			this.reportProgress(count, 100, this.matches.length);
		}

		StyleRange[] styleRanges = new StyleRange[ranges.size()];
		ranges.toArray(styleRanges);
		Display.getDefault().asyncExec(new TextStyleApplier(this, this, buffer, styleRanges));
	}

	/**
	 * Calls setText directly, so it must run on the UI thread.
	 */
	public final void clearText() {
		this.setText("");
		this.mode = 0;
		this.updateMode(this.mode);
		this.matches = null;
		this.lines = null;
		this.fileName = "";
	}

	public final void showPage(boolean lineNumbered, String keyword) {
		this.lineNumbered = lineNumbered;
		this.mode = 2;
		this.updateMode(this.mode);
		this.keywords = keyword;
		TextActionThread thread;
		(thread = new TextActionThread(this, 4, this.lineNumbered, (String[]) null)).start();
	}

	public final void showFullFile(String file, NumberedLine[] pairs, String[] lines, String keyword) {
		this.mode = 2;
		this.updateMode(this.mode);
		this.keywords = keyword;
		this.matches = pairs;
		this.fileName = file;
		// An empty or missing file gets the translated EmptyFileText set directly and no worker is
		// started; file and matches are still stored.
		if (lines == null || lines.length == 0) {
			this.setText(this.messages.translate("EmptyFileText"));
			return;
		}

		TextActionThread thread;
		(thread = new TextActionThread(this, 1, this.lineNumbered, lines)).start();
	}

	public final void showLines(String file, NumberedLine[] pairs, String[] lines, String keyword) {
		this.mode = 3;
		this.updateMode(this.mode);
		this.keywords = keyword;
		this.matches = pairs;
		this.fileName = file;
		// With no lines nothing is started and the previous text remains.
		if (lines != null && lines.length != 0) {
			TextActionThread thread;
			(thread = new TextActionThread(this, 2, this.lineNumbered, lines)).start();
		}
	}

	/**
	 * Searches only the entries from index 1 to length minus 2.
	 */
	private static boolean containsLine(int lineNo, int[] lineArray) {
		boolean found = false;

		for (int index = 1; index < lineArray.length - 1; ++index) {
			if (lineArray[index] == lineNo) {
				found = true;
				break;
			}
		}

		return found;
	}

	public final void showKeywordMatches(String keyword) {
		this.mode = 3;
		this.updateMode(this.mode);
		this.keywords = keyword;
		TextActionThread thread;
		(thread = new TextActionThread(this, 5, this.lineNumbered, (String[]) null)).start();
	}

	/**
	 * Renders only the line blocks grouped around the matches, each preceded by the translated
	 * AbstractLine separator with one more after the last; all shown lines are numbered and those
	 * found by containsLine are highlighted.
	 */
	final void highlightAllMatches() {
		try {
			Utils.log("call showSelectedTextRange()");
			if (this.mode != 2 && this.mode != 3) {
				return;
			}

			int length;
			// Digit count of the total sets the number column width, e.g. 1234 lines gives width
			// 4.
			String lengthText = String.valueOf(length = this.lines.length);
			int[] lineArray = new int[this.matches.length];
			int i = 0;
			NumberedLine[] pairs;
			int length1 = (pairs = this.matches).length;

			for (int index = 0; index < length1; ++index) {
				lineArray[i] = Integer.valueOf(pairs[index].primary);
				++i;
			}

			int[] matchLines = lineArray;
			i = this.settings.getAbstractDisplayLines();
			if (-1 == i) {
				i = 5;
			}

			Vector vector;
			Integer[] integers = (Integer[]) (vector = Utils.groupAbstractLines(matchLines, i, length))
					.toArray(new Integer[vector.size()]);
			String separator;
			// i is reused to hold the separator length so offset can skip it.
			i = (separator = new StringBuilder(String.valueOf(this.messages.translate("AbstractLine")))
					.append(System.getProperty("line.separator")).toString()).length();
			int counter = 0;
			int end = 0;
			// the sequence holds a block size followed by that many line numbers, repeatedly
			int[] block = new int[integers[0]];
			StringBuffer buffer = new StringBuffer();
			ArrayList ranges = new ArrayList();
			int offset = 0;

			do {
				++counter;
				if (end < block.length) {
					block[end] = integers[counter];
					++end;
				} else {
					buffer.append(separator);
					offset += i;

					// Every line from the block's first to last number is shown, read from lines
					// at index line-1.
					for (int line = block[0]; line <= block[block.length - 1]; ++line) {
						boolean contained = containsLine(line, block);
						this.lineNumbered = true;
						offset = this.appendLine(lengthText.length(), line, offset, this.lines[line - 1], buffer,
								ranges, contained);
					}

					block = new int[integers[counter]];
					end = 0;
				}

				this.reportProgress(counter, 100, integers.length);
			} while (counter < integers.length - 1);

			buffer.append(separator);
			offset += i;

			for (int line = block[0]; line <= block[block.length - 1]; ++line) {
				boolean contained = containsLine(line, block);
				this.lineNumbered = true;
				offset = this.appendLine(lengthText.length(), line, offset, this.lines[line - 1], buffer, ranges,
						contained);
			}

			buffer.append(separator);
			StyleRange[] styleRanges = new StyleRange[ranges.size()];
			ranges.toArray(styleRanges);
			Display.getDefault().asyncExec(new PageTextApplier(this, this, buffer, styleRanges));
		} catch (Exception ex) {
			// Any exception, e.g. lines or matches still null, is only logged and no final text is
			// posted.
			Utils.log(ex.getMessage());
		}

	}

	/**
	 * Wraps over the nine palette colours, e.g. 10 selects palette[1].
	 */
	private void selectHighlightColor(int index) {
		int colorIndex = index % this.highlightPalette.length;
		this.highlightColor = this.highlightPalette[colorIndex];
	}

	/**
	 * With line numbers on it steps past ranges without a background, the grey number prefixes, so
	 * only highlighted hits are visited; otherwise it moves one range.
	 */
	public final void previousMatch() {
		try {
			if (this.lineNumbered) {
				StyleRange[] styleRanges;
				if ((styleRanges = this.getStyleRanges()) != null && styleRanges.length > 0) {
					do {
						--this.matchIndex;
					} while (this.matchIndex >= 0 && styleRanges[this.matchIndex].background == null);
				}
			} else {
				--this.matchIndex;
			}

			this.selectCurrentMatch();
		} catch (Exception ex) {
			Utils.log(ex.getMessage());
			this.showMessage("invalidchar");
		}

	}

	public final void nextMatch() {
		try {
			if (this.lineNumbered) {
				StyleRange[] styleRanges;
				if ((styleRanges = this.getStyleRanges()) != null && styleRanges.length > 0) {
					do {
						++this.matchIndex;
					} while (this.matchIndex < styleRanges.length && styleRanges[this.matchIndex].background == null);
				}
			} else {
				++this.matchIndex;
			}

			this.selectCurrentMatch();
		} catch (Exception ex) {
			Utils.log(ex.getMessage());
			this.showMessage("invalidchar");
		}

	}

	/**
	 * Selects the range at matchIndex; past either end it offers to wrap, and OK restarts from the
	 * other end by placing matchIndex just outside it and stepping again.
	 */
	private void selectCurrentMatch() {
		StyleRange[] styleRanges;
		if ((styleRanges = this.getStyleRanges()) != null && styleRanges.length > 0) {
			Shell shell;
			MessageBox box;
			if (this.matchIndex < styleRanges.length) {
				if (this.matchIndex >= 0) {
					this.setSelection(styleRanges[this.matchIndex].start,
							styleRanges[this.matchIndex].start + styleRanges[this.matchIndex].length);
					return;
				}

				shell = new Shell(Display.getDefault());
				(box = new MessageBox(shell, SWT.ICON_INFORMATION | SWT.OK | SWT.CANCEL)).setText(this.messages.translate("Info"));
				box.setMessage(this.messages.translate("StartofFile"));
				if (SWT.OK == box.open()) {
					this.matchIndex = styleRanges.length;
					this.previousMatch();
				}
			} else {
				shell = new Shell(Display.getDefault());
				(box = new MessageBox(shell, SWT.ICON_INFORMATION | SWT.OK | SWT.CANCEL)).setText(this.messages.translate("Info"));
				box.setMessage(this.messages.translate("EndofFile"));
				if (SWT.OK == box.open()) {
					this.matchIndex = -1;
					this.nextMatch();
				}
			}
			shell.dispose();
		}

	}

	/**
	 * Returns 0 when text equals a keyword, 1 when a keyword only ends with it, and -1 otherwise;
	 * with [A B], text B gives 1 and A B gives 0.
	 */
	private static int findKeywordIndex(String text, String[] keywordList) {
		int index = -1;
		String[] keywordArray = keywordList;
		int length = keywordList.length;

		for (int i1 = 0; i1 < length; i1++) {
			String candidate;
			if ((candidate = keywordArray[i1]).endsWith(text)) {
				index = 1;
				if (candidate.equals(text)) {
					return 0;
				}
			}
		}

		return index;
	}

	/**
	 * Removes from the highest index down so lower indices keep their positions.
	 */
	private static void removeRange(ArrayList ranges, int from, int to) {
		for (int i2 = to; i2 >= from; --i2) {
			ranges.remove(i2);
		}

	}

	/**
	 * Stretches the range at from to where the range at to ends, e.g. start 10 length 2 and start
	 * 14 length 3 become start 10 length 7, then drops the rest.
	 */
	private static void mergeRanges(ArrayList ranges, int from, int to) {
		((StyleRange) ranges.get(from)).length = ((StyleRange) ranges.get(to)).start
				+ ((StyleRange) ranges.get(to)).length - ((StyleRange) ranges.get(from)).start;

		for (int i2 = to; i2 >= from + 1; --i2) {
			ranges.remove(i2);
		}

	}

	/**
	 * Walks ranges and their parallel tokens from the end, growing a space-joined phrase leftwards
	 * from i1 to i, and keeps only runs of adjacent tokens spelling a whole keyword, merged into
	 * one range; removals touch only indices at or above i1, so both lists stay aligned below.
	 */
	private void filterRangesByKeywords(ArrayList ranges, String[] keywordList, ArrayList tokens) {
		int size;
		int i;
		int i1 = i = (size = ranges.size()) - 1;

		while (i1 >= 0) {
			String s = "";

			for (int i2 = i1; i2 <= i; ++i2) {
				if (s.isEmpty()) {
					s = ((ResultInfo) tokens.get(i2)).text;
				} else {
					s = new StringBuilder(String.valueOf(s)).append(" ").append(((ResultInfo) tokens.get(i2)).text)
							.toString();
				}
			}

			int found;
			// Exact phrase: merge the run and start the next run just before it.
			if ((found = findKeywordIndex(s, keywordList)) == 0) {
				mergeRanges(ranges, i1, i);
				i = --i1;
			} else {
				// No keyword ends with the phrase, so the whole run is dropped.
				if (found == -1) {
					removeRange(ranges, i1, i);
					i = --i1;
					continue;
				}

				--i1;
				if (i1 >= 0) {
					// A suffix whose preceding token is not adjacent in the stream is dropped;
					// with keyword A B, tokens A at 0 and B at 1 merge, but with B at 5 B's range
					// is removed.
					if (((ResultInfo) tokens.get(i1)).count + 1 != ((ResultInfo) tokens.get(i1 + 1)).count) {
						removeRange(ranges, i1 + 1, i);
						i = i1;
					}
				} else {
					removeRange(ranges, i1 + 1, i);
				}
			}
		}

	}

	/**
	 * Adds a bold, squiggly-underlined, coloured range for each analyzer token equal to a keyword
	 * word, recording its token position for filtering; Lucene requires reset before reading and
	 * end and close after.
	 */
	private void highlightTokens(Set set, ArrayList ranges, int start, int offset, String text) throws IOException {
		TokenStream stream;
		OffsetAttribute attribute = (OffsetAttribute) (stream = this.analyzer.tokenStream("field", new StringReader(text)))
				.addAttribute(OffsetAttribute.class);
		CharTermAttribute attribute1 = (CharTermAttribute) stream.addAttribute(CharTermAttribute.class);
		stream.reset();
		ArrayList styleRanges = new ArrayList();
		ArrayList tokens = new ArrayList();
		int tokenIndex = 0;

		while (stream.incrementToken()) {
			int startOffset = attribute.startOffset();
			int endOffset = attribute.endOffset();
			String term = attribute1.toString();
			int paletteIndex = 0;

			for (String keyword : (Set<String>) set) {
				// Colour follows the keyword's position in the set's iteration order, starting at
				// palette index 1.
				++paletteIndex;
				this.selectHighlightColor(paletteIndex);
				if (term.equals(keyword)) {
					StyleRange range = new StyleRange();
					if (this.lineNumbered) {
						// offset is the number column width and 3 covers ':  ', e.g. line start
						// 100, width 3 and token offset 5 give 111.
						range.start = start + startOffset + offset + 3;
					} else {
						range.start = start + startOffset;
					}

					range.length = endOffset - startOffset;
					range.background = this.highlightColor;
					range.rise = 2;
					range.fontStyle = SWT.BOLD;
					range.underline = true;
					range.underlineStyle = SWT.UNDERLINE_SQUIGGLE;
					styleRanges.add(range);
					ResultInfo info;
					(info = new ResultInfo()).text = keyword;
					info.count = tokenIndex;
					tokens.add(info);
					break;
				}
			}

			++tokenIndex;
		}
		stream.end();
		stream.close();

		// Whole phrases from keywords split on '|' decide which matched tokens survive.
		this.filterRangesByKeywords(styleRanges, this.keywords.split("\\|"), tokens);
		ranges.addAll(styleRanges);
	}

	/**
	 * Each case-insensitive match gets a palette[0] background range, shifted past the number
	 * column like token ranges.
	 */
	private void highlightRegex(String regex, ArrayList ranges, int start, int offset, String text) {
		Pattern pattern;
		Matcher matcher = (pattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE)).matcher(text);
		this.selectHighlightColor(0);

		while (matcher.find()) {
			StyleRange range = new StyleRange();
			if (this.lineNumbered) {
				range.start = start + offset + 3 + matcher.start();
			} else {
				range.start = start + matcher.start();
			}

			range.length = matcher.end() - matcher.start();
			range.background = this.highlightColor;
			ranges.add(range);
		}

	}

	private void highlightLine(ArrayList ranges, int start, int offset, String text) {
		try {
			String[] keywordParts = this.keywords.split("\\|");
			String[] keywordWords = this.keywords.split("\\|| ");
			HashSet set = new HashSet();
			if (Utils.RANGE_SEARCH_MARKER.equals(keywordParts[0])) {
				// For marker|a|b the pattern is a(?:(?!a|b).)*b, matching from a start pattern to
				// the nearest end pattern with neither between; the parts are used as regex text
				// as given.
				this.highlightRegex(new StringBuilder(String.valueOf(keywordParts[1])).append("(?:(?!").append(keywordParts[1])
						.append("|").append(keywordParts[2]).append(").)*").append(keywordParts[2]).toString(), ranges,
						start, offset, text);
			} else {
				// Token search matches single words, so keywords are split on both '|' and space.
				set.addAll(new ArrayList(Arrays.asList(keywordWords)));
				this.highlightTokens(set, ranges, start, offset, text);
			}
		} catch (PatternSyntaxException ex) {
			// Regex errors show invalidchar and are rethrown; other failures, such as a missing
			// analyzer, are only logged.
			this.showMessage("invalidchar");
			Utils.log(ex.getMessage());
			throw ex;
		} catch (Exception ex) {
			Utils.log(ex.getMessage());
		}

	}

	/**
	 * Appends one line with its optional number prefix and separator, adding ranges in ascending
	 * offset order as setStyleRanges requires, and returns where the next line starts.
	 */
	private int appendLine(int width, int lineNo, int start, String text, StringBuffer buffer, ArrayList ranges,
			boolean matched) {
		int next;
		if (this.lineNumbered) {
			buffer.append(String.format(new StringBuilder("%").append(width).append("s:  ").toString(), new Object[] {
					lineNo }));
			StyleRange range;
			(range = new StyleRange()).start = start;
			range.length = width + 3;
			range.foreground = this.foregroundColor;
			ranges.add(range);
		}

		if (matched) {
			this.highlightLine(ranges, start, width, text);
		}

		if (this.lineNumbered) {
			// E.g. width 3, start 0, text abc and a one-char separator give 0 + 3 + 3 + 3 + 1 =
			// 10.
			next = start + text.length() + width + 3 + System.getProperty("line.separator").length();
		} else {
			next = start + text.length() + System.getProperty("line.separator").length();
		}

		buffer.append(text);
		buffer.append(System.getProperty("line.separator"));
		return next;
	}

	/**
	 * Renders every loaded line, highlighting those listed in matches, and returns quietly when no
	 * lines are set.
	 */
	final void renderAll(boolean lineNumbered) {
		try {
			this.lineNumbered = lineNumbered;
			if (this.lines == null) {
				return;
			}

			int length;
			String lengthText = String.valueOf(length = this.lines.length);
			StringBuffer buffer = new StringBuffer();
			int lineNo = 0;
			int offset = 0;
			ArrayList ranges = new ArrayList();
			String[] allLines;
			int lineCount = (allLines = this.lines).length;

			for (int index = 0; index < lineCount; index++) {
				++lineNo;
				boolean matched = this.hasMatchOnLine(lineNo);
				offset = this.appendLine(lengthText.length(), lineNo, offset, allLines[lineNo - 1], buffer, ranges,
						matched);
				this.reportProgress(lineNo, 500, length);
			}

			StyleRange[] styleRanges = new StyleRange[ranges.size()];
			ranges.toArray(styleRanges);
			Display.getDefault().asyncExec(new AllTextApplier(this, this, buffer, styleRanges));
		} catch (Exception ex) {
			Utils.log(ex.getMessage());
		}

	}

	/**
	 * Hands the message key to a TextSetter on the UI thread, so worker threads can call it.
	 */
	final void showMessage(String message) {
		Display.getDefault().asyncExec(new TextSetter(this, this, message));
	}
}
