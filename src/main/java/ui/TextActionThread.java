/*
 * Runs one text-display action of a HighlightingStyledText off the UI thread, chosen by mode,
 * between createAnalyzer and closeAnalyzer.
 */
package ui;

final class TextActionThread extends Thread {
	private HighlightingStyledText owner;
	private int mode;
	private boolean lineNumbered;
	private String[] lines;
	
	public TextActionThread(HighlightingStyledText ownerParam, int modeParam, boolean lineNumberedParam, String[] linesParam) {			
		owner = ownerParam;
		mode = modeParam;
		lineNumbered = lineNumberedParam;
		lines = linesParam;		
	}
	
	public final void run() {
		// While the indexing thread runs, nothing is rendered and a busy message is shown instead.
		if (Utils.isThreadRunning(Utils.INDEX_THREAD_NAME)) {
			owner.showMessage("BusyMsg");
			Utils.log("sorry, too busy to show the text...");
			return;
		}
		
		owner.createAnalyzer();
		// Modes 1 and 2 set new lines first and then render all lines or highlight matches; modes
		// 4 and 5 do the same on lines already set; mode 3 builds the match text. Any other mode
		// only opens and closes the analyzer.
		if (mode == 1) {
			owner.setLines(lines);
			owner.renderAll(lineNumbered);
		} else if (mode == 2) {
			owner.setLines(lines);
			owner.highlightAllMatches();
		} else if (mode == 3) {
			owner.buildMatchText();
		} else if (mode == 4) {
			owner.renderAll(lineNumbered);
		} else if (mode == 5) {
			owner.highlightAllMatches();
		}
		owner.closeAnalyzer();			
	}
}
