/*
 * Closes the license dialog with confirmed set to true, so show() returns true and the user
 * continues on the trial.
 */
package ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class TrialListener extends SelectionAdapter {
	private LicenseDialog dialog;

	TrialListener(final LicenseDialog licenseDialog) {
		this.dialog = licenseDialog;
	}

	@Override
	public final void widgetSelected(final SelectionEvent e) {

		this.dialog.confirmed = true;
		this.dialog.shell.close();

	}
}
