package ui;

import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.swt.widgets.TreeItem;

final class TreeCheckListener implements ICheckStateListener {
	private IndexPanel searchWidget;

	TreeCheckListener(IndexPanel Panel) {
		searchWidget = Panel;
	}

	public final void checkStateChanged(CheckStateChangedEvent event) {								
		TreeItem itemId = (TreeItem) searchWidget.folderTree.testFindItem(event.getElement());
		searchWidget.setItemChecked(itemId, event.getChecked());
		if (itemId.getExpanded()) {
			searchWidget.owner.checkChildren(itemId, event.getChecked());							
		}		
	}
}
