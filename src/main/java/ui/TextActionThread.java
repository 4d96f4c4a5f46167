package ui;

final class TextActionThread extends Thread {
	private HighlightingStyledText owner;
	private int mode;
	private boolean isOfficeLoaded;
	private String[] allowedFulltextExpList;
	
	public TextActionThread(HighlightingStyledText ownerParam, int modeParam, boolean flag, String[] list) {			
		owner = ownerParam;
		mode = modeParam;
		isOfficeLoaded = flag;
		allowedFulltextExpList = list;		
	}
	
	public final void run() {
		if (Utils.isThreadRunning(Utils.INDEX_THREAD_NAME)) {
			owner.showMessage("BusyMsg");
			Utils.log("sorry, too busy to show the text...");
			return;
		}
		
		owner.createAnalyzer();
		if (mode == 1) {
			owner.setLines(allowedFulltextExpList);
			owner.renderAll(isOfficeLoaded);
		} else if (mode == 2) {
			owner.setLines(allowedFulltextExpList);
			owner.highlightAllMatches();
		} else if (mode == 3) {
			owner.buildMatchText();
		} else if (mode == 4) {
			owner.renderAll(isOfficeLoaded);
		} else if (mode == 5) {
			owner.highlightAllMatches();
		}
		owner.closeAnalyzer();			
	}
}
