// Stand-in for a host that is not here: the global Windows keyboard hook (a JNI DLL).
// This one hears the keys of this program's windows only: start(Display) installs SWT
// Display filters that feed the keys, as Windows virtual-key codes, to the listeners.
package com.yovn.labs;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * Keyboard hook: registers SystemKBListeners and feeds them key codes.
 */
public final class SystemKBHook {
	private static final List<SystemKBListener> listeners = new CopyOnWriteArrayList<SystemKBListener>();
	private static Display hooked;
	private static final Listener filter = new Listener() {
		public void handleEvent(Event event) {
			if (event.type == SWT.KeyDown) {
				keyDown(toVirtualKey(event.keyCode));
			} else {
				keyUp(toVirtualKey(event.keyCode));
			}
		}
	};

	private SystemKBHook() {
	}

	/** Registers a listener. */
	public static void addListener(SystemKBListener listener) {
		listeners.add(listener);
	}

	/** Unregisters a listener. */
	public static void removeListener(SystemKBListener listener) {
		listeners.remove(listener);
	}

	/** Feeds a key press to every listener. */
	public static void keyDown(int keyCode) {
		for (SystemKBListener listener : listeners) {
			listener.keyDown(keyCode);
		}
	}

	/** Feeds a key release to every listener. */
	public static void keyUp(int keyCode) {
		for (SystemKBListener listener : listeners) {
			listener.keyUp(keyCode);
		}
	}

	/**
	 * Converts an SWT key code to the Windows virtual-key code a hook reports
	 * (Ctrl 0x11, Shift 0x10, Alt 0x12, F1-F12 0x70-0x7B, letters upper case).
	 */
	private static int toVirtualKey(int keyCode) {
		if (keyCode == SWT.CTRL) {
			return 0x11;
		}
		if (keyCode == SWT.SHIFT) {
			return 0x10;
		}
		if (keyCode == SWT.ALT) {
			return 0x12;
		}
		if (keyCode >= SWT.F1 && keyCode <= SWT.F12) {
			return 0x70 + keyCode - SWT.F1;
		}
		if (keyCode >= 'a' && keyCode <= 'z') {
			return Character.toUpperCase(keyCode);
		}
		return keyCode;
	}

	/** Hooks the key events of the display. Call on the UI thread. */
	public static void start(Display display) {
		stop();
		display.addFilter(SWT.KeyDown, filter);
		display.addFilter(SWT.KeyUp, filter);
		hooked = display;
	}

	/** Unhooks the key events. Call on the UI thread. */
	public static void stop() {
		if (hooked != null && !hooked.isDisposed()) {
			hooked.removeFilter(SWT.KeyDown, filter);
			hooked.removeFilter(SWT.KeyUp, filter);
		}
		hooked = null;
	}
}
