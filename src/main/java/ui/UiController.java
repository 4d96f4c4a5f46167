package ui;

/**
 * UI's controller logic.
 *
 */
public interface UiController {

	boolean isRunning();

	void replaceText(String replaceText, String replaceWithText);

	void showMessage(String statusMessage, boolean highlight);

	void addItem(String path, int areaValue, int height, boolean caseFlag);

	void setEnabled(boolean state);

	boolean handleResult(ResultRow result, boolean fileTotal);

	void setProgress(int percentage);

	void setStatus(int statusId, String statusMessage);

	void refresh();

	void removeItem(String path);

	void appendText(String text, String lineBreakChar);

	void setItemChecked(String path, boolean checkFlag);

	void updateItem(String path, int height, int lengthOffset, boolean caseFlag);

	void setVisible(boolean isVisible);

	void clear();

	void showError(String errorMessage);

	void setBusy(boolean isBusy);

	void setTitle(String windowTitle);
}
