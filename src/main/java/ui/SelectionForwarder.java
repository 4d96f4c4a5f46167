package ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Forward on selection events along to the widget.
 *
 */
final class SelectionForwarder extends SelectionAdapter {
	private AboutDialog owner;
	SelectionForwarder (AboutDialog owner) {
		this.owner = owner;
	}
	public final void widgetSelected(SelectionEvent e) {
		AboutDialog.openLink(e);
	}

}
