package ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * The listener interface for receiving cancel events.
 */
final class FilterCancelListener extends SelectionAdapter {

	/** The owner. */
	private FilterDialog owner;

	/**
	 * Instantiates a new cancel listener.
	 * 
	 * @param owner
	 *            the owner dialog
	 */
	FilterCancelListener(FilterDialog owner) {
		this.owner = owner;
	}

	/**
	 * {@inheritDoc} Process the cancel button clicks
	 */
	public final void widgetSelected(SelectionEvent event) {
		// Cleared before closing, so the dialog reports no change and the caller keeps its old
		// filter.
		owner.accepted = false;
		owner.shell.close();
	}
}
