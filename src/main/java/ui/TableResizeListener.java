/*
 * Fits the result table to its holder on each resize. The table takes the holder's client area,
 * and its three columns split the inner width as 60 pixels, two thirds, and the remainder.
 */
package ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;

final class TableResizeListener extends ControlAdapter
{
    private ResultTable owner;
    
    TableResizeListener(ResultTable table)
    {
        super();
        owner=table;
    }
    
    public final void controlResized(ControlEvent e)
    {
                Rectangle area = owner.holder.getClientArea();
                Point preferredSize = owner.table.computeSize(
                        SWT.DEFAULT, SWT.DEFAULT);
                // The inner width excludes the border on both sides.
                int width=area.width - 2*owner.table.getBorderWidth();
                // Compares the table's full preferred height with the visible height plus the
                // header.
                if (preferredSize.y > area.height +
                    owner.table.getHeaderHeight()) {
                    // Subtract the scrollbar width from the total column width
                    // if a vertical scrollbar will be required
                    Point vBarSize = owner.table.getVerticalBar().getSize();
                    width -= vBarSize.x;
                }
                Point previousSize = owner.table.getSize();
                // Shrinking sets the columns before the table, and growing sets the table first,
                // so the columns never outgrow the table during the change.
                if (previousSize.x > area.width) {
                    // Table shrinks in width
                    owner.table.getColumn(0).setWidth(60);

                    // For example, width 596 with no scrollbar gives columns of 60, 397 and 139.
                    owner.table.getColumn(1).setWidth((width*2)/3);
                    owner.table.getColumn(2).setWidth(width - 60 -
                                                owner.table.getColumn(1).getWidth());
                    owner.table.setSize(area.width, area.height);
                }
                else {
                    // Table grows in width
                    owner.table.setSize(area.width, area.height);
                    owner.table.getColumn(0).setWidth(60);

                    owner.table.getColumn(1).setWidth((width*2)/3);
                    owner.table.getColumn(2).setWidth(width - 60 -
                                                owner.table.getColumn(1).getWidth());
                }

    }
}
