/*
 * Modal dialog that edits the proxy host, port and enable flag, plus an optional user name and
 * password, all kept in XmlConfig. show builds the widgets, gives them one of two fixed pixel
 * layouts and centers the shell over its parent. It then fills the fields from the config and runs
 * its own event loop until the shell is disposed. Checkbox listeners call updateProxyFields and
 * updateAuthFields to keep field enablement consistent, the OK listener checks and saves the
 * values, and the cancel listener closes the shell without saving.
 */
package ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import app.config.XmlConfig;

/**
 * Presents a UI for setting the user's proxy settings.
 */
public final class ProxyDialog extends Dialog {
    /**
     * Created anew by each show call. The OK and cancel listeners close it, which ends show's
     * event loop.
     */
    Shell  shell;
    /**
     * Package-visible, like the other widgets and fields without a modifier, so the listeners in
     * this package can read and save them.
     */
    Text   pathText;
    private Label  pathLabel;
    private Label  portLabel;
    XmlConfig 
    		config; // What the user's proxy information is saved into.
    Translator     
    		messages; //Translates words and phrases into the specified language.
    private boolean  
    		useProxy = false;
    Text   portText;
    Button enableButton;
    Button authButton;
    private Label  userLabel;
    Text   userText;
    private Label  passLabel;
    Text   passText;
    private Button cancelButton;

    /**
     * The style argument is not passed on; Dialog always receives SWT.NONE.
     */
    private ProxyDialog(Shell parent, int style) {
        super(parent, SWT.NONE);
    }

    /**
     * Creates the proxy settings dialog.
     * @param parentShell the parent shell.
     * @param messageTranslator translates words and phrases into the appropriate language.
     * @param xmlConfig the user's settings.
     */
    public ProxyDialog(Shell parentShell, Translator messageTranslator, XmlConfig xmlConfig) {
        this(parentShell, SWT.NONE);
        this.config = xmlConfig;
        this.messages = messageTranslator;
    }

