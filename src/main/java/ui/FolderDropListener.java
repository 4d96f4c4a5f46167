package ui;

import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;

/**
 * Listener for Drag and Drop action onto the folder tree.
 * 
 * Adds the dropped folders to the index panel.
 * 
 */


final class FolderDropListener extends DropTargetAdapter
{
	private IndexPanel owner;

	FolderDropListener(IndexPanel panel)
	{
		owner = panel;
	}

	public final void dragEnter(DropTargetEvent event)
	{
		// Requests a copy, one of the two operations the drop target in IndexPanel accepts.
		event.detail = DND.DROP_COPY;
	}

	public final void drop(DropTargetEvent event)
	{
		// The target registers only FileTransfer, so the data is an array of path strings.
		for (String filePath : (String[]) event.data)
		{
			owner.addFolder(filePath);
		}
	}
}
