/*
 * Opens the proxy settings dialog as a child of the license dialog's shell, sharing its translator
 * and config.
 */
package ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class ProxyListener extends SelectionAdapter {
	private LicenseDialog dialog;

	ProxyListener(final LicenseDialog licenseDialog) {
		this.dialog = licenseDialog;
	}

	@Override
	public final void widgetSelected(final SelectionEvent e) {

        ProxyDialog proxyDialog = new ProxyDialog(this.dialog.shell, this.dialog.messages, this.dialog.config);
        proxyDialog.show();

	}
}
