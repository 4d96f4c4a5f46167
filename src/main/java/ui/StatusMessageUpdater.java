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
            MainUI.statusLabel.setText(new StringBuilder(String.valueOf(this.prefix)).append(MainUI.getMessage("colon")).append(MainUI.getMessage(this.key)).append(MainUI.getMessage("ing")).toString());
        }
    }
}
