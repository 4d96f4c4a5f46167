/*
 * Modal dialog where the user enters a license key. showDialog builds a title-only, on-top shell
 * with a key field, OK and Cancel buttons and a proxy-settings link, lays them out for tablet or
 * normal size, and centres the shell on the parent. It then blocks in its own event loop until the
 * shell is disposed. The listeners share the package-visible fields: RegisterOkListener reads
 * licenseKeyText and sets accepted, and ProxyLinkListener reuses shell, translator and settings.
 */
package ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import app.config.XmlConfig;

/**
 * Register dialog
 */
public final class RegisterDialog extends Dialog {
	// dialog shell
	Shell shell;

	// license key text;
	Text licenseKeyText;

	// configuration settings
	XmlConfig settings;

	// translator
	Translator translator;

	// whether the license key was accepted
	boolean accepted = false;

	/**
	 * The style argument is ignored; Dialog always receives SWT.NONE.
	 */
	private RegisterDialog(Shell parent, int style) {
		super(parent, SWT.NONE);
	}

	public RegisterDialog(Shell parent, Translator translator, XmlConfig conf) {
		this(parent, SWT.NONE);
		settings = conf;
		this.translator = translator;
	}

	/**
	 * Opens the dialog and returns the result after it is closed.
	 */
	public final boolean showDialog() {
		Shell parent = getParent();

		shell = new Shell(parent, SWT.TITLE | SWT.ON_TOP | SWT.APPLICATION_MODAL);
		shell.setText(translator.translate("Register"));

		final Button ok = new Button(shell, SWT.NONE);
		ok.addSelectionListener(new RegisterOkListener(this));
		ok.setText("OK");

		final Label label = new Label(shell, SWT.WRAP);
		label.setText(translator.translate("Register"));

		licenseKeyText = new Text(shell, SWT.BORDER);

		final Button cancel = new Button(shell, SWT.NONE);
		cancel.setText(translator.translate("Cancel"));
		cancel.addSelectionListener(new RegisterCancelListener(this));

		Link proxyLink = new Link(shell, SWT.NONE);

		// Tablet version 1 gets the larger layout; in both layouts Cancel sits right of OK on the
		// same row.
		if ("1".equals(settings.getTabletVer())) {
			licenseKeyText.setBounds(216, 21, 292, 26);
			label.setBounds(10, 24, 194, 20);
			ok.setBounds(336, 78, 81, 26);
			cancel.setBounds(431, 78, 77, 26);
			proxyLink.setBounds(10, 86, 90, 26);
			shell.setSize(524, 155);
		} else {
			licenseKeyText.setBounds(152, 21, 275, 23);
			label.setBounds(10, 24, 136, 20);
			ok.setBounds(267, 65, 77, 26);
			cancel.setBounds(350, 65, 77, 26);
			proxyLink.setBounds(10, 73, 90, 26);
			shell.setSize(443, 130);
		}
		// hint text of the license key field
		licenseKeyText.setMessage(translator.translate("LicenseKey"));

		Point parentSize = parent.getSize();
		Point parentLocation = parent.getLocation();
		Point shellSize = shell.getSize();
		// Example: a parent at x 0 and 1000 wide with the 443-wide normal dialog gives x = 0 + 500
		// - 221 = 279.
		int x = parentLocation.x + parentSize.x / 2 - shellSize.x / 2;
		int y = parentLocation.y + parentSize.y / 2 - shellSize.y / 2;
		shell.setLocation(x, y);

		String strProxy = translator.translate("ProxySetting");
		// The anchor tags make the Link widget render the text as clickable; selecting it fires
		// ProxyLinkListener.
		proxyLink.setText("<a>" + strProxy + "</a>");
		proxyLink.addSelectionListener(new ProxyLinkListener(this));

		shell.open();

		Display display = parent.getDisplay();
		// This loop runs until the shell is disposed, for example by a successful OK or by Cancel,
		// and only then is accepted read.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}

		return accepted;
	}

}
