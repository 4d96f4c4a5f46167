package ui;

/**
 * Told when the preview's view mode changes.
 *
 */
public interface ViewModeListener {
	/**
	 * Called with the new mode; this interface sets no range for its values.
	 */
	void viewModeChanged(int mode);
}
