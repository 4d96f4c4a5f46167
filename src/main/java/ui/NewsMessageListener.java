/*
 * On mouse-down, shows a modal information box with the current news text, or the NoNews message
 * when the text is empty. It then calls persistKey on the config watcher.
 */
package ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.widgets.MessageBox;

final class NewsMessageListener
extends MouseAdapter
{
    public final void mouseDown(MouseEvent event)
    {
        MessageBox messageBox = new MessageBox(MainUI.mainShell, SWT.ICON_INFORMATION | SWT.OK);
        messageBox.setText(MainUI.getMessage("Info"));
        if (MainUI.newsMessage.isEmpty())
        {
            messageBox.setMessage(MainUI.getMessage("NoNews"));
        }
        else
        {
            messageBox.setMessage(MainUI.newsMessage);
        }
        // open blocks until the box is dismissed, so persistKey runs only after the user closes
        // it.
        messageBox.open();
        MainUI.configWatcher.persistKey();
    }
}
