/*
 * Keeps a FileFilterMap in step with file-system events delivered through JNotify, turning each
 * created, modified, renamed or deleted path under a watched root into include or exclude calls on
 * the target. setTarget must be called before any event arrives, because every handler
 * dereferences target. New and renamed directories are walked recursively, so each contained file
 * is handled by its own canonical path. The create, delete and rename handlers catch exceptions
 * and log them, while fileModified lets them reach the caller.
 */
package ui;

import java.io.File;
import java.io.IOException;

import net.contentobjects.jnotify.JNotifyListener;

/**
 * File change listener to modify index.
 * 
 */
public final class FileChangeListener implements JNotifyListener {
	/**
	 * Index map edited by every handler; null until setTarget is called.
	 */
	private FileFilterMap target;

	public final void setTarget(FileFilterMap target) {
		this.target = target;
	}

	// maps each file under a renamed directory back to its old path
	private void replaceInDirectory(final File dir, String newPath, String oldPath) throws IOException {
		final File[] files = dir.listFiles();
		for (final File f : files) {
			if (f.isFile()) {
				// The old path is rebuilt by replacing the newPath prefix with oldPath: with
				// newPath /a/new, oldPath /a/old and file /a/new/x/f.txt, the suffix /x/f.txt
				// gives /a/old/x/f.txt, which is excluded before the new path is included.
				String fullPath = f.getCanonicalPath();
				// the old path keeps the case of the file (file names are case-sensitive here)
				target.exclude(oldPath + fullPath.substring(newPath.length()));
				target.include(fullPath);
			} else if (f.isDirectory()) {
				// Subdirectories keep the same two root prefixes, so the suffix arithmetic stays
				// relative to the renamed directory.
				replaceInDirectory(f, newPath, oldPath);
			}
		}
	}

	/**
	 * Includes item's canonical path if it is a file, or every file beneath it if it is a
	 * directory; a path that does not exist is skipped silently.
	 */
	private void addFilesRecursively(final File item) throws IOException {
		if (!item.exists()) {
			return;
		}

		if (item.isFile()) {
			target.include(item.getCanonicalPath());
		} else if (item.isDirectory()) {
			for (final File f : item.listFiles()) {
				addFilesRecursively(f);
			}
		}
	}

	/**
	 * A created directory brings every file already inside it into the index, not just the
	 * directory entry.
	 */
	public final void fileCreated(int wd, String rootPath, String name) {
		try {
			String fullName = Utils.joinPath(rootPath, name);
			System.out.println("creating " + fullName);
			File f = new File(fullName);
			addFilesRecursively(f);

			System.out.println(target.toString());
		} catch (Exception e) {
			Utils.logError(e.getMessage());
		}
	}

	/**
	 * The joined path is excluded as given, without canonicalizing; errors go to standard output
	 * rather than the error log.
	 */
	public final void fileDeleted(int wd, String rootPath, String name) {
		try {
			String fullName = Utils.joinPath(rootPath, name);
			System.out.println("deleting " + fullName + "root:" + rootPath);
			target.exclude(fullName);
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
		System.out.println(target.toString());
	}

	/**
	 * The kind of entry is read from the new path, so an entry that is already gone when the event
	 * is handled matches neither branch and nothing changes.
	 */
	public final void fileRenamed(int wd, String rootPath, String oldName, String newName) {
		try {
			String fullOldName = Utils.joinPath(rootPath, oldName);
			String fullNewName = Utils.joinPath(rootPath, newName);
			System.out.println("wd=" + String.valueOf(wd) + "renaming " + fullOldName + "->" + fullNewName);
			File f = new File(fullNewName);
			if (f.isFile()) {
				target.exclude(fullOldName);
				target.include(fullNewName);
			} else if (f.isDirectory()) {
				replaceInDirectory(f, fullNewName, fullOldName);
			}
		} catch (Exception e) {
			Utils.logError(e.getMessage());
		}
		System.out.println(target.toString());
	}

	/**
	 * Re-includes a modified regular file; directories and missing paths are ignored.
	 */
	public final void fileModified(int wd, String rootPath, String name) {
		String fullName = Utils.joinPath(rootPath, name);
		System.out.println("Modifying " + fullName);
		File f = new File(fullName);
		if (f.exists() && f.isFile()) {
			target.include(fullName);
		}
		System.out.println(target.toString());
	}
}
