/*
 * OK handler of a FilterDialog that applies its settings with false as the argument, sets
 * accepted, then closes the dialog shell.
 */
package ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class FilterOkListener extends SelectionAdapter {
	private FilterDialog owner;

	FilterOkListener(FilterDialog d) {
		super();
		owner = d;
	}

	public final void widgetSelected(SelectionEvent e) {
		owner.applySettings(false);
		owner.accepted = true;
		owner.shell.close();
	}
}
