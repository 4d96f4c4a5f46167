package ui;

import java.io.File;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

final class CopyFileRunnable2 implements Runnable
{
    private final File source;
    private final File target;
    
    CopyFileRunnable2(File s,File t)
    {
        source=s;
        target=t;
    }
    
    public final void run()
    {
        Shell shell = new Shell(Display.getDefault());
        FileConflictDialog dialog =
            new FileConflictDialog(shell);

        File targetFile = new File(source, target.getName());
        FileConflictDialog.configure(MainUI.mainInstance, false, target, targetFile);
        MainUI.moveDecision = dialog.showDialog();
        shell.dispose();
    }
}
