/*
 * Forwards each selection event to AboutDialog's static openLink, which receives the event itself.
 */
package ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ManualLinkListener extends SelectionAdapter
{
	private AboutDialog dialog;

	ManualLinkListener(AboutDialog dialog)
	{
		this.dialog = dialog;
	}

	public void widgetSelected(SelectionEvent event)
	{
		AboutDialog.openLink(event);
	}
}
