/*
 * Paints selected rows of the file table with the table's highlight colour during SWT's EraseItem
 * phase and clears the flags that would make the platform draw its own selection, hot state or
 * foreground.
 */
package ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;

/**
 * テーブルの選択行を独自のハイライト色で塗りつぶすリスナー。
 * SWTの既定の選択表示を抑制し、行全体をハイライト色で塗る。
 */
final class EraseItemListener implements Listener {

	/** リスナーが所属するテーブル */
	private FileListTable table;

	/**
	 * リスナーを生成する。
	 *
	 * @param table ハイライト色を持つテーブル
	 */
	EraseItemListener(FileListTable table) {
		this.table = table;
	}

	public final void handleEvent(Event event) {
		// 前景とホット状態の既定描画を無効化する
		event.detail &= ~SWT.FOREGROUND;
		event.detail &= ~SWT.HOT;

		// 選択状態の場合のみカスタムハイライトを適用
		if ((event.detail & SWT.SELECTED) == 0) {
			return;
		}

		Table table = (Table) event.widget;

		// The fill spans the whole client width rather than the current cell, so the highlight
		// covers the row across all three columns.
		int w = table.getClientArea().width;
		GC gc = event.gc;

		Color oldBackground = gc.getBackground();

		// 淡い青色(223, 243, 253)で行の背景を塗りつぶす
		gc.setBackground(this.table.highlightColor);
		gc.fillRectangle(0, event.y, w, event.height);

		// 消去処理後に元の背景色を復元
		gc.setBackground(oldBackground);
		// 選択フラグをクリアして本来の選択表示を抑制
		event.detail &= ~SWT.SELECTED;
	}
}
