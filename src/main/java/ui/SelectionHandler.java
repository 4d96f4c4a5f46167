package ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class SelectionHandler extends SelectionAdapter {
	private AboutDialog controller;

	SelectionHandler(AboutDialog controller) {
		this.controller = controller;
	}

	public final void widgetSelected(SelectionEvent e) {
		AboutDialog host = this.controller;
		AboutDialog.openLink(e);
	}
}
