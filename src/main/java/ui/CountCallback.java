package ui;

/**
 * UI's search result count.
 *
 */
public interface CountCallback {
	void setCount(int count);
}
