package ui;

import java.io.File;
import java.util.ArrayList;
import java.util.Stack;

import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.FileTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

/**
 * Panel for creating new/rebuilding an Index. 
 * Panel consists of the index name, folder tree and textfields showing the included and excluded paths.
 * 
 */

final class IndexPanel
{

	Text nameText;
	CheckboxTreeViewer folderTree;
	CTabItem tabItem;
	Text checkedPathsText;
	Text uncheckedPathsText;
	/**
	 * Included items are checked roots of a selection. Excluded items are unchecked items under a
	 * checked parent. Both lists hold TreeItems whose data is a File.
	 */
	ArrayList includedItems;
	ArrayList excludedItems;
	final SearchPathDialog owner;

	/**
	 * Recurses until no other tab has the name, ignoring case, e.g. "A" with tabs "A" and "a_data"
	 * yields "A_Data_Data". The given tab is skipped.
	 */
	public static String uniqueName(CTabFolder tabFolder, CTabItem tabItem, String name)
	{
		for (CTabItem item : tabFolder.getItems())
		{

			if (tabItem != item)
			{
				if (name.equalsIgnoreCase(item.getText()))
				{
					return uniqueName(tabFolder, tabItem, name + "_Data");
				}
			}
		}
		return name;
	}

	/**
	 * Constructs new panel for index creation or rebuilding.
	 * 
	 * @param msg dialog that owns the panel
	 * @param tabFolder tab folder on which the panel is added
	 * @param tabItem tabItem where created panel is added
	 * @param name default name suggestion for index
	 * @param checkedPathStr default paths that are included to indexing
	 * @param uncheckedPathStr default paths that are excluded from indexing
	 * @param translator language translation
	 */

	public IndexPanel(final SearchPathDialog msg, final CTabFolder tabFolder, CTabItem tabItem, String name, String checkedPathStr, String uncheckedPathStr, Translator translator)
	{
		owner = msg;
		includedItems = new ArrayList();
		excludedItems = new ArrayList();
		this.tabItem = tabItem;
		CTabFolder parent = tabFolder;
		final Composite panel = new Composite(parent, SWT.NONE);
		panel.setBounds(0, 0, 597, 500);

		Label nameLabel = new Label(panel, SWT.NONE);
		nameLabel.setBounds(0, 2, 190, 18);
		nameLabel.setText(translator.translate("IndexName"));

		nameText = new Text(panel, SWT.BORDER);
		nameText.setBounds(196, 0, 395, 21);
		name = uniqueName(tabFolder, tabItem, name);
		nameText.setText(name);

		this.tabItem.setText(name);
		nameText.setMessage(translator.translate("SetIndexData"));
		nameText.addKeyListener(new IndexNameKeyListener(this, tabFolder));

		// creating folder tree

		folderTree = new CheckboxTreeViewer(panel, SWT.BORDER);
		Tree tree = folderTree.getTree();

		// Only file transfers are accepted, which FolderDropListener relies on when it casts the
		// data to String[].
		DropTarget target = new DropTarget(tree, DND.DROP_DEFAULT | DND.DROP_COPY);
		final FileTransfer fileTransfer = FileTransfer.getInstance();
		target.setTransfer(new Transfer[] { fileTransfer });
		target.addDropListener(new FolderDropListener(this));

		tree.setLocation(0, 24);
		tree.setSize(591, 330);
		folderTree.setContentProvider(new FolderContentProvider(msg));
		folderTree.setLabelProvider(new FileLabelProvider(msg));
		folderTree.setInput("root");

		Label includedLabel = new Label(panel, SWT.BORDER);
		includedLabel.setLocation(0, 360);
		includedLabel.setSize(80, 20);

		checkedPathsText = new Text(panel, SWT.BORDER);
		checkedPathsText.setLocation(82, 360);
		checkedPathsText.setSize(509, 20);
		checkedPathsText.setMessage(translator.translate("DoDrop"));
		checkedPathsText.addKeyListener(new SearchKeyAdapter(this));

		Label excludedLabel = new Label(panel, SWT.BORDER);
		excludedLabel.setLocation(0, 386);
		excludedLabel.setSize(80, 20);

		uncheckedPathsText = new Text(panel, SWT.BORDER);
		uncheckedPathsText.setLocation(82, 386);
		uncheckedPathsText.setSize(509, 20);
		uncheckedPathsText.setEditable(false);
		includedLabel.setText(translator.translate("JIAN_FULL"));

		excludedLabel.setText(translator.translate("PAI_FULL"));

		tabItem.setControl(panel);

		// Runs after setInput, because findTreeItem needs the viewer's items. loadItems fills the
		// lists itself, and the text fields are refreshed after both lists are loaded.
		loadItems(checkedPathStr,includedItems,true);
		if(uncheckedPathStr!=null&&!uncheckedPathStr.isEmpty())
			loadItems(uncheckedPathStr,excludedItems,false);
		updatePathsText(includedItems,true);
		updatePathsText(excludedItems,false);
		// Loading expanded the ancestors of every loaded path; this resets the view.
		folderTree.collapseAll();
		// listener to mark the checked items 
		
		folderTree.addCheckStateListener(new TreeCheckListener(this));
		folderTree.addTreeListener(new TreeExpansionListener(this));

	}

