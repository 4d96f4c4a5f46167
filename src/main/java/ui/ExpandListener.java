/*
 * Widens the license dialog so its registration controls show when Register is pressed, and
 * pre-fills the key field with a stored code.
 */
package ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class ExpandListener extends SelectionAdapter {
	private LicenseDialog dialog;

	ExpandListener(final LicenseDialog licenseDialog) {
		this.dialog = licenseDialog;
	}

	@Override
	public final void widgetSelected(final SelectionEvent e) {
		// click register
		if ("1".equals(this.dialog.config.getTabletVer())) {
			// The shell starts 227 (tablet) or 213 pixels tall; growing it to 318 or 284 brings
			// the key field, Validate button and proxy link into view, since they sit below the
			// starting height.
			this.dialog.shell.setSize(420, 318);
			this.dialog.noticeLabel.setSize(395, 124);
		} else {
			this.dialog.shell.setSize(420, 284);
			this.dialog.noticeLabel.setSize(395, 124);
		}
		
		String code = dialog.config.getCode();
		// Only a real stored code is copied in: an empty string or the literal "none" leaves the
		// field showing its hint text.
		if (!code.isEmpty() && !code.equals("none")) {
			dialog.keyText.setText(code);
		}
	}
}
