/*
 * Refreshes the hit count first, then sets the status tip and label from it. For example, 3 hits
 * gives updateStatusTip(true) and a label of 3 followed by the StatusTip1 text.
 */
package ui;

final class StatusTipRunnable implements Runnable
{
    StatusTipRunnable(MainUI owner)
    {
    }
    
    public final void run()
    {
        MainUI.refreshHitCount();
        // 根据当前的结果窗口的状态，更新searchTip文字
        if(MainUI.hitCount>1)
        {
            MainUI.updateStatusTip(true);
        }
        else
        {
            MainUI.updateStatusTip(false);
        }
        
        if(!MainUI.statusLabel.isDisposed())
            MainUI.statusLabel.setText(MainUI.hitCount+
                        MainUI.msg("StatusTip1"));
    }
}
