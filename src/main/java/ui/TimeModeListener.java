/*
 * Selects the time-of-day update mode as the sole mode and switches to dynamic indexing by setting
 * the button states directly, clearing the other two mode buttons and the not-dynamic button.
 * These setSelection calls fire no selection events, so listeners that enable dependent controls
 * are not triggered by them.
 */
package ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * インデックス設定ダイアログの時刻指定モードラジオボタンの選択イベントを処理するリスナークラス。
 *
 * 時刻指定モードが選択された際に、動的インデックスを有効化し、
 * 時刻指定モード以外の更新モードを非選択状態にする。
 */
final class TimeModeListener extends SelectionAdapter {

    /** このリスナーが所属するインデックス設定ダイアログ */
    private IndexOptionDialog owner;

    /**
     * コンストラクタ。
     *
     * @param indexSetupDialog リスナーが所属するインデックス設定ダイアログ本体
     */
    TimeModeListener(IndexOptionDialog indexSetupDialog) {
        this.owner = indexSetupDialog;
    }

    /**
     * 時刻指定更新モードが選択された際に呼び出されるイベントハンドラ。
     * 動的インデックスを有効化し、時刻指定更新モードを選択状態にする。
     */
    public final void widgetSelected(SelectionEvent event) {
        // 動的インデックスを有効化
        owner.dynamicIndexButton.setSelection(true);
        // 非動的インデックスを無効化
        owner.notDynamicIndexButton.setSelection(false);
        // 時刻指定更新モードを選択
        owner.timeButton.setSelection(true);
        // 定期間隔更新モードを無効化
        owner.intervalButton.setSelection(false);
        // 手動更新モードを無効化
        owner.manualButton.setSelection(false);
    }
}
