/*
 * Runnable that sets the status label to the completedAndRefresh message when key equals "copyCmd"
 * and to completed for any other key. Nothing is written when the label is disposed.
 */
package ui;

final class StatusTextUpdater
implements Runnable
{
    private final String key;
    
    StatusTextUpdater(final MainUI mainUI, final String key)
    {
        this.key = key;
    }
    
    @Override
    public final void run()
    {
        if (!MainUI.statusLabel.isDisposed())
        {
            // key must not be null, since equals is called on it.
            if (key.equals("copyCmd"))
            {
                MainUI.statusLabel.setText(MainUI.getMessage("completedAndRefresh"));
            }
            else
            {
                MainUI.statusLabel.setText(MainUI.getMessage("completed"));
            }
        }
    }
}
