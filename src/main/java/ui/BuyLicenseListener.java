/*
 * On mouse-down, opens a URL taken from the message table with the platform launcher: RegisterURL
 * when the license is valid, onlinebuy otherwise.
 */
package ui;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.program.Program;

final class BuyLicenseListener
extends MouseAdapter
{
    public final void mouseDown(MouseEvent event)
    {
        if (MainUI.getLicenseStatus() == LicenseStatus.VALID_LICENSE)
        {
            Program.launch(MainUI.getMessage("RegisterURL"));
        }
        else
        {
            Program.launch(MainUI.getMessage("onlinebuy"));
        }
    }
}
