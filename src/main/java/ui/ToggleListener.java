package ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class ToggleListener extends SelectionAdapter {
	private FilterDialog owner;

	ToggleListener(FilterDialog d) {
		super();
		owner = d;
	}

	public final void widgetSelected(SelectionEvent e) {
		owner.resetSettings();
		owner.refreshState();
	}
}
