/*
 * Modal dialog that lets the user pick an interface language from a combo box. openDialog builds
 * the shell, preselects the entry matching the given language code, and sizes it for the tablet or
 * normal layout. It then centres the shell on the parent and runs its own event loop until
 * LanguageOkListener stores the combo text in selectedLanguage and closes the shell. That text is
 * returned, or null if the shell is disposed without OK.
 */
package ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import app.config.XmlConfig;

/**
 * Choose the language
 */
public final class LanguageDialog extends Dialog {
	// dialog shell
	Shell shell;

	// language combo box
	Combo languageCombo;

	// selected language
	String selectedLanguage;

	// language code
	private String languageCode;

	/**
	 * Used only for getTabletVer, which chooses between the two layouts.
	 */
	private XmlConfig settings;

	/**
	 * The style argument is ignored; Dialog always receives SWT.NONE.
	 */
	private LanguageDialog(Shell parent, int style) {
		super(parent, SWT.NONE);
	}

	public LanguageDialog(Shell parent, String languageCode, XmlConfig settings) {
		this(parent, SWT.NONE);
		this.languageCode = languageCode;
		this.settings = settings;
	}

	/**
	 * Opens the dialog and returns the result after it is closed.
	 *
	 */
	public final String openDialog() {
		Shell parent = getParent();

		shell = new Shell(parent, SWT.TITLE | SWT.ON_TOP | SWT.APPLICATION_MODAL);
		shell.setText("Language Selection");

		final Button ok = new Button(shell, SWT.NONE);
		ok.addSelectionListener(new LanguageOkListener(this));
		ok.setText("OK");

		final Label promptLabel = new Label(shell, SWT.WRAP);
		promptLabel.setText("Select the language:");

		// combo box for select language
		languageCombo = new Combo(shell, SWT.NONE);

		// In the Taiwan region the list has three entries and Japanese is left out.
		if ("Taiwan".equals(Region.region)) {
			languageCombo.setItems(new String[] { "Chinese Simplified", "Chinese Traditional", "English" });
		} else {
			languageCombo.setItems(new String[] { "Chinese Simplified", "Chinese Traditional", "English", "Japanese" });
		}
		// default select language 2 if the code is unknown
		if ("2".equals(languageCode)) {
			languageCombo.select(2);
		} else if ("0".equals(languageCode)) {
			languageCombo.select(0);
		} else if ("3".equals(languageCode)) {
			// Code 3 selects index 1 and code 1 selects index 3, so codes and combo positions are
			// not the same numbers.
			languageCombo.select(1);
		} else if ("1".equals(languageCode)) {
			languageCombo.select(3);
		} else {
			languageCombo.select(2);
		}

		// Code 1 maps to index 3, which the three-entry Taiwan list lacks, so it is redirected
		// here.
		if ("Taiwan".equals(Region.region) && "1".equals(languageCode)) {
			languageCombo.select(1);// when convert other language to TW
									// format,
									// set language to default tw chinese.
		}

		// Tablet version 1 uses a larger dialog with taller controls; all coordinates are pixels
		// relative to the shell.
		if ("1".equals(settings.getTabletVer())) {
			languageCombo.setBounds(246, 21, 262, 26);
			promptLabel.setBounds(10, 24, 230, 20);
			ok.setBounds(427, 79, 81, 26);
			shell.setSize(524, 155);
		} else {
			languageCombo.setBounds(246, 21, 150, 23);
			promptLabel.setBounds(10, 24, 230, 20);
			ok.setBounds(319, 64, 77, 26);
			shell.setSize(418, 130);
		}

		Point parentSize = parent.getSize();
		Point parentLocation = parent.getLocation();
		Point shellSize = shell.getSize();
		// Centres on the parent: for a parent at x 100 and 800 wide, the 418-wide normal dialog
		// gets x = 100 + 400 - 209 = 291.
		int x = parentLocation.x + parentSize.x / 2 - shellSize.x / 2;
		int y = parentLocation.y + parentSize.y / 2 - shellSize.y / 2;
		shell.setLocation(x, y);

		shell.open();

		Display display = parent.getDisplay();
		// This nested event loop keeps openDialog blocking until the shell is disposed, while
		// events such as the OK click are still dispatched.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}

		return selectedLanguage;
	}
}
