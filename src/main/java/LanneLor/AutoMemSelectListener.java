package LanneLor;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * 自动内存选择监听事件.
 *
 */
final class AutoMemSelectListener extends SelectionAdapter{
	public final void widgetSelected(final SelectionEvent event) {
		// Auto mode disables the memory fields; the countdown is left running.
		LanneLorApp.useAuto = true;
		LanneLorApp.setMemFieldsEnabled(LanneLorApp.useAuto);
	}

}
