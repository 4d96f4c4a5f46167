/*
 * Hides the history popup once focus has left both the text field and its table; each FocusOut
 * event queues a FocusCheckRunnable with asyncExec, so the check runs after the focus change has
 * finished.
 */
package ui;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

final class DelayedFocusListener implements Listener {
	/**
	 * Left package-visible so FocusCheckRunnable can reach the table it compares with the focus
	 * control.
	 */
	HistoryText historyText;
	private final Display display;
	private final Text text;
	private final Shell popupShell;
	
	DelayedFocusListener(HistoryText historyTextParam, Display displayParam, Text textParam,
			Shell shell) {
		historyText = historyTextParam;
		display = displayParam;
		text = textParam;
		popupShell = shell;
	}

	public final void handleEvent(Event event) {				
		display.asyncExec(new FocusCheckRunnable(this, display, text, popupShell));
	}
}
