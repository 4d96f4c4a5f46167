/*
 * Mouse-move handler for the notification label. On each move it sets the label's cursor and picks
 * its image from the shared news text.
 */
package ui;

import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.graphics.Cursor;

final class NewsIconCursorListener
implements MouseMoveListener
{
    private final Cursor cursor;
    
    NewsIconCursorListener(final Cursor cursor)
    {
        this.cursor = cursor;
    }
    
    @Override
    public final void mouseMove(final MouseEvent mouseEvent)
    {
        MainUI.notifyLabel.setCursor(this.cursor);
        // newsMessage must not be null here, since isEmpty is called on it. An empty string shows
        // the no-news image, and any other text shows the news image.
        if (MainUI.newsMessage.isEmpty())
        {
            MainUI.notifyLabel.setImage(MainUI.noNewsImage);
        }
        else
        {
            MainUI.notifyLabel.setImage(MainUI.newsImage);
        }
    }
}
