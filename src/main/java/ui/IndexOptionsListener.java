/*
 * Menu handler that opens the index options and then, on a true result, refreshes the tray state
 * and starts or stops monitoring according to the saved tray setting.
 */
package ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class IndexOptionsListener
extends SelectionAdapter
{
    IndexOptionsListener(final TrayMenuBuilder trayMenuBuilder)
    {
    }
    
    public final void widgetSelected(final SelectionEvent selectionEvent)
    {
        // A false result from showIndexOptions ends the handler with nothing refreshed.
        if (!MainUI.showIndexOptions(MainUI.mainInstance, false))
        {
            return;
        }
        MainUI.refreshTrayState();
        // Monitoring is touched only when the index-agent setting is not "0", and a null setting
        // also passes this test. A tray setting of "1" starts the monitor, and any other value
        // stops it.
        if (!"0".equals(MainUI.config.getIndexAgent()))
        {
            if ("1".equals(MainUI.config.getTrayProgram()))
            {
                TrayManager.startMonitor();
                MainUI.statusLabel.setText(MainUI.getMessage("IconMsgEndMonitor"));
            }
            else
            {
                TrayManager.stopMonitor();
                MainUI.statusLabel.setText(MainUI.getMessage("IconMsgEndUnMonitor"));
            }
        }
    }
}
