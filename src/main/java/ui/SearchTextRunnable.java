package ui;

final class SearchTextRunnable implements Runnable
{
    private MainUI ui;
    
    SearchTextRunnable(MainUI owner)
    {
        ui=owner;
    }

    public final void run()
    {
        ui.searchText = MainUI.searchInput.getText();
        if(ui.searchText.isEmpty())
            return;
        MainUI.resultTable.clearItems();
        MainUI.contentViewer.clearText();
        MainUI.lineNumberCheck.setEnabled(false);
        MainUI.actionButtonA.setVisible(false);
        MainUI.actionButtonB.setVisible(false);
    }
}
