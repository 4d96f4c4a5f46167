package ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * Index creation time confirmation dialog class.
 */
public final class ConfirmDialog extends Dialog {
	Shell confirmShell;
	/**
	 * Starts at -1, the same value the Cancel button sets.
	 */
	int result = -1;
	Button dontShowAgain;
	private Translator messages;
	/**
	 * Confirmation dialog initialization.
	 *
	 * @param parent Parent Shell.
	 * @param style Dialog style.
	 */
	private ConfirmDialog(Shell parent, int style) {
		// The style argument is not passed on; the dialog is always created with SWT.NONE.
		super(parent, SWT.NONE);
	}

    /**
     * Confirmation dialog constructor.
     *
     * @param parent Parent Shell.
     */
    public ConfirmDialog (Shell parent) {
    	this(parent, SWT.NONE);
    }
	/**
	 * Set translate file.
	 * @param messages Translate file for message.
	 */
	public final void setMessages(Translator messages) {
		this.messages = messages;
	}
	/**
	 * Confirmation dialog displayed.
	 *
	 * @param lastModified Index creation time.
	 *
	 * @return -1 if the cancel button was pressed, 1 if the yes button was pressed, 2 if the yes button was pressed with the checkbox selected, 3 if the no button was pressed.
	 */
	public final int showConfirm(long lastModified) {
		// setMessages must be called before this, since every text on the dialog goes through
		// messages.
		String title = messages.translate("Confirm");
		Shell parent = getParent();
		confirmShell = new Shell(parent, SWT.TITLE | SWT.APPLICATION_MODAL);
		confirmShell.setText(title);
		confirmShell.setSize(499, 181);
		Point parentSize = parent.getSize();
		Point parentLocation = parent.getLocation();
		Point shellSize = confirmShell.getSize();
		// Centers on the parent. Example: a parent at x 100 and 1000 wide, with this 499-wide
		// shell, gives 100 + 500 - 249 = 351.
		confirmShell.setLocation(parentLocation.x + parentSize.x / 2 - shellSize.x / 2,
				parentLocation.y + parentSize.y / 2 - shellSize.y / 2);
		Label label = new Label(confirmShell, SWT.WRAP);
		label.setBounds(8, 10, 475, 78);
		String time = Utils.formatTime(lastModified);
		label.setText(messages.translate("IndexCreateTime") + time + messages.translate("ClauseEnd") +
						System.getProperty("line.separator") + messages.translate("OKorCancel"));
		Button buttonOK = new Button(confirmShell, SWT.NONE);
		buttonOK.setText(messages.translate("Yes"));
		buttonOK.setBounds(240, 117, 77, 26);
		buttonOK.addSelectionListener(new ConfirmYesListener(this));
		// Pressing Enter answers Yes.
		confirmShell.setDefaultButton(buttonOK);
		Button buttonCancel = new Button(confirmShell, SWT.NONE);
		buttonCancel.setText(messages.translate("Cancel"));
		buttonCancel.setBounds(406, 117, 77, 26);
		buttonCancel.addSelectionListener(new ConfirmCancelListener(this));
		Button buttonNo = new Button(confirmShell, SWT.NONE);
		buttonNo.setText(messages.translate("No"));
		buttonNo.setBounds(323, 117, 77, 26);
		buttonNo.addSelectionListener(new ConfirmNoListener(this));
		dontShowAgain = new Button(confirmShell, SWT.CHECK);
		dontShowAgain.setBounds(10, 94, 473, 16);
		dontShowAgain.setText(messages.translate("NotBotherMe"));
		// The local event loop blocks this call until a button listener sets result and closes the
		// shell.
		confirmShell.open();
		Display display = parent.getDisplay();
		while(!confirmShell.isDisposed() ){
			if ( !display.readAndDispatch() ){
				display.sleep();
			}
		}
		return result;
	}
}
