package ui;

/**
 * UI's interface for notifying about results.
 *
 */
public interface Notifier {
	void addLine(String text);

	void removeLine(String itemText);

	void setOption(String option, boolean trackChanges);

	void finish();
}
