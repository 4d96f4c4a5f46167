package ui;

/**
 * UI's interface for notifying about results.
 *
 */
public interface Notifier {
	/**
	 * Double-click callbacks from result views, keyed by the clicked entry's path.
	 */
	void iconDoubleClicked(String path);

	void summaryDoubleClicked(String path);

	void detailsDoubleClicked(String path, boolean trackChanges);

	void allSelected();
}
