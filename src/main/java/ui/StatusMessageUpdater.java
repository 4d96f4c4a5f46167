/*
 * Runnable that writes the prefix, the colon message, the keyed message and the ing message to the
 * status label, and skips the write when the label is disposed. For example, prefix "C:" with key
 * "scan" shows "C:" + colon text + scan text + ing text.
 */
package ui;

final class StatusMessageUpdater
implements Runnable
{
    private final String prefix;
    private final String key;
    
    StatusMessageUpdater(final MainUI mainUI, final String prefix, final String key)
    {
        this.prefix = prefix;
        this.key = key;
    }
    
    @Override
    public final void run()
    {
        if (!MainUI.statusLabel.isDisposed())
        {
            MainUI.statusLabel.setText(this.prefix + MainUI.getMessage("colon") + MainUI.getMessage(this.key) + MainUI.getMessage("ing"));
        }
    }
}
