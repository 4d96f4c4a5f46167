/*
 * Shows the stored text on the status label while that label still exists.
 */
package ui;

final class SetStatusTextRunnable3 implements Runnable
{
    private final String text;
    
    SetStatusTextRunnable3(MainUI owner,String text)
    {
        this.text=text;
    }
    
    public final void run()
    {
        if(!MainUI.statusLabel.isDisposed())
            MainUI.statusLabel.setText(text);
    }
}
