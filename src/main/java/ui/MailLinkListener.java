package ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Opens the mail link of the about dialog.
 *
 */
final class MailLinkListener extends SelectionAdapter {
	private AboutDialog owner;
	MailLinkListener (AboutDialog owner) {
		this.owner = owner;
	}
	/**
	 * The mail address comes from the event, not from the stored dialog.
	 */
	public final void widgetSelected(SelectionEvent e) {
		AboutDialog.openLink(e);
	}

}
