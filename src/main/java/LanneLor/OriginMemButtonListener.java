package LanneLor;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * 原初内存按钮.
 *
 */
final class OriginMemButtonListener extends SelectionAdapter {
	public final void widgetSelected(final SelectionEvent event) {
		final String initJVMMem = LanneLorApp.getMessage("InitJVMMem");
		// Fills the field with the default memory text, which OK then parses as a number.
		LanneLorApp.increaseMemText.setText(initJVMMem);

	}

}
