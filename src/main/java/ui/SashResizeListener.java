/*
 * On resize, sets the three splitter weights so the search and status bars keep their fixed
 * heights.
 */
package ui;

import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;

final class SashResizeListener extends ControlAdapter {
	public final void controlResized(ControlEvent e) {
		int h = MainUI.listSplitter.getClientArea().height;
		// For example, h 500 with bars of 40 and 20 gives weights 40, 440, 20.
		if (h > MainUI.searchBarHeight + MainUI.statusBarHeight)
			MainUI.listSplitter.setWeights(
					new int[] { MainUI.searchBarHeight, h - MainUI.searchBarHeight - MainUI.statusBarHeight,
							MainUI.statusBarHeight });
	}
}
