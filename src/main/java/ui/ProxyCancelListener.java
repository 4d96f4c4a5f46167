package ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Event listener for cancel the proxy setting.
 */
class ProxyCancelListener extends SelectionAdapter {
    /**
    * The dialog to close.
    */
	private ProxyDialog dialog;
    /**
     * Constructs a new ProxyCancelListener.
     * @param dia the dialog to close.
     */
    ProxyCancelListener(ProxyDialog dia) {
        this.dialog = dia;
    }

    @Override
    public final void widgetSelected(SelectionEvent e) {
    	// Closing the shell ends the event loop in ProxyDialog.show without saving anything.
    	dialog.shell.close();
    }
}
