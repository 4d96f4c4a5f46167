package ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.Test;

/**
 * Rules under the search: the proximity form of a query, and the query history's
 * limit, its drop-down by prefix and its file.
 */
public class SearchRulesTest {

	/** "w1 NEAR/n w2" (words may be quoted) gives n and the two words' index terms; other forms give -1. */
	@Test
	public void readsProximityQueries() {
		assertEquals(3, Utils.proximityOf("apple NEAR/3 pie"));
		assertEquals("appl pie", Utils.NEAR_TERM_A + " " + Utils.NEAR_TERM_B);
		// Case, quotes and extra spaces are accepted. The index term of "東京都" is "東京".
		assertEquals(12, Utils.proximityOf(" \"Apples\"  near/12 \"東京都\" "));
		assertEquals("appl 東京", Utils.NEAR_TERM_A + " " + Utils.NEAR_TERM_B);
		// -1 for no NEAR, a count that is not a number, an extra word, or a word of punctuation.
		for (final String query : new String[] { "apple pie", "apple NEAR/x pie", "apple NEAR/2 pie tart", "。 NEAR/2 pie" }) {
			assertEquals(query, -1, Utils.proximityOf(query));
		}
	}

	/** Each query is kept once, the latest 201; the drop-down lists up to 31 with the typed prefix, newest first (none: hidden); .Keys keeps them. */
	@Test
	public void keepsListsAndSavesQueries() {
		new File(".Keys").delete();
		final Display display = new Display();
		final Shell shell = new Shell(display);
		final HistoryText box = new HistoryText(shell, SWT.NONE);
		box.initPopup(display, shell);
		// "q0" comes again in the loop and is kept once. That makes 250 distinct queries, of which
		// the latest 201 are q49 to q249, oldest first in the set.
		box.addHistory("q0");
		for (int i = 0; i < 250; i++) {
			box.addHistory("q" + i);
		}
		assertEquals(201, box.history.size());
		assertEquals("q49", box.history.iterator().next());
		box.setText("q24");
		// "q24" itself was dropped, so the matches are q240 to q249: 10, newest first.
		assertEquals(10, box.table.getItemCount());
		assertEquals("q249", box.table.getItem(0).getText());
		box.setText("q");
		// All 201 match "q"; the list stops at 31.
		assertEquals(31, box.table.getItemCount());
		box.setText("x");
		assertFalse(box.table.getShell().isVisible());
		shell.dispose();
		final Shell next = new Shell(display);
		// .Keys was deleted at the start, so the new box can only have read what the first one
		// saved.
		final HistoryText restarted = new HistoryText(next, SWT.NONE);
		restarted.initPopup(display, next);
		assertEquals(new ArrayList<Object>(box.history), new ArrayList<Object>(restarted.history));
		display.dispose();
	}
}
