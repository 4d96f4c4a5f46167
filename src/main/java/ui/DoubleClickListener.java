/*
 * Turns a double-click on the file table into a controller call chosen by the column under the
 * pointer. It walks the rows from the first visible one, matches the click x against each cell's
 * horizontal bounds and the row against the item at the click point, then hands text from that row
 * to the controller.
 */
package ui;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.TableItem;

/**
 * FileListTableの行ダブルクリック時に、
 * クリックされたカラム位置に応じてMainUIのコントローラーに処理を委譲するリスナー。
 */
final class DoubleClickListener extends MouseAdapter {

	/** ダブルクリック対象のFileListTableインスタンス */
	private FileListTable table;

	/**
	 * @param table FileListTableインスタンス
	 */
	DoubleClickListener(FileListTable table) {
		this.table = table;
	}

	/**
	 * ダブルクリック時に、クリック座標からTableItemを特定し、
	 * カラム位置に応じた処理をコントローラーに委譲する。
	 *
	 * @param event マウスイベント
	 */
	public final void mouseDoubleClick(MouseEvent event) {
		Point point = new Point(event.x, event.y);
		// The scan starts at the top visible row and does not stop after a hit; the row test lets
		// only the row under the pointer fire.
		int index = table.getTopIndex();
		int itemCount = table.getItemCount();
		while (index < itemCount) {
			TableItem item = table.getItem(index);
			for (int i = 0; i < table.getColumnCount(); i++) {
				Rectangle rect = item.getBounds(i);
				// GTK のセル境界は 1 行目の高さだけなので、行は座標下の行で判定する
				if (rect.x <= point.x && point.x < rect.x + rect.width && item == table.getItem(point)) {
					// Columns 0 and 2 send item text 0, the path set by addRow; column 1 sends
					// text 2, which addRow also fills with the path.
					if (i == 0) {
						// カラム0（アイコン列）のダブルクリック
						table.controller.iconDoubleClicked(item.getText(0));
					} else if (i == 1) {
						// カラム1（概要列）のダブルクリック
						table.controller.summaryDoubleClicked(item.getText(2));
					} else {
						// カラム2（日時・サイズ列）のダブルクリック
						String file = item.getText(0);
						table.controller.detailsDoubleClicked(file, false);
					}
				}
			}
			index++;
		}
	}
}
