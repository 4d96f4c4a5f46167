package ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Event listener for enabling or disabling proxy authorization checkbox.
 */
class ProxyAuthListener extends SelectionAdapter {
    /** The dialog whose authentication fields are updated. */
    private ProxyDialog dialog;

    /**
     * Constructs a new ProxyAuthListener.
     * @param dia the dialog whose authentication fields are updated.
     */
    ProxyAuthListener(ProxyDialog dia) {
        this.dialog = dia;
    }

    /**
     * updateAuthFields also checks that the auth box is enabled, so the fields stay disabled while
     * the proxy is off.
     */
    @Override
    public final void widgetSelected(SelectionEvent e) {
        // Enable and disable proxy fields depending on whether proxies are supposed to authenticate.
    	dialog.updateAuthFields();
    }
}
