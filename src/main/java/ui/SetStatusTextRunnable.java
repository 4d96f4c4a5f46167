/*
 * Puts the text given at construction on the status label unless that label has been disposed.
 */
package ui;

final class SetStatusTextRunnable implements Runnable
{
    private final String text;
    
    SetStatusTextRunnable(MainUI owner,String text)
    {
        this.text=text;
    }

    public final void run()
    {
        if(!MainUI.statusLabel.isDisposed())
            MainUI.statusLabel.setText(text);
    }
}
