/*
 * Carries out one tray menu command, chosen by the key passed in at construction; a key that
 * matches no branch does nothing.
 */
package ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.MessageBox;

final class TrayMenuItemListener implements Listener {
	private final String menuKey;
	
	TrayMenuItemListener(String keyParam) {
		menuKey = keyParam;
	}
	 
	public final void handleEvent(Event event) {								
		if (TrayManager.trayMenuExitKey.equals(menuKey)) {						
			MainUI.exitApplication();
		} else if (TrayManager.trayMenuSearchKey.equals(menuKey)) {
			// Restores the main window: shows it, un-minimizes it and brings it to the front.
			TrayManager.mainShell.setVisible(true);
			TrayManager.mainShell.setMinimized(false);
			TrayManager.mainShell.setActive();
		} else if (TrayManager.trayRecreateIndexKey.equals(menuKey)) {
			// Rebuilding needs existing index data; without it, a translated information box is
			// shown instead.
			if (TrayManager.mainUI.hasIndexData()) {
				MainUI.createIndex(true, true);
			} else {
				MessageBox msgBox = new MessageBox(TrayManager.mainShell, SWT.ICON_INFORMATION | SWT.OK);
				msgBox.setText(TrayManager.messages.translate("Info"));
				msgBox.setMessage(TrayManager.messages.translate("NoIndexData"));
				msgBox.open();				
			}
		} else if (TrayManager.trayMenuStatusKey.equals(menuKey)) {
			TrayManager.showIndexStatus();
		} else if (TrayManager.trayMenuIndexFilterKey.equals(menuKey)) {
			try {
				// Opens the filter path with the Windows command shell's start command, so the
				// program associated with it handles it; a failure is only logged.
				Runtime.getRuntime().exec(new String[] { "cmd", "/c", "start", "", Utils.filterPath });
			} catch (Exception ex) {
				Utils.log(ex.getMessage());
			}
		} else if (TrayManager.trayMenuStopKey.equals(menuKey)) {
			MainUI.stopIndexing(true);							
		} else if (TrayManager.registerOrNotKey.equals(menuKey)) {
			MainUI.showRegistration();							
		} else if (TrayManager.helpMenuKey.equals(menuKey)) {
			MainUI.showHelp();							
		}		 		
	}
}
