package ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * The listener interface for receiving fileTypeToggle events.
 */
 final class FileTypeToggleListener extends SelectionAdapter {

	/** The owner. */
	private FilterDialog owner;

	/**
	 * Instantiates a new file type toggle listener.
	 * 
	 * @param owner
	 *            the owner
	 */
	FileTypeToggleListener(FilterDialog owner) {
		this.owner = owner;
	}

	/**
	 * {@inheritDoc} Process when fileTypeToggle button is clicked
	 */
	public final void widgetSelected(SelectionEvent event) {
		// Enables or disables the type check boxes and the other field so they follow the file
		// type filter check box.
		owner.updateFileTypeControls();
	}
}
