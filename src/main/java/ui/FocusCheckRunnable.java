/*
 * Runs after a focus change has settled and hides the history popup unless focus is now on the
 * text field or its table.
 */
package ui;

import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

final class FocusCheckRunnable implements Runnable {
	private DelayedFocusListener listener;
	private final Display display;
	private final Text text;
	private final Shell popupShell;

	FocusCheckRunnable(DelayedFocusListener listenerParam, Display displayParam, Text textParam, Shell shell) {
		listener = listenerParam;
		display = displayParam;
		text = textParam;
		popupShell = shell;
	}

	public final void run() {
		// The check runs later than the event that queued it, so by then the display or the popup
		// may already be disposed.
		if (display.isDisposed() || popupShell.isDisposed()) {
			return;
		}
		Control c = display.getFocusControl();
		// Keep the popup open only while the text field or its table has the focus
		if (c != null && (c == text || c == listener.historyText.table)) {
			return;
		}
		popupShell.setVisible(false);
	}
}
