/*
 * Wraps a FileListTable inside a plain holder Composite, and layout data goes on the holder.
 * attachResizer makes the holder's resizes drive the table's size and column widths through
 * TableResizeListener. The other methods forward to the table.
 */
package ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.TableItem;

public final class ResultTable
{
    public final void selectAll()
    {
        this.table.selectAll();
    }
    
    FileListTable table;
    
    Composite holder;
    
    /**
     * The table is created with multi-selection, full-row selection and a border.
     */
    public ResultTable(Composite parent,int style)
    {
           holder=new Composite(parent,SWT.NONE);
           table=new FileListTable(holder,SWT.MULTI | SWT.FULL_SELECTION |
                      SWT.BORDER);
    }
    
    public final FileListTable getTable()
    {
        return table;
    }
    
    public final void setMenu(Menu menu)
    {
        table.setMenu(menu);
    }
    
    public final void populate(MainUI ui,Translator messages)
    {
        table.setControllers(ui,messages);        
    }
    
    /**
     * Appends one row per call; clearItems empties the table.
     */
    public final void setModel(ResultRow file) 
    {
        table.addRow(file);
    }
    
    public final boolean isDisposed()
    {
        return table.isDisposed();
    }
    
    public final void setLayoutData(Object o)
    {
        holder.setLayoutData(o);
    }
    
    public final void attachResizer()
    {
        table.setupListeners();
        holder.addControlListener(new TableResizeListener(this));
    }

    public final void clearItems() {
        table.removeAll();
    }

    public final TableItem[] getSelectedItems() {
        return table.getSelection();
    }

    public final TableItem[] getAllItems() {
        return table.getItems();
    }

    /**
     * Inserts a row at position i, which SWT accepts from 0 up to the item count inclusive;
     * outside that range it throws.
     */
    public final TableItem newItem(int i) {
        return new TableItem(table, SWT.NONE, i);
    }
}
