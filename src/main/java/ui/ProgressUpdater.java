/*
 * Runnable that replaces the widget's text with the translated processing message plus a
 * percentage with two decimals, e.g. 37.5 becomes (37.50%).
 */
package ui;

final class ProgressUpdater implements Runnable {
	private HighlightingStyledText owner;
	private final float percent;
	private final HighlightingStyledText textTarget;

	ProgressUpdater(HighlightingStyledText owner, float percent, HighlightingStyledText textTarget) {
		this.owner = owner;
		this.percent = percent;
		this.textTarget = textTarget;
	}

	@Override
	public final void run() {
		String s = String.format("(%,.2f%%)", this.percent);
		this.textTarget
				.setText(owner.messages.translate("processing") + s);
	}
}
