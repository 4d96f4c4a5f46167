/*
 * Watches global key presses and asks its owner to refresh when Ctrl and the chosen hotkey are
 * pressed one after the other. This only happens while the shared mode is 1. The last key and time
 * are kept in static fields.
 */
package ui;

import com.yovn.labs.SystemKBListener;

final class HotkeyListener implements SystemKBListener
{
	private final Refreshable owner;

	HotkeyListener(Refreshable owner)
	{
		this.owner = owner;
	}

	public final void keyDown(int keyCode)
	{
		long now;
		
		if (Utils.mode == 1 && (keyCode == Utils.ctrlKey || keyCode == Utils.hotkeyCodes[Utils.hotkeyIndex]))
		{
			now = System.currentTimeMillis();
			// Two different keys within 900 ms count as a trigger; for example, Ctrl at 1000 ms
			// and then the hotkey at 1500 ms gives 500 < 900. A last code of 0 means no earlier
			// press, so the first press never triggers.
			if (now - Utils.lastKeyTime < 900 && keyCode != Utils.lastKeyCode && Utils.lastKeyCode != 0)
			{
				Utils.log("keycode:" + keyCode);
				this.owner.refreshView();
			}
			// Each matching key is stored even when it does not trigger, so every press starts a
			// new window.
			Utils.lastKeyTime = now;
			Utils.lastKeyCode = keyCode;
		}
	}

	public final void keyUp(int keyCode)
    {
    
    }
}
