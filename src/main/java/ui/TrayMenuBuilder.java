/*
 * Rebuilds the menu button's pop-up menu from scratch on each selection and shows it. The old
 * items and the old menu, held in MainUI static fields, are disposed first. A new Menu is then
 * attached to the button, and items are created in display order with their listeners. Labels,
 * agent-only items and enabled states therefore reflect the settings, license status, index data
 * and debug mode at the moment of the click.
 */
package ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

final class TrayMenuBuilder
extends SelectionAdapter
{
    /**
     * Button that the menu is attached to, and the parent of each new Menu.
     */
    private final Button menuButton;
    
    TrayMenuBuilder(final Button menuButton)
    {
        this.menuButton = menuButton;
    }
    
    public final void widgetSelected(final SelectionEvent selectionEvent)
    {
        // Disposing contextMenu below also disposes any of its items still alive, including
        // stopMenuItem, validateMenuItem, the logging item and the separators, which are not
        // disposed one by one here.
        if (MainUI.statusMenuItem != null)
        {
            MainUI.statusMenuItem.dispose();
        }
        // The agent-only items are disposed only when the setting is not "0", the same test used
        // to create them. If the setting has since become "0", they still go with the old menu
        // below.
        if (!"0".equals(MainUI.config.getIndexAgent()) && MainUI.iFilterStatusMenuItem != null)
        {
            MainUI.iFilterStatusMenuItem.dispose();
        }
        if (MainUI.optionMenuItem != null)
        {
            MainUI.optionMenuItem.dispose();
        }
        if (MainUI.proxyMenuItem != null)
        {
            MainUI.proxyMenuItem.dispose();
        }
        if (!"0".equals(MainUI.config.getIndexAgent()) && MainUI.recreateIndexMenuItem != null)
        {
            MainUI.recreateIndexMenuItem.dispose();
        }
        if (MainUI.helpMenuItem != null)
        {
            MainUI.helpMenuItem.dispose();
        }
        if (MainUI.exitMenuItem != null)
        {
            MainUI.exitMenuItem.dispose();
        }
        if (MainUI.contextMenu != null)
        {
            MainUI.contextMenu.dispose();
        }
        // The fields keep pointing at disposed widgets only until the assignments below replace
        // them with new ones.
        MainUI.contextMenu = new Menu(this.menuButton);
        this.menuButton.setMenu(MainUI.contextMenu);
        MainUI.optionMenuItem = new MenuItem(MainUI.contextMenu, SWT.NONE);
        MainUI.optionMenuItem.setText(MainUI.getMessage("othermenu_option"));
        MainUI.optionMenuItem.addSelectionListener(new IndexOptionsListener(this));
        MainUI.proxyMenuItem = new MenuItem(MainUI.contextMenu, SWT.NONE);
        MainUI.proxyMenuItem.setText(MainUI.getMessage("menu_ProxyOption"));
        MainUI.proxyMenuItem.addSelectionListener(new OpenSettingsListener(this));
        MainUI.statusMenuItem = new MenuItem(MainUI.contextMenu, SWT.NONE);
        MainUI.statusMenuItem.setText(MainUI.getMessage("TrayMenuStatus"));
        MainUI.statusMenuItem.addSelectionListener(new ShowStatusListener(this));
        // The filter-status item exists only when the index-agent setting is not "0", and a null
        // setting also counts as not "0".
        if (!"0".equals(MainUI.config.getIndexAgent()))
        {
            MainUI.iFilterStatusMenuItem = new MenuItem(MainUI.contextMenu, SWT.NONE);
            MainUI.iFilterStatusMenuItem.setText(MainUI.getMessage("TrayMenuIFilterStatus"));
            MainUI.iFilterStatusMenuItem.addSelectionListener(new OpenFilterListener(this));
        }
        // Separators are not kept in fields, because only disposing the menu removes them.
        new MenuItem(MainUI.contextMenu, SWT.SEPARATOR);
        if (!"0".equals(MainUI.config.getIndexAgent()))
        {
            MainUI.recreateIndexMenuItem = new MenuItem(MainUI.contextMenu, SWT.NONE);
            MainUI.recreateIndexMenuItem.setText(MainUI.getMessage("TrayRecreateIndex"));
            MainUI.recreateIndexMenuItem.addSelectionListener(new RecreateIndexListener(this));
        }
        MainUI.stopMenuItem = new MenuItem(MainUI.contextMenu, SWT.NONE);
        MainUI.stopMenuItem.setText(MainUI.getMessage("TrayMenuStop"));
        MainUI.stopMenuItem.addSelectionListener(new StopListener(this));
        new MenuItem(MainUI.contextMenu, SWT.SEPARATOR);
        MainUI.validateMenuItem = new MenuItem(MainUI.contextMenu, SWT.NONE);
        String s;
        // The label key is DeRegister when the license is valid and Validate otherwise, and the
        // same SelectJAction listener is attached in both cases.
        if (MainUI.getLicenseStatus() == LicenseStatus.VALID_LICENSE)
        {
            s = "DeRegister";
        }
        else
        {
            s = "Validate";
        }
        MainUI.validateMenuItem.setText(MainUI.getMessage(s));
        MainUI.validateMenuItem.addSelectionListener(new SelectJAction(this));
        new MenuItem(MainUI.contextMenu, SWT.SEPARATOR);
        MainUI.helpMenuItem = new MenuItem(MainUI.contextMenu, SWT.NONE);
        MainUI.helpMenuItem.setText(MainUI.getMessage("othermenu_Help"));
        MainUI.helpMenuItem.addSelectionListener(new AboutAction(this));
        final MenuItem loggingItem = new MenuItem(MainUI.contextMenu, SWT.NONE);
        loggingItem.setText(MainUI.getMessage("LoggingOff"));
        // The logging item is enabled only when Utils.debugMode is true at build time.
        loggingItem.setEnabled(Utils.debugMode);
        loggingItem.addSelectionListener(new SetLoggingFlagListener());
        new MenuItem(MainUI.contextMenu, SWT.SEPARATOR);
        MainUI.exitMenuItem = new MenuItem(MainUI.contextMenu, SWT.NONE);
        MainUI.exitMenuItem.setText(MainUI.getMessage("TrayMenuExit"));
        MainUI.exitMenuItem.addSelectionListener(new ExitAction(this));
        // With index data present, Recreate is enabled and Stop disabled, and without it the
        // reverse. The agent check guards recreateIndexMenuItem because it is created only under
        // that condition, and otherwise the field could hold a disposed item from an earlier
        // build.
        if (MainUI.mainInstance.hasIndexData())
        {
            if (!"0".equals(MainUI.config.getIndexAgent()))
            {
                MainUI.recreateIndexMenuItem.setEnabled(true);
            }
            MainUI.stopMenuItem.setEnabled(false);
        }
        else
        {
            if (!"0".equals(MainUI.config.getIndexAgent()))
            {
                MainUI.recreateIndexMenuItem.setEnabled(false);
            }
            MainUI.stopMenuItem.setEnabled(true);
        }
        // No location is set, so the menu pops up at the cursor position.
        MainUI.contextMenu.setVisible(true);
    }
}
