/*
 * Menu handler that asks MainUI to recreate the index, passing true for both flags, when the main
 * instance has index data. Otherwise it shows a modal information box with the NoIndexData
 * message.
 */
package ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.MessageBox;

final class RecreateIndexListener
extends SelectionAdapter
{
    RecreateIndexListener(final TrayMenuBuilder trayMenuBuilder)
    {
    }
    
    public final void widgetSelected(final SelectionEvent selectionEvent)
    {
        if (MainUI.mainInstance.hasIndexData())
        {
            MainUI.recreateIndex(true, true);
        }
        else
        {
            final MessageBox messageBox = new MessageBox(MainUI.mainShell, SWT.ICON_INFORMATION | SWT.OK);
            messageBox.setText(MainUI.getMessage("Info"));
            messageBox.setMessage(MainUI.getMessage("NoIndexData"));
            messageBox.open();
        }
    }
}
