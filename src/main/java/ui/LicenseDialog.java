/*
 * Shows a modal license dialog above a parent shell and blocks in show() until a listener closes
 * it, then returns the confirmed flag. show() sets confirmed to true first, builds the controls
 * sized for tablet or desktop mode from the config, and attaches the listeners. Each listener
 * receives this dialog and reads or writes the package-level fields (shell, keyText, config,
 * messages, confirmed, noticeLabel). setMessages() must be called before show(), because every
 * label comes from the translator.
 */
package ui;

import app.config.XmlConfig;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public final class LicenseDialog extends Dialog {
    
    Shell shell;
    
    Text keyText;
    
    XmlConfig config;
    
    /**
     * Chooses the notice text and whether a trial button is built; false means the expired layout
     * without a trial option.
     */
    private boolean licensed = true;
    
    /**
     * The value show() returns: Cancel sets it to false, while Trial and a successful validation
     * set it to true before closing the shell.
     */
    boolean confirmed;
    
    Translator messages;
    
    private LicenseDialog(final Shell parent, final int style,
    		final XmlConfig config, final boolean licensed) {
		super(parent, SWT.NONE);
		
		this.config = config;
		this.licensed = licensed;
	}
    
    
    
    public final void setMessages(final Translator messages) {
		
		this.messages = messages;
	}



	public LicenseDialog(final Shell parent, final XmlConfig config,
			final boolean licensed2) {
		
		this(parent, SWT.NONE, config, licensed2);
	}
	
	Label noticeLabel;
	
	/**
	 * Builds the whole window on each call and runs its own event loop, so the call returns only
	 * after the shell is disposed.
	 */
	public final boolean show() {
		
		// Starts as true, so any close that bypasses the Cancel listener still counts as
		// confirmed.
		this.confirmed = true;
		
		Shell parent = this.getParent();
		shell = new Shell(parent, SWT.BORDER | SWT.APPLICATION_MODAL | SWT.TITLE);
		if ("1".equals(this.config.getTabletVer())) {
			shell.setSize(541, 227);
		} else {
			shell.setSize(541, 213);
		}
		
		Point parentSize = parent.getSize();
		Point parentLocation = parent.getLocation();
		Point mySize = shell.getSize();
		// Centres the shell on the parent with integer division. For example, a parent at x=100
		// with width 800 and a shell width of 541 gives 100 + 400 - 270 = 230.
		shell.setLocation(parentLocation.x + parentSize.x / 2 - mySize.x / 2,
				parentLocation.y + parentSize.y / 2 - mySize.y / 2);
		
		String title = null;	
		// An index agent value of "1" or "0" appends the agent or client suffix to the title; any
		// other value, null included, leaves the title as Title plus Version.
		if ("1".equals(this.config.getIndexAgent())) {
			title = this.messages.translate("Title") + this.messages.translate("Version") + this.messages.translate("TitleAgent");
		} else if ("0".equals(this.config.getIndexAgent())) {
			title = this.messages.translate("Title") + this.messages.translate("Version") + this.messages.translate("TitleClient");
		} else {		
			title = this.messages.translate("Title") + this.messages.translate("Version");
		}					
		this.shell.setText(title);
		
		this.noticeLabel = new Label(shell, SWT.WRAP);
		if ("1".equals(this.config.getTabletVer())) {
			this.noticeLabel.setBounds(0, 0, 531, 131);
		} else {
			this.noticeLabel.setBounds(10, 10, 515, 131);
		}
		// A licensed install with no index directory yet ("none") gets the welcome text. Once a
		// directory is set, it gets the notice in a shorter label, and an unlicensed install gets
		// the expired text.
		if (this.licensed) {
			if ("none".equals(this.config.getIndexDir())) {
				this.noticeLabel.setText(this.messages.translate("Welcome"));
			} else {
				this.noticeLabel.setBounds(5, 26, 515, 87);
				this.noticeLabel.setText(this.messages.translate("Notice"));
			}
		} else {
			this.noticeLabel.setText(this.messages.translate("Expired"));
		}
		
		keyText = new Text(shell, SWT.BORDER);
		if ("1".equals(this.config.getTabletVer())) {
			keyText.setBounds(5, 207, 404, 33);
		} else {
			keyText.setBounds(5, 187, 404, 21);
		}
		keyText.setMessage(this.messages.translate("LicenseKey"));
		
		Button expandButton = new Button(shell, SWT.NONE);
		expandButton.addSelectionListener(new ExpandListener(this));
		if ("1".equals(this.config.getTabletVer())) {
			expandButton.setBounds(176, 149, 111, 40);
		} else {
			expandButton.setBounds(176, 149, 111, 26);
		}
		expandButton.setText(this.messages.translate("Register"));
		
		Button cancelButton = new Button(shell, SWT.NONE);
		cancelButton.addSelectionListener(new LicenseCancelListener(this));
		if ("1".equals(this.config.getTabletVer())) {
			cancelButton.setBounds(293, 149, 116, 40);
		} else {
			cancelButton.setBounds(293, 149, 116, 26);
		}
		cancelButton.setText(this.messages.translate("Cancel"));
		
		// The trial button exists only while licensed, and its caption wraps the remaining day
		// count between the Trial1 and Trial2 strings.
		if (this.licensed) {
			Button trialButton = new Button(shell, SWT.NONE);
			trialButton.addSelectionListener(new TrialListener(this));
			String trialText = this.messages.translate("Trial1") + config.getDaysRemaining() + this.messages.translate("Trial2");
			trialButton.setText(trialText);
			if ("1".equals(this.config.getTabletVer())) {
				trialButton.setBounds(34, 149, 136, 40);
			} else {
				trialButton.setBounds(34, 149, 136, 26);
			}
		}
		
		Button validateButton = new Button(shell, SWT.NONE);
		validateButton.addSelectionListener(new ValidateListener(this));
		
		Link proxyButton = new Link(shell, SWT.NONE);
		String proxyName = this.messages.translate("ProxySetting");
		// The anchor tags make the Link draw its text as a clickable link, so clicking it fires
		// ProxyListener.
		proxyButton.setText("<a>" + proxyName + "</a>");
		validateButton.setText(this.messages.translate("Validate"));
		if ("1".equals(this.config.getTabletVer())) {
			validateButton.setBounds(298, 246, 111, 30);
			proxyButton.setBounds(10, 246, 90, 30);
		} else {
			validateButton.setBounds(298, 219, 111, 26);
			proxyButton.setBounds(10, 219, 90, 26);
		}
		proxyButton.addSelectionListener(new ProxyListener(this));
		
		Button buyButton = new Button(shell, SWT.NONE);
		buyButton.addSelectionListener(new BuyListener(this));
		buyButton.setText(this.messages.translate("Buy"));
		if ("1".equals(this.config.getTabletVer())) {
			buyButton.setBounds(415, 149, 116, 40);
		} else {
			buyButton.setBounds(415, 149, 116, 26);
		}
			
		// Standard SWT modal loop: events are dispatched until a listener closes the shell, and
		// the thread sleeps when the queue is empty.
		shell.open();
		Display display = parent.getDisplay();
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		
		return confirmed;
	}
}
