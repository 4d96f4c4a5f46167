/*
 * Keeps the folder list's current index in step with the search-folder combo, so picking combo
 * item i selects entry i of the list.
 */
package ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * 設定アプリのインデックス設定タブの検索対象フォルダコンボボックスの選択変更時の処理を担うクラス。
 *
 * ユーザーがコンボボックスで選択したフォルダインデックスをフォルダリストに反映する。
 */
final class FolderItemSelectListener extends SelectionAdapter {

    /** リスナーが所属するインデックス設定ダイアログ */
    private IndexOptionDialog owner;

    /**
     * @param dialog このリスナーが所属するインデックス設定ダイアログ
     */
    FolderItemSelectListener(IndexOptionDialog dialog) {
        this.owner = dialog;
    }

    /**
     * 検索対象フォルダコンボボックスのアイテムが選択された際に、
     * フォルダリストのインデックスを更新する。
     *
     * <p>コンボボックスで選択されたアイテムのインデックスを
     * フォルダリストに設定することで、内部状態を同期させる。</p>
     *
     * @param e SWTのセレクションイベント
     */
    public final void widgetSelected(SelectionEvent e) {
        // コンボボックスで選択されたアイテムのインデックスを取得し、フォルダリストに反映する
        int index = owner.folderCombo.getSelectionIndex();
        // A combo with nothing selected reports -1, which is passed on to setIndex unchanged.
        owner.folderList.setIndex(index);
    }
}
