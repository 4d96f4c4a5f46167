package LanneLor;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import ui.Utils;

/**
 * 搜索按钮监听事件.
 *
 */
final class SearchButtonListener extends SelectionAdapter {

	public final void widgetSelected(final SelectionEvent event) {
		try {
			boolean autoAddFlag = false;
			// Any state but manual selected runs the auto search.
			if (!LanneLorApp.manualRadio.getSelection()) {
				autoAddFlag = true;
			}
			if (autoAddFlag) {
				// 非手动设置时直接执行搜索
				LanneLorApp.runSearch();
			} else {
				try {
					String increaseStr = LanneLorApp.increaseMemText.getText();
					// check the number
					final int increaseMem = LanneLorApp.parseMemValue(increaseStr);
					// 0 means the parse failed or 0 was entered; nothing is saved and the dialog
					// stays open.
					if (increaseMem == 0) {
						return; // not a valid number: parseMemValue has shown the message
					}
					// Manual mode clears the skip flag and saves the memory before starting the
					// search.
					LanneLorApp.config.setInterruptedFileSkipFlag(0);
					LanneLorApp.config.setJVMMem(increaseMem);
					LanneLorApp.config.save();
					Runtime.getRuntime().exec("_search.exe");
					LanneLorApp.shell.close();
				} catch (final Exception e) {
					Utils.logError(e.getMessage());
				}
			}
		} catch (final Exception e) {
			Utils.logError(e.getMessage());
		}
	}

}