    /**
     * Displays the dialog and waits until it is closed.
     * @return always false.
     */
    public boolean show() {
        final Shell parent = getParent();
        // APPLICATION_MODAL blocks input to the application's other windows while the dialog is
        // open, and ON_TOP keeps it above them. With TITLE as the only trim flag, no close box is
        // requested, so the dialog is left through OK or Cancel.
        this.shell = new Shell(parent, SWT.APPLICATION_MODAL | SWT.ON_TOP | SWT.TITLE);
        this.shell.setText(this.messages.translate("ProxySetting"));
        final Button enter = new Button(this.shell, SWT.NONE);
        enter.addSelectionListener(new ProxyOkListener(this));
        enter.setText("OK"); //$NON-NLS-1$
        this.pathLabel = new Label(this.shell, SWT.WRAP);
        this.pathText = new Text(this.shell, SWT.BORDER);
        this.portLabel = new Label(this.shell, SWT.WRAP);
        this.portText = new Text(this.shell, SWT.BORDER);
        this.enableButton = new Button(this.shell, SWT.CHECK);
        this.cancelButton = new Button(this.shell, SWT.NONE);
        this.enableButton.addSelectionListener(new ProxyEnableListener(this));
        this.authButton = new Button(this.shell, SWT.CHECK);
        this.authButton.addSelectionListener(new ProxyAuthListener(this));
        
        this.userLabel = new Label(this.shell, SWT.WRAP);
        this.userText  = new Text(this.shell, SWT.BORDER);
        this.passLabel = new Label(this.shell, SWT.WRAP);
        this.passText  = new Text(this.shell, SWT.BORDER | SWT.PASSWORD);
        
        /*The tablet version uses a larger layout*/
        if ("1".equals(this.config.getTabletVer()))
        {
            // Tablet layout. Every bound is set by hand in pixels, so a new widget must be placed
            // in both branches.
            this.shell.setSize(524, 244);
            
            this.pathText.setBounds(169, 46, 115, 32);
            this.pathLabel.setBounds(10, 49, 153, 29);
            enter.setBounds(431, 177, 77, 29);
            this.portLabel.setBounds(293, 49, 115, 29);
            this.portText.setBounds(414, 46, 94, 32);
            this.enableButton.setBounds(10, 10, 498, 30);
            this.authButton.setBounds(10, 92, 498, 32);
            this.userLabel.setBounds(10, 139, 153, 32);
            this.userText.setBounds(172, 136, 115, 35);
            this.passLabel.setBounds(293, 139, 115, 29);
            this.passText.setBounds(414, 136, 94, 29);
            this.cancelButton.setBounds(348, 177, 77, 28);     
        }
        else
        {
            // Standard layout, with the same arrangement of widgets at smaller pixel sizes.
            this.shell.setSize(443, 203);
            
            this.pathText.setBounds(126, 46, 109, 23);
            this.pathLabel.setBounds(10, 49, 110, 20);
            enter.setBounds(350, 139, 77, 26);
            this.portLabel.setBounds(241, 49, 102, 20);
            this.portText.setBounds(350, 46, 77, 23);
            this.enableButton.setBounds(10, 22, 417, 18);
            this.authButton.setBounds(10, 75, 417, 18);
            this.userLabel.setBounds(10, 102, 110, 20);
            this.userText.setBounds(126, 99, 109, 23);
            this.passLabel.setBounds(241, 102, 102, 20);
            this.passText.setBounds(350, 99, 77, 23);
            this.cancelButton.setBounds(267, 138, 77, 28);

        }
        this.pathLabel.setText(this.messages.translate("Proxy"));

        Point parentSize = parent.getSize();
        Point parentLocation = parent.getLocation();
        Point shellSize = this.shell.getSize();
        // Centers the dialog over its parent. Example: a parent at x 100 with width 800 and this
        // 443-wide dialog gives 100 + 400 - 221 = 279.
        this.shell.setLocation(parentLocation.x + parentSize.x / 2 - shellSize.x / 2, 
        		parentLocation.y + parentSize.y / 2 - shellSize.y / 2);
        
        this.portLabel.setText(this.messages.translate("Port")); //$NON-NLS-1$
        this.enableButton.setText(this.messages.translate("EnableProxy"));
        this.authButton.setText(this.messages.translate("Authen"));
        this.userLabel.setText(this.messages.translate("Username")); //$NON-NLS-1$
        this.passLabel.setText(this.messages.translate("Password")); //$NON-NLS-1$

        
        // Config values go straight into the text fields. SWT's Text.setText rejects null with an
        // exception, so each proxy getter has to return a string.
        final String proxy     = this.config.getProxy();
        this.pathText.setText(proxy);
        
        final String proxyPort = this.config.getProxyPort();
        this.portText.setText(proxyPort);
        
        final String proxyUser = this.config.getProxyUser();
        this.userText.setText(proxyUser);
        
        final String proxyPass = this.config.getProxyPass();
        this.passText.setText(proxyPass);
        this.cancelButton.addSelectionListener(new ProxyCancelListener(this));
        this.cancelButton.setText(this.messages.translate("Cancel"));
        
        // Only the exact string "1" checks the box; any other value, including null, leaves it
        // unchecked.
        if ("1".equals(this.config.getProxyEnable()))
        {
            this.enableButton.setSelection(true);
        }
        else
        {
            this.enableButton.setSelection(false);
        }
        
        if ("1".equals(this.config.getProxyAuthEnable()))
        {
            this.authButton.setSelection(true);
        }
        else
        {
            this.authButton.setSelection(false);
        }
        
        // Setting a selection from code fires no selection event, so the enablement listeners have
        // not run for the loaded values. This call applies them once before the dialog opens.
        this.updateProxyFields();

        this.shell.open();

        final Display display = parent.getDisplay();

        // Nested event loop. show blocks here and returns only after OK or Cancel closes and
        // disposes the shell.
        while (!this.shell.isDisposed())
        {
            if (!display.readAndDispatch())
                display.sleep();
        }

        // Returns false whether the user saved or cancelled, so the outcome shows only in the
        // config.
        return false;
    }
    
  //Enable or disable fields regarding proxy according to checkbox.
    final void updateProxyFields() {
        // Host, port and the auth checkbox follow the enable checkbox. updateAuthFields runs
        // afterwards so the user and password fields also turn off when the proxy is turned off.
        final boolean enable = this.enableButton.getSelection();
        if (enable) {
            this.pathLabel.setEnabled(true);
            this.pathText.setEnabled(true);
            this.portLabel.setEnabled(true);
            this.portText.setEnabled(true);
            this.authButton.setEnabled(true);
        } else {
            this.pathLabel.setEnabled(false);
            this.pathText.setEnabled(false);
            this.portLabel.setEnabled(false);
            this.portText.setEnabled(false);
            this.authButton.setEnabled(false);
        }
        updateAuthFields();
    }

    final void updateAuthFields() {
        // Requires both a check mark and an enabled checkbox, so a checked auth box still disables
        // the user fields while the proxy is off. ProxyOkListener applies the same rule when
        // saving.
        final boolean enable = this.authButton.getSelection() 
        		&& this.authButton.getEnabled();
        if (enable) {
            this.userLabel.setEnabled(true);
            this.userText.setEnabled(true);
            this.passLabel.setEnabled(true);
            this.passText.setEnabled(true);
        } else {
            this.userLabel.setEnabled(false);
            this.userText.setEnabled(false);
            this.passLabel.setEnabled(false);
            this.passText.setEnabled(false);
        }
    }
}