	/**
	 * Adds a folder to folder tree 
	 * @param filePath 
	 */

	final void addFolder(String filePath)
	{
		File file = new File(filePath);

		// A missing path or a plain file shows a message. A folder that cannot be found in the
		// tree is ignored silently.
		if (file.isDirectory() && file.exists())
		{
			System.out.println(filePath);
			TreeItem rootNode = findTreeItem(filePath);
			if (rootNode == null)
				return;
			folderTree.getTree().setSelection(rootNode);
			// An already checked folder is left alone, so it is not added to includedItems twice.
			// setItemChecked reads only the parent's state, so it can run before the item is
			// checked.
			if (rootNode.getChecked() == false)
			{
				setItemChecked(rootNode, true);
				rootNode.setExpanded(false);
				rootNode.setChecked(true);
			}
		} else
		{
			// if dropped item is not a folder
			MessageBox box = new MessageBox(owner.shell, SWT.ICON_INFORMATION | SWT.OK);
			box.setText("Info");
			box.setMessage(owner.messages.translate("FolderNotExist") + " " + filePath);
			box.open();
		}
	}

	/**
	 *Finds the tree item of the given path, expanding its ancestors, returns null if not found. 
	 * @param selectedFile
	 * @return
	 */

	private TreeItem findTreeItem(String selectedFile)
	{
		File folder = new File(selectedFile);
		// Pushes the path and every ancestor up to the filesystem root. Popping yields the root
		// first, e.g. C:\, C:\a, C:\a\b.
		Stack foldersToExpand = new Stack();
		foldersToExpand.push(folder);

		while (folder.getParentFile() != null)
		{
			folder = folder.getParentFile();
			foldersToExpand.push(folder);
		}

		TreeItem tn = null;
		int numFolders = foldersToExpand.size();
		for (int i = 0; i < numFolders; i++)
		{
			File nextFolder = (File) foldersToExpand.pop();
			// Only already created items can be found, so each ancestor is expanded before its
			// child is looked up. The last folder itself is not expanded.
			tn = (TreeItem) folderTree.testFindItem(nextFolder);
			if (tn == null)
			{
				return null;
			}
			if (i < numFolders - 1)
			{
				folderTree.expandToLevel(nextFolder, 1); //this enables lazy loading 
			}
		}
		return tn;
	}

	private void loadItems(String paths,ArrayList charray,boolean checked)
	{
		if (paths == null || paths.isEmpty())
			return;
		// Uses the same ';' format that updatePathsText writes. Paths not found in the tree are
		// skipped.
		String[] filters = paths.split(";");
		for (String filter : filters)
		{
			
			TreeItem filetree = findTreeItem(filter);
			if (filetree != null)
			{
				filetree.setExpanded(false);
				folderTree.getTree().setSelection(filetree);
				charray.add(filetree);
				if((checked && filetree.getChecked() == false)||(!checked && filetree.getChecked()))
					filetree.setChecked(checked);
			}
		}
	}

