package ui;

final class StatusTipRunnable implements Runnable
{
    StatusTipRunnable(MainUI owner)
    {
    }
    
    public final void run()
    {
        MainUI.refreshSearchState();
        // 根据当前的结果窗口的状态，更新searchTip文字
        if(MainUI.searchState>1)
        {
            MainUI.updateStatusTip(true);
        }
        else
        {
            MainUI.updateStatusTip(false);
        }
        
        if(!MainUI.statusLabel.isDisposed())
            MainUI.statusLabel.setText(MainUI.searchState+
                        MainUI.msg("StatusTip1"));
    }
}
