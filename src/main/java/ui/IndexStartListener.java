/*
 * Handles the confirm button of the index options dialog. It copies the index path and excluded
 * extensions into the dialog, runs three checks that each show an information box, and only if
 * none failed writes every option to the settings object and to shared static fields of Utils
 * before closing the shell. If a check fails the dialog stays open and cancelled keeps its earlier
 * value.
 */
package ui;

import java.util.Calendar;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.MessageBox;

/**
 * インデックス設定ダイアログの確定ボタンのイベント処理を担うクラス。
 *
 * インデックスフォルダのパス検証、設定値の保存、およびダイアログのクローズを行う。
 */
final class IndexStartListener extends SelectionAdapter {

    /** リスナーが所属するインデックス設定ダイアログ */
    private IndexOptionDialog owner;

    /**
     * @param dialog このリスナーが所属するインデックス設定ダイアログ
     */
    IndexStartListener(IndexOptionDialog dialog) {
        this.owner = dialog;
    }

    /**
     * ボタンが選択された際に、各種設定値のバリデーション・保存を行う。
     *
     * 処理の流れ：
     * <ol>
     *   <li>インデックスフォルダが未設定でないかを検証する</li>
     *   <li>インデックスフォルダが検索対象フォルダのサブフォルダでないかを検証する</li>
     *   <li>インデックスエージェントが "0" 以外の場合、検索対象フォルダの選択を必須とする</li>
     *   <li>バリデーション通過後、各設定値を保存する</li>
     *   <li>ダイアログを閉じる</li>
     * </ol>
     *
     * @param e SWTのセレクションイベント
     */
    public final void widgetSelected(SelectionEvent e) {
        // バリデーションをすべて通過したかどうかを表すフラグ
        boolean valid = true;

        // 入力されたインデックスフォルダのパスを取得して保持する
        owner.result = owner.indexPathText.getText();

        // 除外拡張子フィールドの入力値を取得して保持する
        owner.excludedExtensions = owner.excludedExtensionsText.getText();

        // バリデーション処理開始：インデックスフォルダが未設定の場合はエラーとする
        if ("none".equals(owner.result)) {
            // Only the literal text "none" is treated as no index folder in this check.
            MessageBox mb = new MessageBox(owner.shell, SWT.ICON_INFORMATION | SWT.OK);
            mb.setText(owner.messages.translate("Info"));
            mb.setMessage(owner.messages.translate("NeedIndexDataFolder"));
            mb.open();
            valid = false;
        }

        // インデックスフォルダが対象検索フォルダのサブフォルダでないかを検証する
        if (owner.isUnderSearchFolder(owner.result, owner.folderList)) {
            // valid is cleared instead of returning, so later checks still run and each failing
            // one shows its own box.
            MessageBox mb = new MessageBox(owner.shell, SWT.ICON_INFORMATION | SWT.OK);
            mb.setText(owner.messages.translate("Info"));
            mb.setMessage(owner.messages.translate("MustnotSubFolder"));
            mb.open();
            valid = false;
        }

        // インデックスエージェントが "0" 以外の場合は追加のバリデーションを実施する
        if (!"0".equals(owner.settings.getIndexAgent())) {
            // 検索対象フォルダの選択が必須
            if ("(+)none".equals(owner.folderCombo.getText())
                    || "none".equals(owner.folderCombo.getText())
                    || owner.folderCombo.getText() == null
                    || owner.folderCombo.getText().trim().isEmpty()) {
                // For any index agent other than "0", a combo text of "(+)none", "none" or only
                // blanks counts as having no search folder.
                MessageBox mb = new MessageBox(owner.shell, SWT.ICON_INFORMATION | SWT.OK);
                mb.setText(owner.messages.translate("Info"));
                mb.setMessage(owner.messages.translate("NeedSearchDataFolder"));
                mb.open();
                valid = false;
            }
        }

        // バリデーションに全て通過した場合のみ設定値を保存する
        if (valid) {
            // インデックスフォルダパスを保存
            owner.settings.setIndexDir(owner.result);

            // 除外拡張子の設定を保存（空入力の場合は空文字で初期化）
            if (owner.excludedExtensions == null || owner.excludedExtensions.trim().isEmpty()) {
                // Blank or whitespace-only input is stored as an empty string, e.g. "  " becomes
                // ""; anything else is stored exactly as typed, without trimming.
                owner.settings.setExcludedFileType("");
            } else {
                owner.settings.setExcludedFileType(owner.excludedExtensions);
            }

            // 検索対象フォルダリストを保存
            owner.settings.saveSearchFolders(owner.folderList);

            // 動的インデックス設定の保存
            if ("0".equals(owner.settings.getIndexAgent())) {
                // インデックスエージェントが "0" の場合：非動的インデックスボタンの選択状態を保存
                if (owner.notDynamicIndexButton.getSelection()) {
                    // With agent "0" the not-dynamic button is read and inverted, selected giving
                    // "0", while the other branch reads the dynamic button directly; both store
                    // "1" for dynamic indexing.
                    owner.settings.setTrayProgram("0");
                } else {
                    owner.settings.setTrayProgram("1");
                }
            } else {
                // それ以外の場合：動的インデックスボタンの選択状態を保存
                if (owner.dynamicIndexButton.getSelection()) {
                    owner.settings.setTrayProgram("1");
                } else {
                    owner.settings.setTrayProgram("0");
                }
            }

            // 選択されたアップデートモードを保存
            if (owner.intervalButton.getSelection()) {
                // 定期間隔更新モード
                owner.settings.setResidentMode(UpdateMode.SPECIFIED_INTERVAL.ordinal());
            } else if (owner.timeButton.getSelection()) {
                // 指定時刻更新モード
                owner.settings.setResidentMode(UpdateMode.SPECIFIED_TIME.ordinal());
            } else {
                // 手動更新モード
                owner.settings.setResidentMode(UpdateMode.MANUAL.ordinal());
            }

            // インデックス作成時刻を選択された時刻から算出し、正規化して保存
            Calendar calendar = Calendar.getInstance();
            // Only hour, minute and second come from the time widget; the date and milliseconds
            // keep their current values, e.g. picking 09:30:00 gives today at 09:30:00 plus the
            // current milliseconds, and normalizeTime is applied before saving.
            calendar.set(Calendar.HOUR_OF_DAY, owner.timeOfDay.getHours());
            calendar.set(Calendar.MINUTE, owner.timeOfDay.getMinutes());
            calendar.set(Calendar.SECOND, owner.timeOfDay.getSeconds());
            System.out.println("---indexing.gettime=" + calendar.getTime());
            long calendarTime = calendar.getTimeInMillis();
            calendarTime = Utils.normalizeTime(calendarTime);
            owner.settings.setIndexCreateTime(calendarTime);

            // インデックス作成間隔を保存
            owner.settings.setIndexCreateInterval((long) owner.intervalSpinner.getSelection());

            // キーワード固定設定を保存
            owner.settings.setFixedKeyword(owner.fixKeywordButton.getSelection() ? "1" : "0");

            // リスト表示順を保存
            owner.settings.setListOrder(owner.sortCombo.getSelectionIndex());
            // Besides being saved, the sort index is copied to the static Utils.sortOrder, shared
            // across the program.
            Utils.sortOrder = owner.sortCombo.getSelectionIndex();

            // 検索画面呼び出しホットキーの設定を保存
            owner.settings.setMainScreenHotkey(owner.hotkeyCombo.getSelectionIndex());

            // キーボードモニタリング設定を決定・保存
            int keyboardMode = 1;
            // Mode defaults to 1, becomes 0 when the no-key button is selected and 2 for mouse
            // shake, e.g. neither selected stores 1; it is also copied to Utils.mode.
            if (owner.noKeyButton.getSelection()) {
                keyboardMode = 0;
            } else if (owner.mouseShakeButton.getSelection()) {
                keyboardMode = 2;
            }
            owner.settings.setKeyboardMonitorEnable(keyboardMode);
            Utils.mode = keyboardMode;

            // 自動シャットダウン設定を保存
            owner.settings.setAutoShutdown(owner.shutdownButton.getSelection());

            // ホットキーの選択を共有状態に反映
            Utils.hotkeyIndex = owner.hotkeyCombo.getSelectionIndex();

            // ファイル内容表示行数の設定を保存
            owner.settings.setAbstractDisplayLines(owner.contextLinesSpinner.getSelection());

            // ファイル対象の設定を保存
            String contentToSave = owner.includeFileText.getText();
            // Unlike the excluded extensions, this text is stored as typed with no blank check.
            owner.settings.setFileObject(contentToSave);

            // 保存したときだけフラグを false に戻す（検証に失敗したまま閉じた場合はキャンセル扱い）
            owner.cancelled = false;

            // ダイアログを閉じる
            owner.shell.close();
        }
    }
}
