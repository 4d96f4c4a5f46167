/*
 * OK handler of LanguageDialog that copies the combo's current text into selectedLanguage, then
 * closes the shell, which ends the dialog's event loop.
 */
package ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class LanguageOkListener extends SelectionAdapter {
	private LanguageDialog owner;

	LanguageOkListener(LanguageDialog d) {
		super();
		owner = d;
	}

	public final void widgetSelected(SelectionEvent e) {
		owner.selectedLanguage = owner.languageCombo.getText();
		owner.shell.close();
	}
}
