/*
 * Makes the interval mode the only selected update mode and turns on dynamic indexing by setting
 * the buttons directly.
 */
package ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * インデックス設定ダイアログの定期間隔更新モードラジオボタンの選択イベントを処理するリスナークラス。
 *
 * 定期間隔更新モードが選択された際に動的インデックスを有効化し、
 * 他の更新モード（時刻指定・手動）のラジオボタンを排他的に非選択状態にする。
 */
final class IntervalModeListener extends SelectionAdapter {

    /** このリスナーが所属するインデックス設定ダイアログ */
    private IndexOptionDialog owner;

    IntervalModeListener(IndexOptionDialog dialog) {
        this.owner = dialog;
    }

    public final void widgetSelected(SelectionEvent e) {

        System.out.println("mins is selected");
        // Both index buttons are set as a pair because IndexStartListener reads one or the other
        // depending on the index agent.
        owner.dynamicIndexButton.setSelection(true);
        owner.notDynamicIndexButton.setSelection(false);
        owner.intervalButton.setSelection(true);
        owner.manualButton.setSelection(false);
        owner.timeButton.setSelection(false);
    }
}
