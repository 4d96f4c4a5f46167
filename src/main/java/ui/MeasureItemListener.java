/*
 * Sizes each owner-drawn table cell: width is the pixel width of the cell text plus 2, and height
 * is the fixed row height from MainUI's configuration whatever the text.
 */
package ui;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TableItem;

/**
 * テーブルのカラム幅をコンテンツに応じて動的に算出するリスナー。
 * 各行・各列のテキスト幅を計測し、Event に適切な幅と高さを設定する。
 */
final class MeasureItemListener implements Listener {

	/**
	 * コンストラクタ。
	 * 引数のテーブルは保持しない。
	 */
	MeasureItemListener(FileListTable table) {
	}

	/**
	 * アイテムのサイズ計測イベントを処理する。
	 * イベントのアイテムから指定インデックスのテキストを取得し、その
	 * 描画サイズを基準にイベントの幅と高さを設定する。
	 *
	 * @param event 計測イベント
	 */
	public final void handleEvent(Event event) {
		TableItem item = (TableItem) event.item;
		String text = item.getText(event.index);
		Point size = event.gc.textExtent(text);
		// For example, text 120 pixels wide gives a width of 122.
		event.width = size.x + 2;
		event.height = MainUI.config.getTableHeight();
	}
}
