/*
 * Edits a RuleTable of named include and exclude path patterns in a modal window with one tab per
 * rule. show() builds one IndexPanel per model entry and stores it as the tab's data; OkListener
 * later reads it back from there. The tab toolbar's Add, Delete and Reset items all go to one
 * TabToolListener, and OK and Cancel close the shell. show() blocks in its own event loop and
 * returns accepted, which only OkListener sets to true. checkChildren() pushes a check state down
 * an expanded tree.
 */
package ui;

import app.config.RuleTable;
import app.config.XmlConfig;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.TreeItem;

public final class SearchPathDialog extends Dialog
{

    Shell shell;

    Translator messages;

    CTabFolder tabFolder;

    private Text pathText;

    private Text extraPathText;

    private XmlConfig config;

    /**
     * The caller's table, edited in place: OkListener rewrites its entries and index only when the
     * user confirms.
     */
    RuleTable model;

    public SearchPathDialog(final Shell parent, final int style, final RuleTable model, final XmlConfig config)
    {

        super(parent, SWT.NONE);

        this.config = config;
        
        this.model = model;
    }
    
    public final void setMessages(final Translator messages)
    {

        this.messages = messages;
    }

    /**
     * Stays false unless OkListener validates the tabs and closes the shell.
     */
    boolean accepted = false;

