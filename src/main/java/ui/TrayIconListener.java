/*
 * Hides the main shell to the system tray when it is minimized, and on close while TrayProgram is
 * 1, then shows it again on the next toggle. init must be called before any shell event, since
 * every field is set only there.
 */
package ui;

import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.widgets.Shell;

import app.config.XmlConfig;

final class TrayIconListener extends ShellAdapter {
	private Shell shell;
	private MainUI mainWindow;
	private Translator translator;
	private XmlConfig settings;

	public final void init(Shell shell, MainUI mainWindow, Translator translator, XmlConfig settings) {
		this.shell = shell;
		this.mainWindow = mainWindow;
		this.translator = translator;
		this.settings = settings;
	}

	public final void shellIconified(ShellEvent e) {
		toggleDisplay();
	}

	/**
	 * Closing hides the window to the tray while the program is resident (TrayProgram 1);
	 * otherwise the window closes and the program ends, as SocketCloseListener expects.
	 */
	public final void shellClosed(ShellEvent e) {
		if ("1".equals(settings.getTrayProgram())) {
			// Vetoing the close keeps the shell alive, so it can be toggled back into view.
			e.doit = false;
			toggleDisplay();
		}
	}

	private void toggleDisplay() {
		try {
			shell.setVisible(!shell.isVisible());
			// After hiding, the tray tip is shown with true and then false, the window is
			// minimized, and the hotkey index is read from settings; a non-numeric hotkey setting
			// throws here and is logged.
			if (!shell.getVisible()) {
				TrayManager.showTrayTip(translator.translate("IconMsgWorkinInTray"), true);
				TrayManager.showTrayTip(translator.translate("IconMsgWorkinInTray"), false);
				Utils.minimizeWindow(mainWindow);
				Utils.hotkeyIndex = Integer.parseInt(settings.getMainScreenHotkey());
			} else {
				Utils.restoreWindow();
			}
		} catch (Exception e) {
			Utils.logError("toggledisplay:" + e.getMessage());
		}
	}
}
