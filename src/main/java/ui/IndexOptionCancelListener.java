package ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * インデックス設定ダイアログの「キャンセル」ボタン押下時の処理を担うリスナークラス。
 *
 * <p>ユーザーがキャンセルを選択した場合、フラグ（{@code cancelled}）を {@code true} に設定し、
 * ダイアログを閉じる。</p>
 */
final class IndexOptionCancelListener extends SelectionAdapter {

    /** リスナーが所属するインデックス設定ダイアログ */
    private IndexOptionDialog owner;

    /**
     * コンストラクタ。
     *
     * @param indexSetupDialog リスナーが所属するインデックス設定ダイアログ本体
     */
    IndexOptionCancelListener(IndexOptionDialog indexSetupDialog) {
        // Set before the dialog is shown; the listener only works on this dialog.
        owner = indexSetupDialog;
    }

    /**
     * キャンセルボタンが押下された際に呼び出されるイベントハンドラ。
     *
     * <p>フラグ（{@code cancelled}）を {@code true} に設定してダイアログを閉じる。</p>
     *
     * @param event セレクションイベント
     */
    @Override
    public final void widgetSelected(SelectionEvent event) {
        // キャンセル操作が行われたことを記録する
        owner.cancelled = true;
        // cancelled is set before closing, so MainUI.showIndexOptions reloads the search-folder
        // rules from config and discards the edits.
        owner.shell.close();
    }
}
