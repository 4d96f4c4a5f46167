/*
 * Makes the time-of-day mode the only selected update mode and switches to dynamic indexing by
 * setting both index buttons and all three mode buttons directly. SWT setSelection calls do not
 * fire selection events, so no other selection listener runs because of them and the enabled state
 * of controls is unchanged.
 */
package ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * インデックス設定ダイアログのインデックス時刻指定モードラジオボタンの選択イベントを処理するリスナークラス。
 *
 * 時刻指定モードが選択された際に動的インデックスを有効化し、
 * 他の更新モード（定期間隔・手動）のラジオボタンを排他的に非選択状態にする。
 */
final class IndexTimeModeListener extends SelectionAdapter {

    /** このリスナーが所属するインデックス設定ダイアログ */
    private IndexOptionDialog owner;

    /**
     * コンストラクタ。
     *
     * @param indexSetupDialog リスナーが所属するインデックス設定ダイアログ本体
     */
    IndexTimeModeListener(IndexOptionDialog indexSetupDialog) {
        this.owner = indexSetupDialog;
    }

    /**
     * 時刻指定更新モードラジオボタンが選択された際に呼び出されるイベントハンドラ。
     *
     * 動的インデックスを有効化し、非動的インデックスとその他の更新モード
     * （定期間隔・手動）のラジオボタンを排他的に非選択状態にする。
     */
    public final void widgetSelected(SelectionEvent event) {

        // デバッグ出力
        System.out.println("indexTime is selected");
        // 動的インデックスを有効化
        owner.dynamicIndexButton.setSelection(true);
        // 非動的インデックスを無効化
        owner.notDynamicIndexButton.setSelection(false);
        // 時刻指定更新モードを選択状態にする
        owner.timeButton.setSelection(true);
        // 定期間隔更新モードを無効化
        owner.intervalButton.setSelection(false);
        // 手動更新モードを無効化
        owner.manualButton.setSelection(false);
    }
}
