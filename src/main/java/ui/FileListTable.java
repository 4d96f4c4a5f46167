/*
 * A custom SWT table that lists search results in three columns and draws every cell itself. The
 * constructor creates the columns and colours, setControllers supplies the controller and
 * translator the listeners read, addRow appends items, and setupListeners attaches the key, mouse,
 * measure, erase and paint listeners and then packs the columns. While painting, the paint
 * listener stores the current row's path in selectedPath for the later columns. The badge colours
 * are static, so every new instance replaces them for all tables.
 */
package ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

/**
 * ファイル一覧を表示するテーブルを実装したクラス。
 *
 * 各行はファイル種別アイコン、ファイル名と概要、更新日時とサイズの3カラムで
 * 構成され、描画はリスナーによって独自に行われる。
 */
public final class FileListTable extends Table {

    /** 描画中の行のファイルパス */
    String selectedPath = "";

    /** 画面の制御を担当するコントローラ */
    Notifier controller;

    /** 多言語対応用のメッセージトランスレータ */
    Translator messages;

    /** 選択行のハイライト背景色 */
    public Color highlightColor;

    /** アクセント色 */
    private Color accentColor;

    // ファイル種別ごとのアイコン背景色
    /** HTML・XPS用の背景色 */
    static Color htmlColor;
    /** DocuWorks用の背景色 */
    static Color docuworksColor; 
    /** Word・RTF用の背景色 */
    static Color docColor; 
    /** Excel・CSV用の背景色 */
    static Color excelColor;
    /** PDF・一太郎用の背景色 */
    static Color pdfColor;      
    /** PowerPoint用の背景色 */
    static Color pptColor;
    /** Visio用の背景色 */
    static Color visioColor; 

    /**
     * インスタンスが破棄される際に（親とともに破棄される場合も）Dispose リスナーから呼ばれる。
     * 色リソースの解放を安全に行う。
     */
    private void disposeColors() {
        // Each colour is checked first so that one already disposed, such as a static badge colour
        // released by another instance, is skipped.
        if (!highlightColor.isDisposed()) {
            highlightColor.dispose();
        }

        if (!accentColor.isDisposed()) {
            accentColor.dispose();
        }

        if (!pdfColor.isDisposed()) {
            pdfColor.dispose();
        }

        if (!docColor.isDisposed()) {
            docColor.dispose();
        }

        if (!excelColor.isDisposed()) {
            excelColor.dispose();
        }

        if (!htmlColor.isDisposed()) {
            htmlColor.dispose();
        }

        if (!visioColor.isDisposed()) {
            visioColor.dispose();
        }

        if (!pptColor.isDisposed()) {
            pptColor.dispose();
        }

        if (!docuworksColor.isDisposed()) {
            docuworksColor.dispose();
        }
    }

    /**
     * SWT の Table はサブクラス化を禁止しているため、そのチェックを無効化する。
     */
    protected final void checkSubclass() {
    }

    /**
     * コンストラクタ。
     * テーブルのカラム生成・色の初期化を行う。
     *
     * @param parent 親ウィンドウ
     * @param style  スタイル
     */
    public FileListTable(Composite parent, int style) {
        super(parent, style);

        // カラムを作成
        createColumns();

        // ハイライト色を作成
        highlightColor = new Color(Display.getDefault(), 223, 243, 253);

        // テーブルの色を作成
        accentColor = new Color(Display.getDefault(), 0, 146, 220);

        // アイコンの背景色を作成
        pdfColor = new Color(null, 234, 75, 81);
        // These go into static fields that PaintItemListener reads through the table, so the most
        // recently built table decides the badge colours.
        docColor = new Color(null, 33, 95, 172);
        excelColor = new Color(null, 40, 158, 72);
        htmlColor = new Color(null, 18, 172, 243);
        visioColor = new Color(null, 41, 82, 188);
        pptColor = new Color(null, 239, 88, 35);
        docuworksColor = new Color(null, 52, 188, 186);
        // Registered after every colour field has been assigned, so disposeColors never meets a
        // null field.
        addListener(SWT.Dispose, event -> disposeColors());
    }

    /**
     * コントローラとメッセージトランスレータをインスタンスフィールドに設定する。
     *
     * @param controller   MainUIの検索画面の制御を担当するコントローラ
     * @param messages     多言語対応用のメッセージトランスレータ
     */
    public final void setControllers(MainUI controller, Translator messages) {
        // Call this before the table gets double-clicks, Ctrl+A or paint events, because those
        // listeners read controller and messages from these fields.
        this.controller = controller;
        this.messages = messages;
    }

    /**
     * テーブルのカラム作成
     */
    private void createColumns() {
        setToolTipText("");
        setLinesVisible(true);
        // Three columns match the three cells addRow fills; column 0 holds the icon and cannot be
        // resized, and no column can be reordered.
        for (int i = 0; i < 3; i++) {
            TableColumn column = new TableColumn(this, SWT.NONE);
            if (i == 0) {
                column.setResizable(false);
            }
            column.setMoveable(false);
        }
    }

    /**
     * 1行分のデータを追加する。
     * カラム0と2にはパス、カラム1には概要を設定する。
     *
     * @param row 表示する1行分のデータ
     */
    public final void addRow(ResultRow row) {
        TableItem ti = new TableItem(this, SWT.NONE);

        // Column 0 feeds the icon and selectedPath, column 2 repeats the path for the date and
        // size cell, and column 1 carries the summary.
        ti.setText(0, row.path);

        ti.setText(1, row.info);
        ti.setText(2, row.path);
    }

    /**
     * テーブルのリスナーを設定し、各カラムの幅を内容に合わせて調整する。
     */
    public final void setupListeners() {
        addKeyListener(new SelectAllRowsKeyListener(this));

        addMouseListener(new DoubleClickListener(this));
        addListener(SWT.MeasureItem, new MeasureItemListener(this));
        addListener(SWT.EraseItem, new EraseItemListener(this));
        addListener(SWT.PaintItem, new PaintItemListener(this));

        // Columns are packed once here after the listeners are attached; addRow does not pack them
        // again.
        for (int i = 0; i < 3; i++) {
            getColumn(i).pack();
        }
    }
}
