package ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Event listener for enabling or disabling proxy setting checkbox.
 */
class ProxyEnableListener extends SelectionAdapter
{
    /** The dialog whose proxy fields are updated. */
    private ProxyDialog dialog;

    /**
     *  Constructs a new ProxyEnableListener.
     * @param dia the dialog whose proxy fields are updated.
     */
    ProxyEnableListener(ProxyDialog dia)
    {
    	this.dialog = dia;
    }

    /**
     * updateProxyFields also refreshes the auth fields, which depend on the auth box being
     * enabled.
     */
    public final void widgetSelected(SelectionEvent event)
    {
        // Enable and disable the proxy fields depending on whether proxies are supposed to be
        // used.
    	this.dialog.updateProxyFields();
    }
}
