/*
 * Menu handler that builds a ProxyDialog over the main shell with the main instance and the shared
 * config, then shows it.
 */
package ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class OpenSettingsListener
extends SelectionAdapter
{
    OpenSettingsListener(final TrayMenuBuilder trayMenuBuilder)
    {
    }
    
    public final void widgetSelected(final SelectionEvent selectionEvent)
    {
        final ProxyDialog proxyDialog = new ProxyDialog(MainUI.mainShell, MainUI.mainInstance, MainUI.config);
        proxyDialog.show();
    }
}
