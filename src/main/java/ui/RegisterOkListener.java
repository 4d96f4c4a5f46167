/*
 * OK handler of RegisterDialog. It checks the trimmed key through LicenseManager and maps the
 * result code to a message key that is translated and shown. Only codes 2 and 3 accept the key: it
 * is then stored as the code, config.xml is saved, a certificate is written, accepted is set and
 * the dialog closes. Every other outcome leaves the dialog open for another try.
 */
package ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.MessageBox;

import app.config.LicenseManager;

final class RegisterOkListener extends SelectionAdapter {
	private RegisterDialog owner;

	RegisterOkListener(RegisterDialog d) {
		super();
		owner = d;
	}

	public final void widgetSelected(SelectionEvent e) {
		boolean accepted = false;
		String returnMsg = "Wronglic";

		// An empty field skips the check but still shows the Wronglic message; a field of only
		// spaces is not empty here and is checked as an empty trimmed string.
		if (!owner.licenseKeyText.getText().isEmpty()) {
			String result = LicenseManager.checkLicense(owner.licenseKeyText.getText().trim());
			if ("0".equals(result)) {
				accepted = false;
				returnMsg = "Wronglic";
			} else if ("1".equals(result)) {
				accepted = false;
				returnMsg = "AllLicUsed";
			} else if ("2".equals(result) || "3".equals(result)){
				accepted = true;
				returnMsg = "Thankyou";
			} else if ("99".equals(result) || "999".equals(result)) {
				accepted = false;
				returnMsg = "ServerError";
			} else if ("100".equals(result)) {
				accepted = false;
				returnMsg = "OfflineError";
			} else {
				accepted = false;
				returnMsg = "GeneralError";
			}
		} else {
			accepted = false;
		}

		if (accepted) {

			MessageBox themeMessageBox = new MessageBox(owner.shell, SWT.OK | SWT.ICON_INFORMATION);
			themeMessageBox.setMessage(owner.translator.translate(returnMsg));
			themeMessageBox.open();

			// The key is stored and saveToFile is called before the shell closes, so both happen
			// before showDialog returns true.
			owner.settings.setCode(owner.licenseKeyText.getText().trim());
			owner.settings.saveToFile("config.xml");
			LicenseManager.writeCertificate(owner.licenseKeyText.getText().trim());
			owner.accepted = true;
			owner.shell.close();
		} else {
			MessageBox themeMessageBox = new MessageBox(owner.shell, SWT.OK | SWT.ICON_INFORMATION);
			themeMessageBox.setMessage(owner.translator.translate(returnMsg));
			themeMessageBox.open();
		}
	}
}
