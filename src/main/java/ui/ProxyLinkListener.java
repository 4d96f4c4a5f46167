/*
 * Opens a ProxyDialog from the register dialog's link, passing that dialog's shell, translator and
 * settings.
 */
package ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class ProxyLinkListener extends SelectionAdapter {
	private RegisterDialog owner;

	ProxyLinkListener(RegisterDialog d) {
		super();
		owner = d;
	}

	public final void widgetSelected(SelectionEvent e) {
		ProxyDialog dlg = new ProxyDialog(owner.shell, owner.translator, owner.settings);
		dlg.show();
	}
}
