package ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

/**
 * FileListTable上でCtrl+Aが押された場合に、全行を選択状態にするキーリスナ。
 */
final class SelectAllRowsKeyListener extends KeyAdapter {

	/** 全選択対象のFileListTableインスタンス */
	private FileListTable table;

	/**
	 * @param table FileListTableインスタンス
	 */
	SelectAllRowsKeyListener(FileListTable table) {
		// keyPressed needs stateMask to equal SWT.CTRL exactly, so Ctrl+Shift+A or Ctrl+Alt+A
		// selects no rows.
		this.table = table;
	}

	/**
	 * キー押下イベントを処理する。
	 * SWT.CTRL(262144)とキーコード97('a')の組み合わせを検知し、全行を選択する。
	 *
	 * @param event キーイベント
	 */
	public final void keyPressed(KeyEvent event) {
		// stateMask 262144(SWT.CTRL) と keyCode 97('a') の組み合わせを検知
		if ((event.stateMask == SWT.CTRL) && (event.keyCode == 'a')) {
			// テーブルの全行を選択状態にする
			table.selectAll();
			// コントローラへ通知する
			table.controller.allSelected();
		}
	}
}
