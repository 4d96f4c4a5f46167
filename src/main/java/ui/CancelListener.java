package ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class CancelListener extends SelectionAdapter {
	private LicenseDialog dialog;

	CancelListener(final LicenseDialog licenseDialog) {
		this.dialog = licenseDialog;
	}

	@Override
	public final void widgetSelected(final SelectionEvent e) {

		this.dialog.confirmed = false;
		this.dialog.shell.close();

	}
}
