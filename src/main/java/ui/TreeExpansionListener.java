/*
 * When a folder node expands, each child that has a data element takes the parent's check state,
 * except children the panel lists as explicitly excluded or included. Collapsing a node does
 * nothing.
 */
package ui;

import org.eclipse.jface.viewers.ITreeViewerListener;
import org.eclipse.jface.viewers.TreeExpansionEvent;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.TreeItem;

final class TreeExpansionListener implements ITreeViewerListener {
	private IndexPanel searchWidget;

	TreeExpansionListener(IndexPanel panel) {
		searchWidget = panel;
	}

	public final void treeCollapsed(TreeExpansionEvent event) {	
	}

	public final void treeExpanded(TreeExpansionEvent event) {				
		TreeItem ti = (TreeItem) searchWidget.folderTree.testFindItem(event.getElement());					
		TreeItem[] items = ti.getItems();			
		if (items == null) {
			return;
		}
		
		for (int i = 0; i < items.length; i++) {
			Item child = items[i];
			if (child.getData() == null || !(child instanceof TreeItem)) {
				continue;
			}
			TreeItem childItem = (TreeItem) child;
			// A checked parent checks every child that is not in excludedItems, and an unchecked
			// parent unchecks every child that is not in includedItems, so explicit choices
			// survive expansion.
			if (ti.getChecked()) {
				if (!searchWidget.excludedItems.contains(childItem)) {
					childItem.setChecked(true);
				}							
			} else {
				if (!searchWidget.includedItems.contains(childItem)) {
					childItem.setChecked(false);
				}							
			}
		}
	}
}
