/*
 * Implemented by views that redraw their content when refreshView is called.
 */
package ui;

public interface Refreshable {
	void refreshView();
}
