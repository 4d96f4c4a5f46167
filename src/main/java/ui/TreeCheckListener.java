/*
 * Applies a check-box change in the folder tree to the panel's item state and, for an expanded
 * item, to its children; a collapsed item's children get their state from TreeExpansionListener
 * when the item is expanded.
 */
package ui;

import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.swt.widgets.TreeItem;

final class TreeCheckListener implements ICheckStateListener {
	private IndexPanel panel;

	TreeCheckListener(IndexPanel panel) {
		this.panel = panel;
	}

	public final void checkStateChanged(CheckStateChangedEvent event) {								
		TreeItem item = (TreeItem) panel.folderTree.testFindItem(event.getElement());
		panel.setItemChecked(item, event.getChecked());
		if (item.getExpanded()) {
			panel.owner.checkChildren(item, event.getChecked());							
		}		
	}
}
