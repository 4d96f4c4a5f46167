package ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.DirectoryDialog;

/**
 * インデックス設定ダイアログの「参照」ボタン選択時の処理を担うリスナークラス。
 *
 * <p>SWT標準のディレクトリ選択ダイアログ（{@link DirectoryDialog}）を開き、
 * ユーザーが選択したフォルダのパスをインデックス保存先テキストフィールドに反映する。
 * ユーザーがダイアログをキャンセルした場合は何もしない。</p>
 */
final class BrowseFolderListener extends SelectionAdapter {

	/** リスナーが所属するインデックス設定ダイアログ */
	private IndexOptionDialog owner;

	/**
	 * @param indexSetupDialog リスナーが所属するインデックス設定ダイアログ本体
	 */
	BrowseFolderListener(IndexOptionDialog indexSetupDialog) {
		// The owner supplies the shell that parents the folder dialog and the path field, which
		// each click reads and may overwrite.
		owner = indexSetupDialog;
	}

	/**
	 * 「参照」ボタンが選択された際に呼び出されるイベントハンドラ。
	 *
	 * <p>{@link DirectoryDialog} を生成し、既存のインデックス保存先テキストフィールドの
	 * 値をフィルタパスの初期値として設定する。ユーザーが保存先フォルダを選択した場合、
	 * そのパスをテキストフィールドに反映する。ユーザーがキャンセルした場合は何もしない。</p>
	 *
	 * @param event セレクションイベント
	 */
	public final void widgetSelected(SelectionEvent event) {

		// SWT標準のディレクトリ選択ダイアログを生成する
		DirectoryDialog dlg = new DirectoryDialog(owner.shell);

		// 既存のインデックス保存先パスが空でなければ、そのディレクトリを初期表示位置（フィルタパス）に設定する
		if (!owner.indexPathText.getText().isEmpty()) {
			// Any non-empty text is passed on unchanged, including a path that does not exist or
			// the literal "none" that the confirm button treats as unset.
			dlg.setFilterPath(owner.indexPathText.getText());
		}

		// ダイアログを開き、ユーザーが選択したパスを文字列として取得する
		// ダイアログがキャンセルされた場合は null が返る
		String selectedDir = dlg.open();

		// null（キャンセル）の場合はテキストフィールドを更新しない
		if (null != selectedDir) {
			// 選択されたディレクトリのパスをインデックス保存先テキストフィールドに反映する
			owner.indexPathText.setText(selectedDir);
		}
	}

	/**
	 * ウィジェットのデフォルト選択イベントに対応するハンドラ。
	 *
	 * <p>このリスナーでは処理を行わない。</p>
	 *
	 * @param event デフォルト選択イベント（処理なし）
	 */
	public final void widgetDefaultSelected(SelectionEvent event) {
	}
}
