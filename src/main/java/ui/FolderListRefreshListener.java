/*
 * Opens the search-path dialog on the owner's folder list and settings and, when it reports true,
 * rebuilds the folder combo from that list. The combo is read back from the owner's list after the
 * dialog closes, so it reflects whatever the dialog left there.
 */
package ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * 設定アプリのインデックス設定タブのフォルダリスト編集ボタン選択時の処理を担うクラス。
 *
 * ボタンがクリックされた際に {@link SearchPathDialog} を起動してユーザーが検索対象フォルダを
 * 追加・変更した結果を受け取り、変更された場合にコンボボックスのフォルダリストを再構築する。
 */
final class FolderListRefreshListener extends SelectionAdapter {

    /** リスナーが所属するインデックス設定ダイアログ */
    private IndexOptionDialog owner;

    /**
     * @param indexSetupDialog このリスナーが所属するインデックス設定ダイアログ
     */
    FolderListRefreshListener(IndexOptionDialog indexSetupDialog) {
        this.owner = indexSetupDialog;
    }

    /**
     * ボタンが選択された際に、検索対象フォルダを変更するためのダイアログを表示する。
     *
     * 処理の流れ：
     * <ol>
     *   <li>{@link SearchPathDialog} を生成して検索対象フォルダの選択ダイアログを表示する</li>
     *   <li>ダイアログで設定が保存された（{@code ok == true}）場合のみ、コンボボックスを再構築する</li>
     * </ol>
     *
     * @param e SWTのセレクションイベント
     */
    public final void widgetSelected(SelectionEvent e) {

        // 検索対象フォルダ選択ダイアログ（SearchPathDialog）を生成して表示する
        SearchPathDialog dlg = new SearchPathDialog(owner.shell, SWT.NONE, owner.folderList, owner.settings);
        dlg.setMessages(owner.messages);
        Boolean ok = dlg.show();

        // ダイアログで「OK」が押された場合のみフォルダリストを再構築する
        if (ok) {
            // 現在の検索対象フォルダ数を把握してコンボボックスを再構築する
            int num = owner.folderList.size();
            // The combo is emptied first so its items line up one-to-one with list indexes, e.g.
            // three folders give items 0 to 2, and the list's current index then chooses the combo
            // selection.
            owner.folderCombo.removeAll();

            // フォルダリストの各フォルダ名をコンボボックスに追加する
            for (int i = 0; i < num; i++) {
                owner.folderCombo.add(owner.folderList.getName(i));
            }

            // フォルダリストの選択インデックスをコンボボックスの選択として設定する
            owner.folderCombo.select(owner.folderList.getIndex());
        }
    }
}
