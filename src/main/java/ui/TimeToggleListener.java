package ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * The listener interface for receiving timeToggle events.
 */
 final class TimeToggleListener extends SelectionAdapter {

	/** The owner. */
	private FilterDialog owner;

	/**
	 * Instantiates a new time toggle listener.
	 * 
	 * @param owner
	 *            the owner dialog
	 */
	TimeToggleListener(FilterDialog owner) {
		this.owner = owner;
	}

	/**
	 * {@inheritDoc} Process when time toggle button is clicked
	 */
	public final void widgetSelected(SelectionEvent event) {
		// Enables or disables the date pickers and their labels so they follow the time filter
		// check box.
		owner.updateDateControls();
	}
}
