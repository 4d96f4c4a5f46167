/*
 * Reset handler of a FilterDialog that calls resetSettings and then refreshState, so the controls
 * are refreshed after the settings change.
 */
package ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class FilterResetListener extends SelectionAdapter {
	private FilterDialog owner;

	FilterResetListener(FilterDialog d) {
		super();
		owner = d;
	}

	public final void widgetSelected(SelectionEvent e) {
		owner.resetSettings();
		owner.refreshState();
	}
}
