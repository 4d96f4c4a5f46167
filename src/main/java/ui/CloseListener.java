/*
 * Closes the search-path dialog's shell without touching its accepted flag, so show() returns
 * false unless OK already set it.
 */
package ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class CloseListener extends SelectionAdapter {
	private SearchPathDialog dialog;

	CloseListener(final SearchPathDialog searchPathDialog) {
		this.dialog = searchPathDialog;
	}

	@Override
	public final void widgetSelected(final SelectionEvent e) {

		this.dialog.shell.close();

	}
}
