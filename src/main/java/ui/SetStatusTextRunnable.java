package ui;

final class SetStatusTextRunnable implements Runnable
{
    private final String text;
    
    SetStatusTextRunnable(MainUI owner,String s)
    {
        text=s;
    }

    public final void run()
    {
        if(!MainUI.statusLabel.isDisposed())
            MainUI.statusLabel.setText(text);
    }
}
