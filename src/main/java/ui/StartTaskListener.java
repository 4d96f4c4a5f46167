/*
 * Selection handler that either flags a pending index update or starts a background file scan
 * right away.
 */
package ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class StartTaskListener
extends SelectionAdapter
{
    public final void widgetSelected(SelectionEvent event)
    {
        // Deferral happens only when the tray setting is "1" and the resident mode equals the
        // MANUAL ordinal. In that case only Utils.indexUpdateDue is set and no thread starts here.
        if ("1".equals(MainUI.config.getTrayProgram()) && MainUI.config.getResidentMode() == UpdateMode.MANUAL.ordinal())
        {
            Utils.indexUpdateDue = true;
        }
        else
        {
            FileScanThread fileScanThread = new FileScanThread();
            fileScanThread.setup(MainUI.mainInstance, MainUI.config);
            fileScanThread.setName(Utils.INDEX_THREAD_NAME); // the monitor and file events wait while it writes the index
            fileScanThread.start();
        }
    }
}
