/*
 * Pushes the MainUI instance's current file into the result table and names it on the status
 * label. When pausing, it only shows the pause message on the label and as a tray tip.
 */
package ui;

final class DisplayRunnable implements Runnable
{
    private MainUI ui;
    private final boolean pause;
                 
    DisplayRunnable(MainUI owner,boolean pause)
    {
        ui=owner;
        this.pause=pause;
    }

    public final void run()
    {
        if(pause)
        {
            if(!MainUI.statusLabel.isDisposed())
                MainUI.statusLabel.setText(MainUI.msg("WillPause"));
            TrayManager.showTrayTip(MainUI.msg("WillPause"),
                                      false);
        }
        else
        {
            // setModel appends, so each run adds one more row.
            if(!MainUI.resultTable.isDisposed())
                MainUI.resultTable.setModel(ui.currentFile);
            if(!MainUI.statusLabel.isDisposed())
                MainUI.statusLabel.setText(ui.currentFile.path+
                               MainUI.msg("Display"));
        }
    }
}
