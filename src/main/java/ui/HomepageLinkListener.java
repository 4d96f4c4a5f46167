package ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Opens the home page link of the about dialog.
 */
final class HomepageLinkListener extends SelectionAdapter {
	private AboutDialog dialog;

	HomepageLinkListener(AboutDialog dialog) {
		this.dialog = dialog;
	}

	public final void widgetSelected(SelectionEvent e) {
		// The link target comes from the event, not from the stored dialog.
		AboutDialog.openLink(e);
	}
}
