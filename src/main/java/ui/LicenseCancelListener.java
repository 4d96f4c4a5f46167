/*
 * Closes the license dialog with confirmed set to false, so LicenseDialog.show() returns false
 * after Cancel.
 */
package ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class LicenseCancelListener extends SelectionAdapter {
	private LicenseDialog dialog;

	LicenseCancelListener(final LicenseDialog licenseDialog) {
		this.dialog = licenseDialog;
	}

	@Override
	public final void widgetSelected(final SelectionEvent e) {

		this.dialog.confirmed = false;
		this.dialog.shell.close();

	}
}
