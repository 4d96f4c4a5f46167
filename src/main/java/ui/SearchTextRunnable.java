/*
 * Copies the search box text into the MainUI instance. When the text is non-empty, it clears the
 * old results and content view, disables the full-text check and hides the match buttons.
 */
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
        MainUI.fullTextCheck.setEnabled(false);
        MainUI.nextMatchButton.setVisible(false);
        MainUI.previousMatchButton.setVisible(false);
    }
}
