/*
 * Shows a FileConflictDialog for moving source into targetDir and leaves the user's answer in the
 * static MainUI.moveDecision, as run returns nothing.
 */
package ui;

import java.io.File;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

final class MoveConflictRunnable implements Runnable
{
    private final File targetDir;
    private final File source;
    
    MoveConflictRunnable(File targetDir,File source)
    {
        this.targetDir=targetDir;
        this.source=source;
    }
    
    public final void run()
    {
        Shell shell = new Shell(Display.getDefault());
        FileConflictDialog dialog =
            new FileConflictDialog(shell);

        // For example, source /a/x.txt with targetDir /b gives /b/x.txt.
        File targetFile = new File(targetDir, source.getName());
        // false selects the move case; the copy variant passes true.
        FileConflictDialog.configure(MainUI.mainInstance, false, source, targetFile);
        MainUI.moveDecision = dialog.showDialog();
        shell.dispose();
    }
}
