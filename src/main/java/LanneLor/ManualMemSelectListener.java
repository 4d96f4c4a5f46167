package LanneLor;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * 手动内存选择监听事件.
 *
 */
final class ManualMemSelectListener extends SelectionAdapter {
	public final void widgetSelected(final SelectionEvent event) {
		LanneLorApp.useAuto = false;
		LanneLorApp.setMemFieldsEnabled(LanneLorApp.useAuto);
		// Clearing keepTimer stops the countdown at its next tick; nothing sets it back.
		LanneLorApp.keepTimer = false;
	}
}
