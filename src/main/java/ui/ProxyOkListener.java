/*
 * Handles the OK button of the proxy dialog: it checks the entered values, writes them to the
 * dialog's config, saves it and closes the shell. Validation stops at the first failing rule,
 * shows an information box and leaves the dialog open. Nothing is saved until both rules pass.
 */
package ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.MessageBox;

class ProxyOkListener extends SelectionAdapter
{
	private ProxyDialog dialog;

	ProxyOkListener(ProxyDialog pDialog)
	{
		this.dialog = pDialog;
	}

	@Override
	public void widgetSelected(SelectionEvent selectionEvent) {
		final String path = this.dialog.pathText.getText();
		final String port = this.dialog.portText.getText();
		final boolean enable = this.dialog.enableButton.getSelection();
		
		// Host and port are required only while the proxy is enabled; an entry of only whitespace
		// counts as empty.
		if (enable && (path.trim().isEmpty() || port.trim().isEmpty()))
		{
			MessageBox messageBox = new MessageBox(this.dialog.shell, SWT.ICON_INFORMATION | SWT.OK);
			messageBox.setMessage(this.dialog.messages.translate("ProxyPortNotEmpty"));
			messageBox.open();
			return;
		}
		
		final String userName = this.dialog.userText.getText();
		final String userPass = this.dialog.passText.getText();
		// Same rule as ProxyDialog.updateAuthFields: a checked box counts only while it is
		// enabled, so with the proxy off the auth flag is saved as "0".
		final boolean authEnable = this.dialog.authButton.getSelection() && this.dialog.authButton.getEnabled();
		if (authEnable && (userName.trim().isEmpty() || userPass.trim().isEmpty()))
        {
			MessageBox messageBox = new MessageBox(this.dialog.shell, SWT.ICON_INFORMATION | SWT.OK);
			messageBox.setMessage(this.dialog.messages.translate("UserPassNotEmpty"));
			messageBox.open();
			return;
        }
		
		// The host is stored trimmed, but port, user name and password are stored as typed. All
		// values are saved even when the proxy is off.
		this.dialog.config.setProxy(path.trim());
		this.dialog.config.setProxyPort(port);
		if (enable)
		{
			this.dialog.config.setProxyEnable("1");
		} else
		{
			this.dialog.config.setProxyEnable("0");
		}
		
		this.dialog.config.setProxyUser(userName);
		this.dialog.config.setProxyPass(userPass);
		if (authEnable)
			this.dialog.config.setProxyAuthEnable("1");
		else
			this.dialog.config.setProxyAuthEnable("0");
		this.dialog.config.save();		
		this.dialog.shell.close();
	}  
}
