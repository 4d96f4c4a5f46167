/*
 * Cancel handler of RegisterDialog that closes its shell without setting accepted, so showDialog
 * returns false.
 */
package ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class RegisterCancelListener extends SelectionAdapter {
	private RegisterDialog owner;

	RegisterCancelListener(RegisterDialog d) {
		super();
		owner = d;
	}

	public final void widgetSelected(SelectionEvent e) {
		owner.shell.close();
	}

}
