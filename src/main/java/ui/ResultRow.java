package ui;

/**
 * 検索結果の1行（ファイル情報）を表すデータクラス。
 *
 *    ※ファイルリスト表示用。
 */
public final class ResultRow {
    /** ファイルのフルパス */
    public String path;

    /** ファイル本文の一部やメタ情報をまとめた概要文字列 */
    public String info;
}
