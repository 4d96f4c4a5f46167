// Stand-in for a host that is not here: the Windows idle-time API (GetLastInputInfo)
// of the original program. It measures the time since the last key or mouse event
// this program saw; watch(Display) installs the SWT filters that record them.
package API;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * User idle time.
 */
public final class Win32API {
	/** Time in ms of the last user input seen; anyone who sees input may update it. */
	public static volatile long lastInput = System.currentTimeMillis();

	private Win32API() {
	}

	/**
	 * Returns the milliseconds since the last user input.
	 */
	public static int getIdleTimeMillisWin32() {
		return (int) Math.min(System.currentTimeMillis() - lastInput, Integer.MAX_VALUE);
	}

	/**
	 * Records every key and mouse event of the display as user input. Call on the UI thread.
	 */
	public static void watch(Display display) {
		Listener input = new Listener() {
			public void handleEvent(Event event) {
				lastInput = System.currentTimeMillis();
			}
		};
		for (int type : new int[] { SWT.KeyDown, SWT.MouseDown, SWT.MouseMove, SWT.MouseWheel }) {
			display.addFilter(type, input);
		}
	}
}
