/*
 * Writes the result rows as a tab-separated text listing to a temporary file and opens it with the
 * program the platform launches for it; any exception is only logged.
 */
package ui;

import java.io.File;

import org.apache.commons.io.FileUtils;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.program.Program;

final class ExportToTextAction extends SelectionAdapter
{
    ExportToTextAction(MainUI mainUi)
    {
    }
    
    public final void widgetSelected(SelectionEvent event)
    {
        try {
            String strResult = "";
            // Date, size and folder mark are read from disk for the path held in column 0 of each
            // row.
            for (int i = 0; i < MainUI.resultTable.getTable().getItemCount(); i++) {
                String path = MainUI.resultTable.getTable().getItem(i).getText(0);
                File f = new File(path);
                String strUpdate = Utils.formatDate(f); 
                // Folders get a <DIR> mark and a blank size; files get a space and their formatted
                // size.
                String isDir = f.isDirectory() ? "<DIR>" : " ";
                String strSize = f.isDirectory() ? " " : Utils.formatSize(f);
                strResult +=
                        strUpdate + "\t"
                        + isDir + "\t"
                        + strSize + "\t"
                        + path
                        + System.getProperty("line.separator");
            }
            File tmp = File.createTempFile("temp", ".txt");
            FileUtils.writeStringToFile(tmp,strResult);
            Program.launch(tmp.getCanonicalPath());
            // Deletion waits for JVM exit, so the launched program can still read the file.
            tmp.deleteOnExit();
        }
        catch (Exception ex1) {
            Utils.logError("ExporttoText:" + ex1.getMessage());
        }
    }
}
