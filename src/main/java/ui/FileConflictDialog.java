/*
 * Shows a modal dialog asking how to resolve a name clash between a source and a destination file
 * during a copy or move, and blocks until the user answers. configure stores the messages, files
 * and operation in static fields, so it must run before showDialog. showDialog builds the widgets,
 * runs its own event loop until the shell is disposed, and returns the static result. The result,
 * icon image, labels and checkbox are static so the separate listener classes can read and write
 * them; a listener sets result, disposes the image and closes the shell, while hover listeners
 * call eraseHighlights to clear the red frames around the three choice labels.
 */
package ui;

import java.io.File;
import java.io.InputStream;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.Shell;

/**
 * Conflicting verification dialog window class.
 */
public final class FileConflictDialog extends Dialog {
	Shell shell;
	static Image image = null;
	static Color savedColor;
	static Label labelOverwrite;
	static Label labelSkip;
	static Label labelRename;
	static Button checkSame;
	private static Translator messages;
	private static File srcFile;
	private static File dstFile;
	private static String operation;
	/**
	 * Codes set by the listeners here: 0 for cancel, -1 for the skip button, 1 for overwrite, and
	 * 11 for overwrite with checkSame ticked.
	 */
	static int result = 0;
    
    /**
     * isCopy only chooses the translation key used for the dialog title.
     */
    public static void configure(Translator messages, boolean isCopy, File srcFile, File dstFile) {
    	FileConflictDialog.messages = messages;
    	FileConflictDialog.srcFile = srcFile;
    	FileConflictDialog.dstFile = dstFile;
    	if (isCopy) {
    		operation = "FileCopy";
    	} else {
    		operation = "FileMove";
    	}
    }
	private FileConflictDialog(Shell parent, int style) {
		super(parent, SWT.NONE);
	}

