package ui;

/**
 * UI's controller logic.
 *
 */
public interface UiController {

	boolean isRunning();

	void replaceText(String command, String file);

	void showMessage(String path, boolean stop);

	void addItem(String path, int total, int done, boolean stop);

	void setEnabled(boolean stop);

	boolean handleResult(ResultRow result, boolean stop);

	void setProgress(int result);

	void setStatus(int hitCount, String highlightTerms);

	void refresh();

	void removeItem(String path);

	void appendText(String command, String destination);

	void setItemChecked(String paths, boolean stop);

	void updateItem(String path, int total, int done, boolean stop);

	void setVisible(boolean stop);

	void clear();

	void showError(String path);

	void setBusy(boolean stop);

	void setTitle(String path);
}
