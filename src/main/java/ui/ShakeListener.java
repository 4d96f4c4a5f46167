/*
 * Callback that is run when a shake of the mouse pointer is detected.
 */
package ui;

public interface ShakeListener {
	  public void onShake();
	}
