package ui;

import java.io.File;
import java.util.Arrays;

import org.eclipse.jface.viewers.ITreeContentProvider;

/**
 * Content of the folder tree of the search path dialog: the file system roots
 * and, below each folder, its sub-folders sorted by name. Hidden folders are
 * kept, so that every existing path typed or dropped can be found in the tree.
 */
final class FolderContentProvider implements ITreeContentProvider
{
	private static final File[] NO_FOLDERS = new File[0];

	/**
	 * Constructs the content provider of the folder tree.
	 * 
	 * @param outer dialog that owns the tree
	 */
	public FolderContentProvider(final SearchPathDialog outer)
	{
	}

	/**
	 * Returns the file system roots for the tree input.
	 */
	public final Object[] getElements(final Object inputElement)
	{
		File[] roots = File.listRoots();
		return roots != null ? roots : NO_FOLDERS;
	}

	/**
	 * Returns the sub-folders of the given folder, sorted.
	 */
	public final Object[] getChildren(final Object parentElement)
	{
		File[] folders = ((File) parentElement).listFiles(File::isDirectory);
		if (folders == null)
		{
			return NO_FOLDERS;
		}
		Arrays.sort(folders);
		return folders;
	}

	public final Object getParent(final Object element)
	{
		return ((File) element).getParentFile();
	}

	public final boolean hasChildren(final Object element)
	{
		return getChildren(element).length > 0;
	}
}
