/*
 * Brings the main shell back to the front by showing, un-minimizing and activating it, then
 * selects and focuses the search input when it holds real text. The visible case raises the shell
 * above others first.
 */
package ui;

final class RestoreWindowRunnable implements Runnable
{
    RestoreWindowRunnable(MainUI owner)
    {
    }
    
    public final void run()
    {
        if(!MainUI.mainShell.isVisible())
        {
            MainUI.mainShell.setVisible(true);
            MainUI.mainShell.setMinimized(false);
            MainUI.mainShell.forceActive();
            // Skipped when the search input was never created or is already disposed.
            if(MainUI.searchInput!=null&&!MainUI.searchInput.isDisposed())
            {
                // 查询框并未使用初始化字符
                if(!MainUI.msg("TextInit").equals(MainUI.searchInput.getText()))
                {
                    // Selecting all before focusing lets the next keystroke replace the old query.
                    MainUI.searchInput.selectAll();
                    MainUI.searchInput.setFocus();
                }
            }
        }
        else
        {
            MainUI.mainShell.moveAbove(null); // raised without an iconify, which TrayIconListener takes for a hide
            MainUI.mainShell.setVisible(true);
            MainUI.mainShell.setMinimized(false);
            MainUI.mainShell.forceActive();
            if(MainUI.searchInput!=null&&!MainUI.searchInput.isDisposed())
            {
                // 查询框并未使用初始化字符
                if(!MainUI.msg("TextInit").equals(MainUI.searchInput.getText()))
                {
                    MainUI.searchInput.selectAll();
                    MainUI.searchInput.setFocus();
                }
            }
        }
    }
}
