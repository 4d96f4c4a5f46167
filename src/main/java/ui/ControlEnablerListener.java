/*
 * Mirrors the dynamic-index button's selection onto six dependent controls whenever a selection
 * event arrives, so those controls can be edited only while dynamic indexing is on. It reads and
 * writes widgets held by the owning dialog and keeps no state of its own.
 */
package ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * 動的インデックスボタンの選択状態に応じて、
 * 他の設定コントロールの有効/無効を切り替える有効化コントローラリスナー。
 *
 * 動的インデックス有効時のみ時刻指定・定期間隔・手動更新・時刻設定・シャットダウン・
 * 間隔数値コントロールを有効化し、無効時はすべて無効化する。
 */
final class ControlEnablerListener extends SelectionAdapter {

    /** 有効化対象コントロールを持つインデックス設定ダイアログ */
    private IndexOptionDialog owner;

    /**
     * @param indexSetupDialog 有効化対象コントロールを持つインデックス設定ダイアログ本体
     */
    ControlEnablerListener(IndexOptionDialog indexSetupDialog) {
        this.owner = indexSetupDialog;
    }

    /**
     * 選択が変化したとき、動的インデックス依存コントロールの
     * 有効/無効状態を切り替える。
     *
     * 動的インデックスボタンの選択状態が true なら時刻指定・定期間隔・手動更新・
     * 時刻設定・シャットダウン・間隔数値コントローラを有効化し、false なら無効化する。
     */
    public final void widgetSelected(SelectionEvent e) {
        // Each line reads the button again; nothing here changes it between calls, so all six
        // controls end up with the same enabled state.
        owner.intervalButton.setEnabled(owner.dynamicIndexButton.getSelection());
        owner.timeButton.setEnabled(owner.dynamicIndexButton.getSelection());
        owner.manualButton.setEnabled(owner.dynamicIndexButton.getSelection());
        owner.timeOfDay.setEnabled(owner.dynamicIndexButton.getSelection());
        owner.shutdownButton.setEnabled(owner.dynamicIndexButton.getSelection());
        owner.intervalSpinner.setEnabled(owner.dynamicIndexButton.getSelection());
    }
}
