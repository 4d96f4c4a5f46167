/*
 * Mouse-move handler for the home logo. It sets the logo's cursor on every move and can switch to
 * the hover logo image.
 */
package ui;

import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.graphics.Cursor;

final class CursorChangeListener
implements MouseMoveListener
{
    private final Cursor cursor;
    
    CursorChangeListener(final Cursor cursor)
    {
        this.cursor = cursor;
    }
    
    @Override
    public final void mouseMove(final MouseEvent mouseEvent)
    {
        MainUI.homeLogo.setCursor(this.cursor);
        // The image swap needs searchStopped true and imageChanged false. When searchStopped is
        // false the logo keeps its image, and once imageChanged is true repeated moves skip the
        // swap.
        if (!MainUI.imageChanged && MainUI.searchStopped)
        {
            System.out.println("change logo image");
            MainUI.homeLogo.setImage(MainUI.hoverLogoImage);
            MainUI.imageChanged = true;
        }
    }
}
