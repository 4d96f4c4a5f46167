package ui;

import org.eclipse.jface.viewers.ITreeViewerListener;
import org.eclipse.jface.viewers.TreeExpansionEvent;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.TreeItem;

final class TreeExpansionListener implements ITreeViewerListener {
	private IndexPanel searchWidget;

	TreeExpansionListener(IndexPanel Panel) {
		searchWidget = Panel;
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
			Item ti1 = items[i];
			if (ti1.getData() == null || !(ti1 instanceof TreeItem)) {
				continue;
			}
			TreeItem ti2 = (TreeItem) ti1;
			if (ti.getChecked()) {
				if (!searchWidget.excludedItems.contains(ti2)) {
					ti2.setChecked(true);
				}							
			} else {
				if (!searchWidget.includedItems.contains(ti2)) {
					ti2.setChecked(false);
				}							
			}
		}
	}
}
