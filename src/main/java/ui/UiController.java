/*
 * Callbacks through which background indexing, searching, counting, listing and file operations
 * report progress to the UI. Several of them take a stop flag, and isStopRequested and hitFound
 * return a boolean to the caller.
 */
package ui;

/**
 * UI's controller logic.
 *
 */
public interface UiController {

	boolean isStopRequested();

	void operatingOn(String command, String file);

	void fileRemoved(String path, boolean stop);

	void indexingFile(String path, int total, int done, boolean stop);

	void searchStarted(boolean stop);

	boolean hitFound(ResultRow result, boolean stop);

	void indexBuildEnded(int result);

	void searchEnded(int hitCount, String highlightTerms);

	void workerEnded();

	void fileSkipped(String path);

	void fileOperationEnded(String command, String destination);

	void indexBuildStarted(String paths, boolean stop);

	void fileIndexed(String path, int total, int done, boolean stop);

	void countingStarted(boolean stop);

	void listingStarted();

	void setInterruptedPath(String path);

	void countingEnded(boolean stop);

	void fileListed(String path);
}
