/*
 * Whenever the watched text changes, re-applies the line-number button's state to the content
 * viewer.
 */
package ui;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;

final class SearchTextModifyListener implements ModifyListener {
	public final void modifyText(ModifyEvent event) {
		MainUI.contentViewer.setLineNumbered(MainUI.lineNumberButton.getSelection());
	}

}
