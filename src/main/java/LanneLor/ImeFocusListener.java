package LanneLor;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

/**
 * 输入法焦点监听.
 *
 */
final class ImeFocusListener extends FocusAdapter{

	/**
	 * 获取焦点时的操作.
	 */
	@Override
	public final void focusGained(final FocusEvent e) {
		// Switches the IME to alphanumeric while the memory field has focus.
		LanneLorApp.shell.setImeInputMode(SWT.ALPHA);
	}

}
