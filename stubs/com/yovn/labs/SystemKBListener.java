// Stand-in for a host that is not here: the interface of the global Windows keyboard
// hook library (com.yovn.labs). Listeners are registered with SystemKBHook.
package com.yovn.labs;

/**
 * Receives the key codes of the keyboard hook.
 */
public interface SystemKBListener {
	/**
	 * A key went down.
	 */
	void keyDown(int keyCode);

	/**
	 * A key went up.
	 */
	void keyUp(int keyCode);
}
