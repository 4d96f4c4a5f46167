/*
 * Opens the text of the translated "onlinebuy" message with the platform's default program when
 * the license dialog's Buy button is pressed.
 */
package ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.program.Program;

final class BuyListener extends SelectionAdapter {
	private LicenseDialog dialog;

	BuyListener(final LicenseDialog licenseDialog) {
		this.dialog = licenseDialog;
	}

	@Override
	public final void widgetSelected(final SelectionEvent e) {
		
		Program.launch(this.dialog.messages.translate("onlinebuy"));

	}
}
