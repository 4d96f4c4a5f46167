package ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.TabItem;

/**
 * インデックス設定ダイアログ上のタブ選択変更イベントを処理するリスナークラス。
 *
 * <p>タブが切り替えられた際に、選択されたタブ名を参照し、
 * インデックスデータタブかそれ以外かに応じてダイアログ側の処理を呼び出す。</p>
 */
final class TabSelectionListener extends SelectionAdapter {

    /** タブ選択イベントを受け取る設定ダイアログ本体 */
    private IndexOptionDialog owner;

    /**
     * コンストラクタ。設定ダイアログへの参照を注入する。
     *
     * @param indexSetupDialog インデックス設定ダイアログ本体
     */
    TabSelectionListener(IndexOptionDialog indexSetupDialog) {
        owner = indexSetupDialog;
    }

    /**
     * タブが選択された際に呼び出されるイベントハンドラ。
     *
     * <p>現在選択されているタブの名前を取得し、以下の処理を行う:</p>
     * <ul>
     *   <li>インデックスデータタブが選択された場合: {@code applyTabVisibility} を呼び出す</li>
     *   <li>それ以外のタブが選択された場合: {@code applyTabState} を呼び出す</li>
     * </ul>
     *
     * @param event タブの選択イベント
     */
    public final void widgetSelected(SelectionEvent event) {
        // 現在選択中のタブ項目を取得して、タブ名に応じた処理を行う
        TabItem selectedTab = owner.tabFolder.getItem(owner.tabFolder.getSelectionIndex());

        // Matches by translated label, so the index-data tab must be titled with
        // translate("TabIndexData"), and any other title goes to showOtherOptionTab. With no tab
        // selected, getItem(-1) throws first.
        if (owner.messages.translate("TabIndexData").equals(selectedTab.getText())) {
            // インデックスデータタブが選択された場合
            owner.applyTabVisibility();
        } else {
            // それ以外のタブが選択された場合
            owner.showOtherOptionTab();
        }
    }
}
