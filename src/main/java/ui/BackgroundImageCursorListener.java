/*
 * Mouse-move handler for the register link. It sets the link's cursor on every move and swaps the
 * background image at most once while imageChanged stays false, choosing the image by license
 * status.
 */
package ui;

import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.graphics.Cursor;

final class BackgroundImageCursorListener
implements MouseMoveListener
{
    private final Cursor cursor;
    
    BackgroundImageCursorListener(final Cursor cursor)
    {
        this.cursor = cursor;
    }
    
    @Override
    public final void mouseMove(final MouseEvent mouseEvent)
    {
        MainUI.registerLink.setCursor(this.cursor);
        // imageChanged is shared static state. Once it is set here, later moves only reset the
        // cursor while it stays true.
        if (!MainUI.imageChanged)
        {
            if (MainUI.getLicenseStatus() == LicenseStatus.VALID_LICENSE)
            {
                MainUI.registerLink.setBackgroundImage(MainUI.validLicenseBackground);
            }
            else
            {
                MainUI.registerLink.setBackgroundImage(MainUI.invalidLicenseBackground);
            }
            MainUI.imageChanged = true;
        }
    }
}