    /**
     * File conflict confirmation dialog constructor.
     *
     * @param parent Parent Shell.
     */
    public FileConflictDialog (Shell parent) {
    	this(parent, SWT.NONE);
    }
  	/**
  	 * Fills a rectangle one pixel larger on each side around every choice label in the shell's
  	 * background colour, erasing any frame drawn there. savedColor keeps that colour so
  	 * highlightMode can restore it, and the caller owns the returned GC and must dispose it.
  	 */
  	final GC eraseHighlights() {
		GC gc = new GC(shell);
        savedColor = gc.getBackground();
        Rectangle now = labelSkip.getBounds();
        gc.fillRectangle(new Rectangle(now.x-1, now.y-1, now.width+2, now.height+2));
        now = labelRename.getBounds();
        gc.fillRectangle(new Rectangle(now.x-1, now.y-1, now.width+2, now.height+2));
        now = labelOverwrite.getBounds();
        gc.fillRectangle(new Rectangle(now.x-1, now.y-1, now.width+2, now.height+2));
        return gc;
    }
    /**
     * 	Duplicate file overwrite confirmation dialog.
     * 
     * @return the chosen action.
     */
	public final int showDialog() {
		result = 0; // closed without an answer (Escape): cancel, not the previous file's answer
		try {
			Shell parent = getParent();
	    	shell = new Shell(parent, SWT.TITLE | SWT.APPLICATION_MODAL);
	        shell.addMouseMoveListener(new ConflictHoverListener(this));
	        shell.setText(messages.translate(operation));
	        shell.setSize(516, 380);
			Point parentSize = parent.getSize();
			Point parentLocation = parent.getLocation();
			Point shellSize = shell.getSize();
			// This centring on the parent is replaced further down, where the shell is centred on
			// the primary monitor just before it opens.
			shell.setLocation(parentLocation.x + parentSize.x/2 - shellSize.x/2,
							parentLocation.y + parentSize.y/2 - shellSize.y/2);
			Button skipButton = new Button(shell, SWT.NONE);
	        skipButton.addSelectionListener(new SkipListener(this));
	        skipButton.setBounds(308, 316, 93, 26);
	        skipButton.setText(messages.translate("skip"));
	        Label message = new Label(shell, SWT.WRAP);
	        message.setBounds(10, 10, 429, 36);

	    	// Content

	        message.setText(messages.translate("SameFileConflict"));
	        checkSame = new Button(shell, SWT.CHECK);
	        checkSame.setBounds(10, 282, 480, 18);
	        checkSame.setText(messages.translate("SameSettingApply"));
	        Button cancelButton = new Button(shell, SWT.NONE);
	        cancelButton.addSelectionListener(new CancelConflictListener(this));
	        cancelButton.setText(messages.translate("Cancel"));
	        cancelButton.setBounds(407, 316, 93, 26);
	        labelOverwrite = new Label(shell, SWT.SHADOW_NONE | SWT.HORIZONTAL | SWT.WRAP);
	        labelOverwrite.addMouseMoveListener(new OverwriteHoverListener(this));
	        labelOverwrite.addMouseListener(new OverwriteClickListener(this));
	        labelOverwrite.setAlignment(SWT.LEFT);
	        labelOverwrite.setBounds(10, 186, 490, 26);
	        labelOverwrite.setText(messages.translate("OverwriteFile"));
	        labelSkip = new Label(shell, SWT.SHADOW_NONE | SWT.HORIZONTAL | SWT.WRAP);
	        labelSkip.addMouseListener(new SkipClickListener(this));
	        labelSkip.setText(messages.translate("SkpFile"));
	        labelSkip.setAlignment(SWT.LEFT);
	        labelSkip.setBounds(10, 218, 490, 26);
	        labelSkip.addMouseMoveListener(new SkipHoverListener(this));
	        labelRename = new Label(shell, SWT.WRAP);
	        labelRename.addMouseListener(new RenameClickListener(this));
	        labelRename.setAlignment(SWT.LEFT);
	        labelRename.setText(messages.translate("CreateSerialNo"));
	        labelRename.setBounds(10, 250, 490, 26);
	        labelRename.addMouseMoveListener(new RenameHoverListener(this));
	        Label imageSrc = new Label(shell, SWT.NONE);
	        // getCanonicalPath can throw IOException; that case lands in the catch below, and the
	        // dialog then returns the current result.
	        imageSrc.setToolTipText(srcFile.getCanonicalPath());
	        String imageName = "";
	        // Directories use the key "dir", and files use the extension from Utils.getExtension;
	        // a file with no extension gets "nul". The key then goes to Utils.getIconName to find
	        // the resource.
	        if (srcFile.isDirectory()) {
	    		imageName = "dir";
	    	} else {
	    		imageName = Utils.getExtension(srcFile.getCanonicalPath());
	    		if (imageName.isEmpty()) imageName = "nul";
	    	}
	    	String resourceName = Utils.getIconName(imageName);
	    	// The try-with-resources closes the stream once the Image has read it. If getResource
	    	// finds nothing, the call throws inside the outer try.
	    	try (InputStream icon = this.getClass().getResource(resourceName).openStream()) {
	    		image = new Image(shell.getDisplay(), icon);
	    	}
	    	imageSrc.setImage(image);
	        imageSrc.setBounds(111, 38, 61, 64);
	        Label imageDst = new Label(shell, SWT.NONE);
			// Both labels show the one icon, which is chosen from the source file.
			imageDst.setImage(image);
	        imageDst.setToolTipText(dstFile.getCanonicalPath());
	        imageDst.setBounds(340, 38, 61, 64);
	        Label valueDst = new Label(shell, SWT.NONE);
	        valueDst.setAlignment(SWT.CENTER);
	        valueDst.setBounds(257, 108, 218, 18);
	        valueDst.setText(dstFile.getCanonicalPath());
	        valueDst.setToolTipText(dstFile.getCanonicalPath());
	        Label valueSrc = new Label(shell, SWT.NONE);
	        valueSrc.setAlignment(SWT.CENTER);
	        valueSrc.setText(srcFile.getCanonicalPath());
	        valueSrc.setToolTipText(srcFile.getCanonicalPath());
	        valueSrc.setBounds(20, 108, 218, 18);
	        Label info = new Label(shell, SWT.NONE);
	        info.setAlignment(SWT.CENTER);
	        info.setBounds(30, 132, 232, 36);
	        info.setText(messages.translate("UpdatedDate") + Utils.formatDate(srcFile) + 
						System.getProperty("line.separator") + messages.translate("Size") +
						Utils.formatSize(srcFile));
	        Label infoDst = new Label(shell, SWT.NONE);
	        infoDst.setAlignment(SWT.CENTER);
	        infoDst.setText(messages.translate("UpdatedDate") + Utils.formatDate(dstFile)
	        				+ System.getProperty("line.separator") +
							messages.translate("Size") + Utils.formatSize(dstFile));
	        infoDst.setBounds(278, 132, 197, 36);
	        // Center
	        final FileConflictDialog dialog = this;
	        Monitor primary = Display.getDefault().getPrimaryMonitor();
	        Rectangle bounds = primary.getBounds();
	        Rectangle rect = dialog.shell.getBounds();
	        // For example, on a monitor at x 0 and 1920 wide, the 516-wide shell gets x = 0 +
	        // (1920 - 516) / 2 = 702.
	        int x = bounds.x + (bounds.width - rect.width) / 2;
	        int y = bounds.y + (bounds.height - rect.height) / 2;
	        dialog.shell.setLocation(x, y);
	        shell.open();
	        Display display = parent.getDisplay();
			// The loop blocks until a listener closes the shell, so result holds that listener's
			// code when it is returned.
			while(!shell.isDisposed() ){
				if ( !display.readAndDispatch() ){
					display.sleep();
				}
			}
		}catch(Exception ex){
			// Any exception is printed and logged, and the method still returns result, which
			// stays 0 unless a listener set it.
			System.out.println(ex.getMessage());
			Utils.logError(ex.getMessage());
		}
		return result;
	}
}
