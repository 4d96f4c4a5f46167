/*
 * Builds and shows the tray icon's popup menu each time it is requested. Every call disposes the
 * previous menu's shell, creates a fresh shell and POP_UP menu, and adds items in this order:
 * search, status, index filter, stop, recreate index, register, help and exit, with separators
 * between the groups. The index filter and recreate items appear only when the index-agent setting
 * is not "0". Each item carries a TrayMenuItemListener with its own key, and whether stop and
 * recreate are enabled depends on whether index data exists.
 */
package ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;

final class TrayMenuListener implements Listener {
	  /** The shell of the menu opened last: disposed, with its items, when the next menu opens. */
	  private static Shell menuShell;

	  public final void handleEvent(Event event) {
		  // Disposing the old shell also disposes the previous menu together with its items and
		  // listeners.
		  if (menuShell != null)
			  menuShell.dispose();
		  Shell shell = menuShell = new Shell(event.display);		 	 
		  Menu menu = null;
		  menu = new Menu(shell, SWT.POP_UP);
		  MenuItem item;

		  item = new MenuItem(menu, SWT.PUSH);
		  // Every item picks its label by the same rule: if its key equals registerOrNotKey, the
		  // label is de-register with a valid license and validate otherwise; if not, the label is
		  // the item's own translated key. With the key values set in TrayManager, only the
		  // register item takes the first case.
		  if (TrayManager.registerOrNotKey.equals(TrayManager.trayMenuSearchKey)) {
			 if (MainUI.getLicenseStatus() == LicenseStatus.VALID_LICENSE) {
				 item.setText(TrayManager.messages.translate(TrayManager.deRegisterKey)); 
			 } else {
				 item.setText(TrayManager.messages.translate(TrayManager.validateKey));	
			 }			
		  } else {
			  item.setText(TrayManager.messages.translate(TrayManager.trayMenuSearchKey));	
		  }

		  // The listener gets the item's own key, so a label chosen by license status still runs
		  // that key's command.
		  item.addListener(SWT.Selection, new TrayMenuItemListener(TrayManager.trayMenuSearchKey));

		  new MenuItem(menu, SWT.SEPARATOR);

		  item = new MenuItem(menu, SWT.PUSH);
		  if (TrayManager.registerOrNotKey.equals(TrayManager.trayMenuStatusKey)) {
			 if (MainUI.getLicenseStatus() == LicenseStatus.VALID_LICENSE) {
				 item.setText(TrayManager.messages.translate(TrayManager.deRegisterKey)); 
			 } else {
				 item.setText(TrayManager.messages.translate(TrayManager.validateKey));	
			 }			
		  } else {
			  item.setText(TrayManager.messages.translate(TrayManager.trayMenuStatusKey));	
		  }
		  item.addListener(SWT.Selection, new TrayMenuItemListener(TrayManager.trayMenuStatusKey));		  		  		 	  	  		
		  
		  // Any index-agent value other than "0", including null, adds the index filter item.
		  if (!"0".equals(TrayManager.settings.getIndexAgent())) {
			  item = new MenuItem(menu, SWT.PUSH);
			  if (TrayManager.registerOrNotKey.equals(TrayManager.trayMenuIndexFilterKey)) {
				 if (MainUI.getLicenseStatus() == LicenseStatus.VALID_LICENSE) {
					 item.setText(TrayManager.messages.translate(TrayManager.deRegisterKey)); 
				 } else {
					 item.setText(TrayManager.messages.translate(TrayManager.validateKey));	
				 }			
			  } else {
				  item.setText(TrayManager.messages.translate(TrayManager.trayMenuIndexFilterKey));	
			  }		  
			  item.addListener(SWT.Selection, new TrayMenuItemListener(TrayManager.trayMenuIndexFilterKey));		  
		  }

		  // Kept in its own variable because its enabled state is set after the menu is shown.
		  MenuItem itemStop = new MenuItem(menu, SWT.PUSH);
		  if (TrayManager.registerOrNotKey.equals(TrayManager.trayMenuStopKey)) {
			 if (MainUI.getLicenseStatus() == LicenseStatus.VALID_LICENSE) {
				 itemStop.setText(TrayManager.messages.translate(TrayManager.deRegisterKey)); 
			 } else {
				 itemStop.setText(TrayManager.messages.translate(TrayManager.validateKey));	
			 }			
		  } else {
			  itemStop.setText(TrayManager.messages.translate(TrayManager.trayMenuStopKey));	
		  }
		  
		  itemStop.addListener(SWT.Selection, new TrayMenuItemListener(TrayManager.trayMenuStopKey));	
		  
		  // Stays null when the index agent is off, which is why the enabling code below checks
		  // for null.
		  MenuItem itemRecreate = null;
		  if (!"0".equals(TrayManager.settings.getIndexAgent())) { 
			  itemRecreate = new MenuItem(menu, SWT.PUSH);
			  if (TrayManager.registerOrNotKey.equals(TrayManager.trayRecreateIndexKey)) {
				 if (MainUI.getLicenseStatus() == LicenseStatus.VALID_LICENSE) {
					 itemRecreate.setText(TrayManager.messages.translate(TrayManager.deRegisterKey)); 
				 } else {
					 itemRecreate.setText(TrayManager.messages.translate(TrayManager.validateKey));	
				 }			
			  } else {
				  itemRecreate.setText(TrayManager.messages.translate(TrayManager.trayRecreateIndexKey));	
			  }		  
			  itemRecreate.addListener(SWT.Selection, new TrayMenuItemListener(TrayManager.trayRecreateIndexKey));		  
		 
		  }
		  
		  new MenuItem(menu, SWT.SEPARATOR);
		  
		  item = new MenuItem(menu, SWT.PUSH);		  
		  // The key is compared with itself, so this test always holds and the register label
		  // follows the license status.
		  if (TrayManager.registerOrNotKey.equals(TrayManager.registerOrNotKey)) {			  
			 if (MainUI.getLicenseStatus() == LicenseStatus.VALID_LICENSE) {
				 item.setText(TrayManager.messages.translate(TrayManager.deRegisterKey)); 
			 } else {
				 item.setText(TrayManager.messages.translate(TrayManager.validateKey));	
			 }			
		  } else {
			  item.setText(TrayManager.messages.translate(TrayManager.registerOrNotKey));	
		  }		  		  
		 
		  item.addListener(SWT.Selection, new TrayMenuItemListener(TrayManager.registerOrNotKey));		
		 
		  new MenuItem(menu, SWT.SEPARATOR);

		  item = new MenuItem(menu, SWT.PUSH);		  
		  if (TrayManager.registerOrNotKey.equals(TrayManager.helpMenuKey)) {			  
			 if (MainUI.getLicenseStatus() == LicenseStatus.VALID_LICENSE) {
				 item.setText(TrayManager.messages.translate(TrayManager.deRegisterKey)); 
			 } else {
				 item.setText(TrayManager.messages.translate(TrayManager.validateKey));	
			 }			
		  } else {
			  item.setText(TrayManager.messages.translate(TrayManager.helpMenuKey));	
		  }		  		  
		 
		  item.addListener(SWT.Selection, new TrayMenuItemListener(TrayManager.helpMenuKey));		
		 
		  new MenuItem(menu, SWT.SEPARATOR);

		  item = new MenuItem(menu, SWT.PUSH);
		  if (TrayManager.registerOrNotKey.equals(TrayManager.trayMenuExitKey)) {
				 if (MainUI.getLicenseStatus() == LicenseStatus.VALID_LICENSE) {
					 item.setText(TrayManager.messages.translate(TrayManager.deRegisterKey)); 
				 } else {
					 item.setText(TrayManager.messages.translate(TrayManager.validateKey));	
				 }			
		  } else {
			  item.setText(TrayManager.messages.translate(TrayManager.trayMenuExitKey));	
		  }
		 
		  item.addListener(SWT.Selection, new TrayMenuItemListener(TrayManager.trayMenuExitKey));		  	  
		 
		  // Enablement below is applied after the menu is made visible; until then every item is
		  // enabled, which is the MenuItem default.
		  menu.setVisible(true);		 
		  
		  // Recreating the index is only possible when index data exists; stopping only otherwise
		  if (TrayManager.mainUI.hasIndexData()) {
			  if (itemRecreate != null) {
				  itemRecreate.setEnabled(true);  
			  }			  
			  itemStop.setEnabled(false);
		  } else {
			  if (itemRecreate != null) {
				  itemRecreate.setEnabled(false);  
			  }			  
			  itemStop.setEnabled(true);
		  }
	  }
}
