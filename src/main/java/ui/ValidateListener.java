/*
 * Validates the typed license key when Validate is pressed and reports the outcome in a message
 * box. LicenseManager.checkLicense() returns a status code, which is mapped to a translation key.
 * Only codes "2" and "3" count as success. On success, the trimmed key is saved as the config
 * code, config.xml is written, a certificate is written, and the dialog closes with confirmed set
 * to true.
 */
package ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.MessageBox;

import app.config.LicenseManager;

final class ValidateListener extends SelectionAdapter {
	private LicenseDialog dialog;

	ValidateListener(final LicenseDialog licenseDialog) {
		this.dialog = licenseDialog;
	}

	@Override
	public final void widgetSelected(final SelectionEvent e) {

		boolean validateResult = false;
		String dialogKey = "Wronglic";
		// An empty field skips the server check and shows the "Wronglic" message, the default key.
		if (dialog.keyText.getText().isEmpty()) {
			validateResult = false;
		} else {
			// The key is trimmed before the check, and the same trimmed text is stored on success.
			String apiResult = LicenseManager.checkLicense(dialog.keyText.getText().trim());
			if ("0".equals(apiResult)) {// wrong
				validateResult = false;
				dialogKey = "Wronglic";
			} else if ("1".equals(apiResult)) {// used
				validateResult = false;
				dialogKey = "AllLicUsed";
			} else if ("2".equals(apiResult) || "3".equals(apiResult)) {// right
				validateResult = true;
				dialogKey = "Thankyou";
			} else if ("99".equals(apiResult) || "999".equals(apiResult)) {// server error
				validateResult = false;
				dialogKey = "ServerError";
			} else if ("100".equals(apiResult)) {
				validateResult = false;
				dialogKey = "OfflineError";
			} else {
				validateResult = false;
				dialogKey = "GeneralError";
			}
		}

		// The message is shown before the key is saved, and the dialog closes only after the
		// config file and certificate are written. On failure the dialog stays open for another
		// try.
		if (validateResult) {
			MessageBox alert = new MessageBox(dialog.shell, SWT.OK
					| SWT.ICON_INFORMATION);
			alert.setMessage(dialog.messages.translate(dialogKey));
			alert.open();
			this.dialog.config.setCode(this.dialog.keyText.getText().trim());
			this.dialog.config.saveToFile("config.xml");
			LicenseManager.writeCertificate(dialog.keyText.getText().trim());
			this.dialog.confirmed = true;
			this.dialog.shell.close();
		} else {
			MessageBox alert = new MessageBox(dialog.shell, SWT.OK
					| SWT.ICON_INFORMATION);
			alert.setMessage(dialog.messages.translate(dialogKey));
			alert.open();
		}
	}
}
