/*
 * Runnable that sets the widget's text and then its style ranges on the UI thread; the order
 * matters because setText clears existing styles and the ranges refer to the new text.
 */
package ui;

import org.eclipse.swt.custom.StyleRange;

final class PageTextApplier implements Runnable {
	private final HighlightingStyledText target;
	private final StringBuffer text;
	private final StyleRange[] ranges;

	PageTextApplier(HighlightingStyledText owner, HighlightingStyledText target, StringBuffer buffer,
			StyleRange[] styleRanges) {
		this.target = target;
		this.text = buffer;
		this.ranges = styleRanges;
	}

	@Override
	public final void run() {
		this.target.setText(this.text.toString());
		this.target.setStyleRanges(this.ranges);
	}
}
