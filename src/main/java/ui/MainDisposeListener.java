/*
 * Runs when the main shell is disposed: prints a trace line, then calls MainUI.disposeMain.
 */
package ui;

import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;

final class MainDisposeListener implements DisposeListener {
	public final void widgetDisposed(DisposeEvent e) {
		System.out.println("shlmain disposing");
		MainUI.disposeMain();
	}
}