	/**
	 * Updates the included and excluded item sets after the check state of an item changed.
	 * 
	 * @param item
	 * @param checked
	 */

	final void setItemChecked(TreeItem item,boolean checked)
	{
		// Before either list gains or loses the item, the item's descendants are removed from both
		// lists, so neither list holds an item together with anything below it.
		TreeItem parent;
		if (!checked)
		{

			if ((parent = item.getParentItem()) != null)
			{
				
				if (parent.getChecked())
				{
					// if parent is include, add to excluded set
					removeDescendants(item, includedItems);
					removeDescendants(item, excludedItems);
					excludedItems.add(item);
				}
				else
				{
					removeDescendants(item, includedItems);
					removeDescendants(item, excludedItems);
					includedItems.remove(item);
				}
				updatePathsText(includedItems,true);
				updatePathsText(excludedItems, false);
			} else
			{ // if this is top level node
				removeDescendants(item, includedItems);
				removeDescendants(item, excludedItems);
				includedItems.remove(item);
				updatePathsText(includedItems,true);
				updatePathsText(excludedItems, false);
			}
		} else
		{
			removeDescendants(item, includedItems);
			removeDescendants(item, excludedItems);
			if ((parent = item.getParentItem()) != null && parent.getChecked())
			{
				// if parent is include, it is no longer excluded
				excludedItems.remove(item);
			}
			else
			{
				includedItems.add(item);
			}
			updatePathsText(includedItems,true);
			updatePathsText(excludedItems, false);
		}
	}

	/**
	 *Removes all of the descendants of the given item from the item set list
	 * @param item 
	 * @param items 
	 */

	private void removeDescendants(TreeItem item, ArrayList items)
	{
		ArrayList children = new ArrayList();
		// Matches are collected first and removed afterwards, so the list is not changed while it
		// is being iterated.
		for (TreeItem treeItem : (ArrayList<TreeItem>) items)
		{
			if (isDescendant(item, treeItem))
			{
				children.add(treeItem);
			}
		}
		items.removeAll(children);
	}

	/**
	 *If the given item is an descendant of the ancestor, returns true, otherwise false. 
	 * @param ancestor 
	 * @param item 
	 * @return
	 */

	private boolean isDescendant(TreeItem ancestor, TreeItem item)
	{
		// Walks only the ancestors, so an item is never its own descendant.
		TreeItem parent = item;
		while (parent.getParentItem() != null)
		{
			if (parent.getParentItem() == ancestor)
			{
				return true;
			}
			parent = parent.getParentItem();
		}
		return false;
	}

	/**
	 *Updates paths text to match the ones selected in the folder tree.
	 *
	 * @param items
	 * @param included
	 */

	private void updatePathsText(ArrayList items, boolean included)
	{
		String text = "";
		for (TreeItem treeitem : (ArrayList<TreeItem>) items)
		{
			// Example: two items give "C:\a;C:\b". An empty list gives "".
			text += ((File) treeitem.getData()).getAbsolutePath();
			text += ";";
		}
		if (text.endsWith(";"))
		{
			text = text.substring(0, text.length() - 1);
		}
		if (included)
		{
			checkedPathsText.setText(text);
		} else
		{
			uncheckedPathsText.setText(text);
		}
	}

	/**
	 * Unchecks the included items and clears the item sets, the texts and the tree expansion.
	 * 
	 * @param panel
	 */

	static void clearPaths(IndexPanel panel)
	{
		// Excluded items are unchecked already, so only included items need unchecking. The name
		// field is cleared as well.
		for (TreeItem treeItem : (ArrayList<TreeItem>) panel.includedItems)
		{
			treeItem.setChecked(false);
		}
		panel.excludedItems.clear();
		panel.includedItems.clear();
		panel.checkedPathsText.setText("");
		panel.uncheckedPathsText.setText("");
		panel.nameText.setText("");
		panel.folderTree.collapseAll();
	}
}