    public final boolean show()
    {

        final String title = this.messages.translate("SearchPathDlg");

        final Shell parent = this.getParent();
        this.shell = new Shell(parent, SWT.APPLICATION_MODAL | SWT.TITLE);
        shell.setText(title);
        if ("1".equals(this.config.getTabletVer())) {
            shell.setSize(710, 652);
            
        } else {
            shell.setSize(603, 511);
        }

        final Point parentSize = parent.getSize();
        final Point parentLocation = parent.getLocation();
        final Point mySize = this.shell.getSize();
        this.shell.setLocation(parentLocation.x + (parentSize.x) / 2 - mySize.x / 2,
            parentLocation.y + (parentSize.y) / 2 - mySize.y / 2);

        final Composite comp = new Composite(this.shell, SWT.NONE);
        if ("1".equals(this.config.getTabletVer())) {
            comp.setBounds(0, 0, 704, 624);
            
        } else {
            comp.setBounds(0, 0, 597, 485);
        }

        this.tabFolder = new CTabFolder(comp, SWT.BORDER);
        tabFolder.setSimple(false);
        tabFolder.setBounds(0, 0, 597, 439);
        // The tab folder uses fixed desktop bounds in both modes, while the surrounding composite
        // grows for tablets.
        tabFolder.setSelectionBackground(Display.getCurrent().getSystemColor(SWT.COLOR_TITLE_INACTIVE_BACKGROUND_GRADIENT));
        
        tabFolder.setTabHeight(26);
        
        // Tool bar in tab folder
        final ToolBar toolBar = new ToolBar(tabFolder, SWT.FLAT | SWT.RIGHT);
        toolBar.setSize(40, 26);

        final ToolItem itemAdd = new ToolItem(toolBar, SWT.PUSH);
        itemAdd.setText(messages.translate("Add"));

        final ToolItem itemRemove = new ToolItem(toolBar, SWT.PUSH);
        itemRemove.setText(messages.translate("Delete"));
        
        final ToolItem itemReset = new ToolItem(toolBar, SWT.PUSH);
        itemReset.setText(messages.translate("Reset"));

        tabFolder.setTopRight(toolBar);

        // The tab height becomes at least the toolbar's preferred height, so the Add, Delete and
        // Reset items in the top-right corner are not clipped. For example, a 30-pixel toolbar
        // raises the 26-pixel tabs to 30.
        tabFolder.setTabHeight(Math.max(toolBar.computeSize(SWT.DEFAULT, SWT.DEFAULT).y, tabFolder.getTabHeight()));

        final TabToolListener tabToolListener = new TabToolListener(this);
        itemAdd.addListener(SWT.Selection, tabToolListener);
        itemRemove.addListener(SWT.Selection, tabToolListener);
        itemReset.addListener(SWT.Selection, tabToolListener);
        
        
        // Tabs are created in model order, so tab i matches model entry i, and OkListener relies
        // on that order when it writes them back.
        for (int i = 0; i < this.model.size(); i++) {
        	String ruleName = this.model.getName(i);
        	String includePattern = this.model.getIncludePattern(i);
        	String excludePattern = this.model.getExcludePattern(i);
        	
        	CTabItem ti = new CTabItem(tabFolder, SWT.NONE);
        	ti.setText(messages.translate("NewItem"));
        	IndexPanel idxpnl = new IndexPanel(this, tabFolder, ti, ruleName, includePattern, excludePattern, messages);                      
        	ti.setData(idxpnl);	          
        }
        
        // An empty model still gets one tab, named after the translated "NewItem" text with no
        // patterns, so there is always a tab to edit and Delete's last-tab guard holds.
        if (this.model.isEmpty()) {
        	CTabItem ti = new CTabItem(tabFolder, SWT.NONE);
        	ti.setText(messages.translate("NewItem"));
        	IndexPanel idxpnl = new IndexPanel(this, tabFolder, ti, messages.translate("NewItem"), null, null, messages);//preset a default rule          
        	ti.setData(idxpnl);			
        }
        
        // Reselects the tab the model last stored, the index OkListener saves on confirm.
        tabFolder.setSelection(this.model.getIndex()); 
        
        final Button cancelButton = new Button(comp, SWT.NONE);
        if ("1".equals(this.config.getTabletVer())) {
            cancelButton.setBounds(465, 574, 97, 40);
            
        } else {
            cancelButton.setBounds(351, 452, 97, 25);
        }
        cancelButton.setText(messages.translate("Cancel"));
        cancelButton.addSelectionListener(new CloseListener(this));
        
        final Button okButton = new Button(comp, SWT.NONE);
        okButton.addSelectionListener(new OkListener(this));
        okButton.setText("OK");
        if ("1".equals(this.config.getTabletVer())) {
        	okButton.setBounds(362, 574, 97, 40);
        	
        } else {
        	okButton.setBounds(248, 452, 97, 25);
        }

        pathText = new Text(comp, SWT.BORDER);
        pathText.setEditable(false);
        if ("1".equals(this.config.getTabletVer())) {
        	pathText.setBounds(10, 480, 684, 40);
        } else {
        	pathText.setBounds(10, 386, 577, 21);
        }
        
        extraPathText = new Text(comp, SWT.BORDER);
        extraPathText.setEditable(false);
        if ("1".equals(this.config.getTabletVer())) {
        	extraPathText.setBounds(10, 524, 684, 40);
        } else {
            extraPathText.setBounds(10, 413, 577, 21);
        }
        
        this.shell.open();
        final Display display = parent.getDisplay();
        while (!this.shell.isDisposed()) {
            if (!display.readAndDispatch()) {
                display.sleep();
            }
        }

        // True only after OK passed validation; Cancel leaves it false.
        return this.accepted;
    }
	
	
	/**
	 * Recursively sets the check state of the descendants of an expanded tree item. A collapsed
	 * item stops the walk, and a child with no data is skipped together with its whole subtree.
	 */
	final void checkChildren(final TreeItem parent, final boolean checked) {
        
        // Children of a collapsed item are left as they are, so only subtrees that have been
        // opened change.
        if (!parent.getExpanded()) {
            return;
        }
        
        final TreeItem[] children = parent.getItems();
        if (children == null) {
            return;
        }

        for (int i = 0; i < children.length; i++) {

            final TreeItem child = children[i];
            // Only items that carry data are changed and descended into.
            if (child.getData() != null) {
                
                if (child instanceof TreeItem) {
                    child.setChecked(checked);
                    checkChildren(child, checked);
                    
                }
            }
        }
    }
}
