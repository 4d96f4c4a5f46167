/*
 * Builds and runs a modal SWT dialog for index options and general options. Every widget is filled
 * from the XmlConfig and RuleTable passed to the constructor, and the dialog then blocks in its
 * own event loop until the shell is disposed. showDialog places both pages' controls directly on
 * the shell and tags each with setData("tab", ...) as "TabIndexData" or "otheroption". A TabFolder
 * sits beside them, and its two items own no controls; applyTabVisibility and showOtherOptionTab
 * switch pages by showing one tag and hiding the other. The settings version and tablet flags
 * choose the title, sizes, bounds and which controls start disabled. setMessages must run before
 * showDialog, because every caption is looked up through messages.
 */
package ui;

import java.util.Calendar;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;

import app.config.RuleTable;
import app.config.XmlConfig;

/**
 * 
 * <p>
 * File: IndexOptionDialog.java
 * 
 * <p>
 * IndexOptionDialog - インデックスオプション設定画面
 */

public final class IndexOptionDialog extends Dialog {

	/**
	 * 設定ファイルクラス
	 */
	XmlConfig settings;

	/**
	 * ダイアログのシェル
	 */
	Shell shell;

	/**
	 * テーブル保持クラス
	 */
	RuleTable folderList;

	/**
	 * 戻り値
	 */
	String result;

	/**
	 * 保存先ディレクトリテキスト
	 */
	Text indexPathText;

	/**
	 * 除外拡張子テキスト
	 */
	Text excludedExtensionsText;

	/**
	 * 除外拡張子
	 */
	String excludedExtensions;

	/**
	 * フォルダコンボ
	 */
	CCombo folderCombo;

	/**
	 * 指定フォルダテキスト
	 */
	Text includeFileText;

	/**
	 * 動的インデックス設定
	 */
	Button dynamicIndexButton;

	/**
	 * 非動的インデックス設定
	 */
	Button notDynamicIndexButton;

	/**
	 * インフラグメントワーズ
	 */
	Button fixKeywordButton;

	/**
	 * 作成設定ラジオボタン
	 */
	Button intervalButton;

	/**
	 * 維持作成時間ラジオボタン
	 */
	Button timeButton;

	/**
	 * 作成設定ラジオボタン
	 */
	Button manualButton;

	/**
	 * 一覧順序他
	 */
	Combo sortCombo;

	/**
	 * 簡略表示行数
	 */
	Spinner contextLinesSpinner;

	/**
	 * タブフォルダ
	 */
	TabFolder tabFolder;

	/**
	 * 背景色
	 */
	private Color background;

	/**
	 * 時間モード
	 */
	DateTime timeOfDay;

	/**
	 * 間隔モード
	 */
	Spinner intervalSpinner;

	/**
	 * ホットキーコンボ
	 */
	Combo hotkeyCombo;

	/**
	 * Ctrlボタン
	 */
	private Button ctrlButton;

	/**
	 * マウス振る
	 */
	Button mouseShakeButton;

	/**
	 * 完了時シャットダウン
	 */
	Button shutdownButton;

	/**
	 * ノーキー
	 */
	Button noKeyButton;

	/**
	 * キャンセル
	 */
	boolean cancelled = true;

	/**
	 * 言語設定
	 */
	Translator messages;

	/**
	 * コンストラクタ
	 * 
	 * @param parent
	 *            the parent
	 */
	private IndexOptionDialog(final Shell parent, final int style, final XmlConfig settings, final RuleTable folderList) {
		// The style argument is not forwarded; the superclass always receives SWT.NONE.
		super(parent, SWT.NONE);
		this.settings = settings;

		// System colors belong to the Display, so this one is shared by every widget that takes
		// this.background and needs no disposing here. Display.getCurrent returns null off the UI
		// thread, so construction must happen on that thread.
		this.background = Display.getCurrent().getSystemColor(SWT.COLOR_WHITE);
		this.folderList = folderList;

	}

	/**
	 * コンストラクタ
	 * @param parent
	 * @param settings
	 * @param folderList
	 */
	public IndexOptionDialog(final Shell parent, final XmlConfig settings, final RuleTable folderList) {
		// messages is still null after construction, so the caller has to call setMessages before
		// showDialog.
		this(parent, SWT.NONE, settings, folderList);
	}

	/**
	 * メッセージ情報を設定します。
	 * 
	 * @param messages
	 *            メッセージ情報
	 */
	public final void setMessages(final Translator messages) {
		// showDialog calls translate on this object for the title and for every caption, so
		// leaving it null makes showDialog fail on its first title lookup.
		this.messages = messages;
	}

	/**
	 * キャンセル状態を返却します。
	 * 
	 * @return キャンセル状態
	 */
	public final boolean isCancelled() {
		// The field starts as true, so this reports true unless something holding this dialog
		// changes the field before the caller asks.
		return this.cancelled;
	}

	/**
	 * インデックスオプション設定ダイアログを表示します。
	 * 
	 * @param guideFlag
	 *            ガイドフラグ
	 * @return 変更後のインデックス格納ディレクトリ
	 */
	public final String showDialog(final boolean guideFlag) {

		String title;
		String dlgTitle = null;

		// 親ウィンドウ取得
		final Shell parent = getParent();

		// 子ウィンドウ作成
		this.shell = new Shell(parent, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);

		// The title is composed from translated keys. Version "1" appends TitleAgent and "0"
		// appends TitleClient, while any other value, null included, gets only Title plus Version,
		// because the literal is the receiver of equals.
		if ("1".equals(this.settings.getVersion())) {
			title = messages.translate("Title") + messages.translate("Version") + messages.translate("TitleAgent");
		} else if ("0".equals(this.settings.getVersion())) {
			title = messages.translate("Title") + messages.translate("Version") + messages.translate("TitleClient");
		} else {
			title = messages.translate("Title") + messages.translate("Version");
		}
		// guideFlag appends the Guide key instead of Option; further down it also chooses the
		// default index path.
		if (guideFlag) {
			dlgTitle = title + messages.translate("Guide");

		} else {
			dlgTitle = title + messages.translate("Option");
		}
		// タブレットバージョンの場合
		if ("1".equals(this.settings.getTabletVer())) {
			// Tablet flag "1" picks the larger shell, and every setBounds below repeats the same
			// test, so a layout change has to be made in both branches of each pair.
			this.shell.setSize(567, 687);
		} else {
			this.shell.setSize(492, 523);
		}
		this.shell.setText(dlgTitle);
		// Temporary position only; it is replaced near the end by centring, which needs the final
		// size set here.
		this.shell.setLocation(-13, -427);

		// OKボタン作成
		Button okButton = new Button(this.shell, SWT.NONE);
		// OK and Cancel carry no "tab" data, so both page-switching methods always keep them
		// visible.
		okButton.addSelectionListener(new IndexStartListener(this));
		if ("1".equals(this.settings.getTabletVer())) {
			okButton.setBounds(369, 609, 86, 40);
		} else {
			okButton.setBounds(318, 459, 77, 26);
		}
		okButton.setText("OK");

		// Cancelボタン作成
		Button cancelButton = new Button(this.shell, SWT.NONE);
		cancelButton.addSelectionListener(new IndexOptionCancelListener(this));
		if ("1".equals(this.settings.getTabletVer())) {
			cancelButton.setBounds(461, 609, 90, 40);
		} else {
			cancelButton.setBounds(399, 459, 77, 26);
		}
		cancelButton.setText(messages.translate("Cancel"));

		// 以下タブ切り替え用初期化
		// タブ上の項目初期化--- ここから ------>
		final String excludedFileExt = this.settings.getExcludedFileType();

		// ファイル設定グループボックス作成
		Group fileOptionGroup = new Group(this.shell, SWT.NONE);
		fileOptionGroup.setBackground(this.background);
		fileOptionGroup.setText(messages.translate("FileOption"));
		if ("1".equals(this.settings.getTabletVer())) {
			fileOptionGroup.setBounds(25, 319, 513, 152);
		} else {
			fileOptionGroup.setBounds(25, 217, 434, 116);
		}

		// This tag is what the page-switching methods match on. A shell child without a tag stays
		// visible on both pages.
		fileOptionGroup.setData("tab", "TabIndexData");
		// Version "0" disables the group and also each of its children separately; the same test
		// repeats for every file-option and search-path control below.
		if ("0".equals(this.settings.getVersion())) {
			fileOptionGroup.setEnabled(false);
		}

		// 除外ファイルラベル作成
		Label excludedFileLabel = new Label(fileOptionGroup, SWT.WRAP);
		excludedFileLabel.setBackground(this.background);
		if ("1".equals(this.settings.getTabletVer())) {
			excludedFileLabel.setBounds(10, 28, 493, 66);
		} else {
			excludedFileLabel.setBounds(10, 20, 414, 54);
		}
		excludedFileLabel.setText(messages.translate("ExcludedFileExtenstion"));
		excludedFileLabel.setData("tab", "TabIndexData");
		if ("0".equals(this.settings.getVersion())) {
			excludedFileLabel.setEnabled(false);
		}

		// 除外ファイルテキスト作成
		this.excludedExtensionsText = new Text(fileOptionGroup, SWT.BORDER);
		if ("1".equals(this.settings.getTabletVer())) {
			this.excludedExtensionsText.setBounds(10, 102, 493, 40);

		} else {
			this.excludedExtensionsText.setBounds(10, 80, 414, 21);
		}
		this.excludedExtensionsText.setText(excludedFileExt);
		this.excludedExtensionsText.setData("tab", "TabIndexData");
		if ("0".equals(this.settings.getVersion())) {
			this.excludedExtensionsText.setEnabled(false);
		}

		// 保存先グループボックス作成
		Group locationGroup = new Group(this.shell, SWT.NONE);
		locationGroup.setBackground(this.background);
		locationGroup.setText(messages.translate("IndexDataLocation"));
		if ("1".equals(this.settings.getTabletVer())) {
			locationGroup.setBounds(25, 490, 513, 100);
		} else {
			locationGroup.setBounds(25, 342, 434, 77);
		}
		locationGroup.setData("tab", "TabIndexData");

		// インデックス保存先テキスト作成
		this.indexPathText = new Text(locationGroup, SWT.BORDER);
		this.indexPathText.setBackground(this.background);
		if ("1".equals(this.settings.getTabletVer())) {
			this.indexPathText.setBounds(10, 34, 380, 40);
		} else {
			this.indexPathText.setBounds(10, 37, 312, 21);
		}
		// The path field cannot be typed into. Its text comes from guideFlag: in guide mode it is
		// the MyDocuments shell folder joined with "IndexDataPro", otherwise the stored index
		// directory.
		this.indexPathText.setEditable(false);
		this.indexPathText.setData("tab", "TabIndexData");
		String docPath;
		if (guideFlag) {
			docPath = Utils.getShellFolder("MyDocuments");
			final String indexPath = Utils.joinPath(docPath, "IndexDataPro");
			this.indexPathText.setText(indexPath);
		} else {
			this.indexPathText.setText(this.settings.getIndexDir());
		}

		// フォルダ選択ボタン作成
		Button folderButton = new Button(locationGroup, SWT.NONE);
		if ("1".equals(this.settings.getTabletVer())) {
			folderButton.setBounds(400, 35, 94, 40);
		} else {
			folderButton.setBounds(328, 35, 84, 25);
		}
		folderButton.setData("tab", "TabIndexData");

		// folderButton is reassigned below to a second button in specGroup. This first button
		// stays alive because locationGroup owns it, with BrowseFolderListener attached.
		folderButton.addSelectionListener(new BrowseFolderListener(this));
		folderButton.setText(messages.translate("Folder"));

		// 検査パス設定グループボックス作成
		Group specGroup = new Group(this.shell, SWT.NONE);
		specGroup.setBackground(this.background);
		specGroup.setText(messages.translate("SearchPathDlg"));
		if ("1".equals(this.settings.getTabletVer())) {
			specGroup.setBounds(25, 46, 513, 260);
		} else {
			specGroup.setBounds(25, 42, 433, 169);
		}
		specGroup.setData("tab", "TabIndexData");
		// フォルダ選択ボタン作成
		folderButton = new Button(specGroup, SWT.NONE);
		folderButton.addSelectionListener(new FolderListRefreshListener(this));
		folderButton.setText(messages.translate("Folder"));
		folderButton.setEnabled(true);
		if ("1".equals(this.settings.getTabletVer())) {
			folderButton.setBounds(409, 80, 94, 40);
		} else {
			folderButton.setBounds(345, 55, 82, 25);
		}
		folderButton.setData("tab", "TabIndexData");
		if ("0".equals(this.settings.getVersion())) {
			folderButton.setEnabled(false);
		}

		// フォルダ一覧コンボボックス作成
		this.folderCombo = new CCombo(specGroup, SWT.BORDER);
		this.folderCombo.setBackground(this.background);
		this.folderCombo.setEditable(false);
		if ("1".equals(this.settings.getTabletVer())) {
			this.folderCombo.setBounds(10, 80, 393, 40);
		} else {
			this.folderCombo.setBounds(10, 55, 329, 21);
		}
		// The combo gets one entry per RuleTable row in table order, so combo index i matches row
		// i. The table's stored index then picks the starting selection, and SWT ignores an index
		// outside the item range.
		this.folderCombo.removeAll();

		for (int i = 0; i < this.folderList.size(); i++) {
			String folder = this.folderList.getName(i);
			this.folderCombo.add(folder);
		}

		this.folderCombo.select(this.folderList.getIndex());

		this.folderCombo.setData("tab", "TabIndexData");
		this.folderCombo.addSelectionListener(new FolderItemSelectListener(this));
		if ("0".equals(this.settings.getVersion())) {
			this.folderCombo.setEnabled(false);
		}

		// 指定フォルダラベル作成
		Label specFolderLabel = new Label(specGroup, SWT.NONE);
		specFolderLabel.setBackground(this.background);
		if ("1".equals(this.settings.getTabletVer())) {
			specFolderLabel.setBounds(10, 32, 493, 40);
		} else {
			specFolderLabel.setBounds(10, 27, 418, 25);
		}
		specFolderLabel.setText(messages.translate("SpecIncludeFolder"));
		specFolderLabel.setData("tab", "TabIndexData");
		if ("0".equals(this.settings.getVersion())) {
			specFolderLabel.setEnabled(false);
		}

		// 指定ファイルラベル作成
		Label specFileLabel = new Label(specGroup, SWT.WRAP);
		specFileLabel.setBackground(this.background);
		specFileLabel.setText(messages.translate("IncludeFile"));
		if ("1".equals(this.settings.getTabletVer())) {
			specFileLabel.setBounds(10, 132, 493, 70);
		} else {
			specFileLabel.setBounds(10, 86, 417, 48);
		}
		specFileLabel.setData("tab", "TabIndexData");
		if ("0".equals(this.settings.getVersion())) {
			specFileLabel.setEnabled(false);
		}

		// 指定ファイルテキスト作成
		this.includeFileText = new Text(specGroup, SWT.BORDER);
		if ("1".equals(this.settings.getTabletVer())) {
			this.includeFileText.setBounds(10, 210, 493, 40);
		} else {
			this.includeFileText.setBounds(10, 136, 414, 21);
		}
		// The stored include-file text is shown unchanged and is disabled for version "0" like the
		// rest of this group.
		this.includeFileText.setText(this.settings.getFileObject());
		this.includeFileText.setData("tab", "TabIndexData");
		if ("0".equals(this.settings.getVersion())) {
			this.includeFileText.setEnabled(false);
		}
		// タブ上の項目初期化 ここまで------>
		// 以下その他項目初期化--- ここから ------>
		// ////////////////////
		// ホットキーグループ
		// ////////////////////
		Group hotkeyGroup = new Group(this.shell, SWT.NONE);
		hotkeyGroup.setBackground(this.background);
		if ("1".equals(this.settings.getTabletVer())) {
			hotkeyGroup.setBounds(25, 40, 513, 80);
		} else {
			hotkeyGroup.setBounds(25, 40, 434, 60);
		}
		hotkeyGroup.setText(messages.translate("HotkeySetting"));
		hotkeyGroup.setData("tab", "otheroption");
		// Ctrlボタン
		ctrlButton = new Button(hotkeyGroup, SWT.RADIO);
		ctrlButton.setBackground(this.background);
		ctrlButton.setText("Ctrl + ");
		if ("1".equals(this.settings.getTabletVer())) {
			ctrlButton.setBounds(10, 25, 120, 40);
		} else {
			ctrlButton.setBounds(10, 25, 85, 16);
		}
		ctrlButton.setData("tab", "otheroption");
		// Utils.mode selects one of the three radio buttons: 1 selects Ctrl, 2 selects mouse shake
		// and 0 selects no key. Any other value leaves all three cleared, because SWT enforces
		// radio exclusivity only on user clicks.
		if (Utils.mode == 1) {
			ctrlButton.setSelection(true);
		} else {
			ctrlButton.setSelection(false);
		}

		// ホットキーコンボ作成
		this.hotkeyCombo = new Combo(hotkeyGroup, SWT.READ_ONLY);
		this.hotkeyCombo.setItems(Utils.hotkeyNames);
		if ("1".equals(this.settings.getTabletVer())) {
			this.hotkeyCombo.setBounds(140, 25, 77, 40);
		} else {
			this.hotkeyCombo.setBounds(122, 22, 77, 23);
		}
		// The stored hotkey is an index into Utils.hotkeyNames. A non-numeric value makes
		// Integer.parseInt throw, which aborts showDialog before the shell opens.
		this.hotkeyCombo.select(Integer.parseInt(this.settings.getMainScreenHotkey()));
		this.hotkeyCombo.setData("tab", "otheroption");

		// マウス振るボタン
		mouseShakeButton = new Button(hotkeyGroup, SWT.RADIO);
		if ("1".equals(this.settings.getTabletVer())) {
			mouseShakeButton.setBounds(230, 25, 140, 40);
		} else {
			mouseShakeButton.setBounds(230, 26, 97, 16);
		}
		mouseShakeButton.setBackground(this.background);
		mouseShakeButton.setText(messages.translate("MouseShake"));
		mouseShakeButton.setData("tab", "otheroption");
		if (Utils.mode == 2) {
			mouseShakeButton.setSelection(true);
		} else {
			mouseShakeButton.setSelection(false);
		}

		// ノーキーボタン
		noKeyButton = new Button(hotkeyGroup, SWT.RADIO);
		if ("1".equals(this.settings.getTabletVer())) {
			noKeyButton.setBounds(400, 25, 97, 40);
		} else {
			noKeyButton.setBounds(331, 26, 97, 16);
		}
		noKeyButton.setBackground(this.background);
		noKeyButton.setText(messages.translate("Nokey"));
		noKeyButton.setData("tab", "otheroption");
		if (Utils.mode == 0) {
			noKeyButton.setSelection(true);
		} else {
			noKeyButton.setSelection(false);
		}
		// ///////////////////////
		// 検索時一覧順序グループ
		// ///////////////////////
		Group resultListGroup = new Group(this.shell, SWT.NONE);
		resultListGroup.setBackground(this.background);
		if ("1".equals(this.settings.getTabletVer())) {
			resultListGroup.setBounds(25, 130, 513, 80);
		} else {
			resultListGroup.setBounds(25, 103, 433, 67);
		}
		resultListGroup.setText(messages.translate("ResultListOrder"));
		resultListGroup.setData("tab", "otheroption");
		// 一覧順序ラベル作成
		Label relevanceLabel = new Label(resultListGroup, SWT.NONE);
		relevanceLabel.setBackground(this.background);
		relevanceLabel.setText(messages.translate("ListOrderInit"));
		if ("1".equals(this.settings.getTabletVer())) {
			relevanceLabel.setBounds(10, 33, 130, 40);
		} else {
			relevanceLabel.setBounds(10, 33, 94, 20);
		}
		relevanceLabel.setData("tab", "otheroption");

		// 一覧順序コンボ作成
		this.sortCombo = new Combo(resultListGroup, SWT.READ_ONLY);

		// Item order fixes what the stored list order means: index 0 is time descending and index
		// 1 is time ascending.
		String comboItem[] = { "", "" };
		comboItem[0] = messages.translate("SortbyTimeDescending");
		comboItem[1] = messages.translate("SortbyTimeAscending");
		this.sortCombo.setItems(comboItem);
		if ("1".equals(this.settings.getTabletVer())) {
			this.sortCombo.setBounds(156, 33, 347, 40);
		} else {
			this.sortCombo.setBounds(122, 29, 200, 16);
		}
		// Values below the item count are used as they are, and larger ones fall back to 0. For
		// example, "1" selects ascending and "7" selects descending.
		int listOrderIndex = 0; // 0:日付(新しい順)
		if (Integer.parseInt(this.settings.getListOrder()) < comboItem.length) {
			listOrderIndex = Integer.parseInt(this.settings.getListOrder());
		}
		this.sortCombo.select(listOrderIndex);
		this.sortCombo.setData("tab", "otheroption");
		// /////////////////
		// 簡略表示グループ
		// /////////////////
		Group displayGroup = new Group(this.shell, SWT.NONE);
		displayGroup.setBackground(this.background);
		if ("1".equals(this.settings.getTabletVer())) {
			displayGroup.setBounds(25, 230, 513, 80);
		} else {
			displayGroup.setBounds(25, 175, 434, 58);
		}
		displayGroup.setText(messages.translate("AbstractOption"));
		displayGroup.setData("tab", "otheroption");
		// 表示行数ラベル作成
		final Label resultLines = new Label(displayGroup, SWT.NONE);
		resultLines.setBackground(this.background);
		if ("1".equals(this.settings.getTabletVer())) {
			resultLines.setBounds(10, 25, 421, 40);
		} else {
			resultLines.setBounds(10, 25, 314, 21);
		}
		resultLines.setData("tab", "otheroption");

		// 表示行数スピナー
		this.contextLinesSpinner = new Spinner(displayGroup, SWT.BORDER);
		// The range is set before the caption is built because the caption reads min and max back.
		// With 1 and 50 it ends in ": (1-50)", so changing the limits updates the text.
		contextLinesSpinner.setMaximum(50);
		contextLinesSpinner.setMinimum(1);
		contextLinesSpinner.setData("tab", "otheroption");

		StringBuffer minMaxString = new StringBuffer();
		minMaxString.append(": (");
		minMaxString.append(String.valueOf(this.contextLinesSpinner.getMinimum()));
		minMaxString.append("-");
		minMaxString.append(String.valueOf(this.contextLinesSpinner.getMaximum()));
		minMaxString.append(")");
		resultLines.setText(messages.translate("DisplayContextLines") + minMaxString.toString());
		if ("1".equals(this.settings.getTabletVer())) {
			this.contextLinesSpinner.setBounds(450, 23, 40, 40);
		} else {
			this.contextLinesSpinner.setBounds(334, 23, 40, 22);
		}
		// ////////////////////////////////
		// 動的インデックスグループ
		// ////////////////////////////////
		Group historyGroup = new Group(this.shell, SWT.NONE);
		historyGroup.setBackground(this.background);
		historyGroup.setData("tab", "otheroption");
		// Version "0" gets a shorter group with no tablet variant, because its stop option is
		// placed outside the group as a check box.
		if ("0".equals(this.settings.getVersion())) {
			historyGroup.setBounds(25, 240, 434, 150);
		} else {
			if ("1".equals(this.settings.getTabletVer())) {
				historyGroup.setBounds(25, 320, 513, 225);
			} else {
				historyGroup.setBounds(25, 240, 434, 180);
			}
		}
		if ("0".equals(this.settings.getVersion())) {
			historyGroup.setEnabled(false);
		}

		// 動的インデックス設定
		this.dynamicIndexButton = new Button(historyGroup, SWT.RADIO);
		if ("1".equals(this.settings.getTabletVer())) {
			this.dynamicIndexButton.setBounds(2, 14, 493, 36);
		} else {
			this.dynamicIndexButton.setBounds(10, 14, 414, 26);
		}
		this.dynamicIndexButton.setText(messages.translate("OptionIsDynamicIndex"));
		this.dynamicIndexButton.setData("tab", "otheroption");
		this.dynamicIndexButton.setBackground(this.background);
		// クライアント版の場合は 非動的インデックスを有効とする
		if ("0".equals(this.settings.getVersion())) {
			// For version "0", dynamic indexing is selected when the tray program is "0"; for
			// other versions it is selected when the tray program is "1". For example, version "0"
			// with tray "0" selects this button and, further down, the stop check box too.
			this.dynamicIndexButton.setSelection(("0".equals(this.settings.getTrayProgram())) ? true : false);
		} else {
			this.dynamicIndexButton.setSelection(("1".equals(this.settings.getTrayProgram())) ? true : false);
		}
		if ("0".equals(this.settings.getVersion())) {
			this.dynamicIndexButton.setEnabled(false);
		}
		// 動的インデックス設定 動的インデックス停止
		if ("0".equals(this.settings.getVersion())) {
			// For version "0" the stop option is a check box directly on the shell at fixed
			// bounds. Otherwise it is a radio button in historyGroup, so SWT makes it mutually
			// exclusive with dynamicIndexButton on user clicks.
			this.notDynamicIndexButton = new Button(this.shell, SWT.CHECK);
			this.notDynamicIndexButton.setBounds(35, 390, 414, 26);
			this.notDynamicIndexButton.setText(messages.translate("OptionNotDynamicIndex1"));

		} else {
			this.notDynamicIndexButton = new Button(historyGroup, SWT.RADIO);
			if ("1".equals(this.settings.getTabletVer())) {
				this.notDynamicIndexButton.setBounds(2, 185, 493, 36);
			} else {
				this.notDynamicIndexButton.setBounds(10, 150, 414, 26);
			}
			this.notDynamicIndexButton.setText(messages.translate("OptionNotDynamicIndex"));
		}
		// The button is tagged either way. As a direct shell child it is shown and hidden
		// directly, and inside historyGroup it follows the group.
		this.notDynamicIndexButton.setData("tab", "otheroption");
		this.notDynamicIndexButton.setBackground(this.background);

		// The composite gathers the scheduling controls. Its three radio buttons form a radio
		// group separate from the two in historyGroup, and version "0" can disable all of its
		// children in one loop at the end.
		Composite timeComposite = new Composite(historyGroup, SWT.NONE);
		timeComposite.setBackground(this.background);
		timeComposite.setData("tab", "otheroption");
		if ("1".equals(this.settings.getTabletVer())) {
			timeComposite.setBounds(2, 51, 510, 128);
		} else {
			timeComposite.setBounds(2, 45, 430, 99);
		}

		// 間隔ボタン
		this.intervalButton = new Button(timeComposite, SWT.RADIO);
		if ("1".equals(this.settings.getTabletVer())) {
			this.intervalButton.setBounds(2, 2, 437, 40);
		} else {
			this.intervalButton.setBounds(30, 5, 284, 26);
		}
		this.intervalButton.setText(messages.translate("IndexInterval"));
		this.intervalButton.setData("tab", "otheroption");
		this.intervalButton.setBackground(this.background);

		// 時間ボタン
		this.timeButton = new Button(timeComposite, SWT.RADIO);
		if ("1".equals(this.settings.getTabletVer())) {
			this.timeButton.setBounds(2, 44, 167, 40);
		} else {
			this.timeButton.setBounds(30, 35, 140, 26);
		}
		this.timeButton.setText(messages.translate("IndexTime"));
		this.timeButton.setData("tab", "otheroption");
		this.timeButton.setBackground(this.background);

		// 完了時シャットダウン チェックボックス
		shutdownButton = new Button(timeComposite, SWT.CHECK);
		if ("1".equals(this.settings.getTabletVer())) {
			this.shutdownButton.setBounds(330, 44, 178, 40);
		} else {
			this.shutdownButton.setBounds(280, 37, 141, 24);
		}
		this.shutdownButton.setText(messages.translate("shutdownOnComplete"));
		this.shutdownButton.setData("tab", "otheroption");
		this.shutdownButton.setBackground(this.background);
		// The starting check state comes from isAutoShutdown, and the box carries
		// TimeModeListener, the same listener class name used for time mode.
		shutdownButton.setSelection(settings.isAutoShutdown());
		// 完了時シャットダウン チェックボックス イベントリスナ
		shutdownButton.addSelectionListener(new TimeModeListener(this));

		// 時間モード
		this.timeOfDay = new DateTime(timeComposite, SWT.BORDER | SWT.TIME);
		if ("1".equals(this.settings.getTabletVer())) {
			this.timeOfDay.setBounds(175, 44, 149, 40);
		} else {
			this.timeOfDay.setBounds(175, 37, 102, 24);
		}
		this.timeOfDay.setData("tab", "otheroption");

		// 手動で作成
		this.manualButton = new Button(timeComposite, SWT.RADIO);
		if ("1".equals(this.settings.getTabletVer())) {
			this.manualButton.setBounds(2, 85, 496, 40);
		} else {
			this.manualButton.setBounds(30, 65, 284, 26);
		}
		this.manualButton.setText(messages.translate("IndexManual"));
		this.manualButton.setData("tab", "otheroption");
		this.manualButton.setBackground(this.background);

		// Only the time of day of the stored millisecond value is used, in the default time zone.
		// A value falling at 14:30:00 local time shows 14:30:00, and the date part is dropped.
		Calendar rightNow = Calendar.getInstance();
		rightNow.setTimeInMillis(this.settings.getIndexCreateTime());
		int hour = rightNow.get(Calendar.HOUR_OF_DAY);
		int minute = rightNow.get(Calendar.MINUTE);
		int second = rightNow.get(Calendar.SECOND);
		this.timeOfDay.setTime(hour, minute, second);
		// 時刻指定 イベントリスナ
		this.timeOfDay.addSelectionListener(new IndexTimeModeListener(this));
		// タイムスパン
		this.intervalSpinner = new Spinner(timeComposite, SWT.BORDER);
		// The spinner steps by 5 within 5 to 36000, and the stored interval is applied only after
		// the range is set.
		this.intervalSpinner.setIncrement(5);
		this.intervalSpinner.setMaximum(36000);
		this.intervalSpinner.setMinimum(5);
		if ("1".equals(this.settings.getTabletVer())) {
			this.intervalSpinner.setBounds(458, 2, 40, 40);
		} else {
			this.intervalSpinner.setBounds(334, 7, 40, 24);
		}
		this.intervalSpinner.setData("tab", "otheroption");
		this.intervalSpinner.setSelection(this.settings.getIndexCreateInterval());
		// 間隔スピナー イベントリスナ
		this.intervalSpinner.addSelectionListener(new IntervalModeListener(this));

		// 動的インデックス設定ボタン イベントリスナ
		this.dynamicIndexButton.addSelectionListener(new ControlEnablerListener(this));

		if ("0".equals(this.settings.getVersion())) {
			this.dynamicIndexButton.setEnabled(false);
		}
		// This ignores the version: the stop option is selected whenever the tray program is "0".
		this.notDynamicIndexButton.setSelection(("0".equals(this.settings.getTrayProgram())) ? true : false);

		// All six scheduling controls start enabled only when dynamic indexing is selected. For
		// version "0" the loop before shell.open disables them again regardless.
		this.intervalButton.setEnabled(this.dynamicIndexButton.getSelection());
		this.timeButton.setEnabled(this.dynamicIndexButton.getSelection());
		this.manualButton.setEnabled(this.dynamicIndexButton.getSelection());
		this.timeOfDay.setEnabled(this.dynamicIndexButton.getSelection());
		this.shutdownButton.setEnabled(this.dynamicIndexButton.getSelection());
		this.intervalSpinner.setEnabled(this.dynamicIndexButton.getSelection());
		// インフラグメントワーズチェック
		this.fixKeywordButton = new Button(this.shell, SWT.CHECK);
		if ("1".equals(this.settings.getTabletVer())) {
			this.fixKeywordButton.setBounds(25, 550, 513, 40);
		} else {
			this.fixKeywordButton.setBounds(25, 425, 436, 24);
		}

		this.fixKeywordButton.setText(messages.translate("FixKeyword"));
		// The box is checked only when the stored fixed-keyword value is "1"; any other value,
		// null included, leaves it clear.
		this.fixKeywordButton.setSelection("1".equals(this.settings.getFixedKeyword()) ? true : false);

		this.fixKeywordButton.setData("tab", "otheroption");
		this.fixKeywordButton.setBackground(this.background);

		if ("0".equals(this.settings.getVersion())) {
			this.fixKeywordButton.setEnabled(false);
		}

		// The folder is created after all page controls. Its items get no setControl, so pages
		// change only through the tag-based visibility methods; the folder's selection listener is
		// built with this dialog.
		this.tabFolder = new TabFolder(shell, SWT.NONE);

		if ("1".equals(this.settings.getTabletVer())) {
			this.tabFolder.setBounds(10, 10, 541, 589);
		} else {
			this.tabFolder.setBounds(10, 10, 466, 443);
		}
		tabFolder.addSelectionListener(new TabSelectionListener(this));

		// タブ項目1
		TabItem tabIndexData = new TabItem(this.tabFolder, SWT.NONE);
		tabIndexData.setText(messages.translate("TabIndexData"));
		// タブ項目2
		TabItem tabOtherOption = new TabItem(this.tabFolder, SWT.NONE);
		tabOtherOption.setText(messages.translate("TabOtherOption"));
		// Page 0 matches what applyTabVisibility shows next, which is the TabIndexData controls.
		tabFolder.setSelection(0); // 初期表示項目 タブ番号1

		applyTabVisibility();
		// 簡略表示行数初期化
		int val = this.settings.getAbstractDisplayLines();
		if (val <= 0) {
			val = 5;
			this.settings.setAbstractDisplayLines(5);
		}
		this.contextLinesSpinner.setSelection(val);

		// 初期のインデックス保存先を戻り値とする
		this.result = this.indexPathText.getText();
		// ================================
		// 常駐設定の読み込み
		// ================================
		if (settings.getResidentMode() == UpdateMode.MANUAL.ordinal()) {
			manualButton.setSelection(true);
			intervalButton.setSelection(false);
			timeButton.setSelection(false);
		} else {
			if (settings.getResidentMode() == UpdateMode.SPECIFIED_INTERVAL.ordinal()) {
				manualButton.setSelection(false);
				intervalButton.setSelection(true);
				timeButton.setSelection(false);
			} else {
				manualButton.setSelection(false);
				intervalButton.setSelection(false);
				timeButton.setSelection(true);
			}
		}
		// ================================
		// ダイアログをプライマリモニタの中央に配置する。
		// ================================
		Monitor primary = Display.getDefault().getPrimaryMonitor();
		Rectangle bounds = primary.getBounds();
		Rectangle rect = this.shell.getBounds();

		// Centring uses the primary monitor, not the parent's. For example, bounds 0,0,1920x1080
		// and a 492x523 shell give x = 714 and y = 278, since integer division drops the half
		// pixel.
		int x = bounds.x + (bounds.width - rect.width) / 2;
		int y = bounds.y + (bounds.height - rect.height) / 2;

		this.shell.setLocation(x, y);
		// クライアント版ではインデックス作成方法の項目を使用不可にする
		if ("0".equals(this.settings.getVersion())) {
			// Only the composite's direct children are disabled here. This overrides the enabling
			// done earlier, for all six scheduling controls when the version is "0".
			for (Control control : timeComposite.getChildren()) {
				control.setEnabled(false);
			}
		}
		// ダイアログ表示
		this.shell.open();

		// 画面出力
		Display display = parent.getDisplay();
		// A nested event loop runs here, and showDialog returns only after the shell is disposed.
		// Something the dialog's listeners trigger therefore has to dispose it, and result is read
		// at that point.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}

		// 値を返す
		return this.result;
	}

	/**
	 * TabIndexData タブページのコントロールを表示し、otheroption のコントロールを非表示にする。
	 * それ以外のコントロール（OK/Cancelボタンなど）は常に可視を維持する。
	 */
	final void applyTabVisibility() {
		// Only the shell's direct children are examined, plus one level inside any tagged Group.
		// Untagged children such as OK, Cancel and the TabFolder stay visible, and a tagged
		// non-Group child changes only itself.
		for (Control child : shell.getChildren()) {
			Object tabData = child.getData("tab");
			if ("TabIndexData".equals(tabData)) {
				child.setVisible(true);
				if (child instanceof Group) {
					setChildrenVisible((Composite) child, true);
				}
			} else if ("otheroption".equals(tabData)) {
				child.setVisible(false);
				if (child instanceof Group) {
					setChildrenVisible((Composite) child, false);
				}
			} else {
				// その他のコントロールは常に表示
				child.setVisible(true);
			}
		}
	}

	/**
	 * otheroption タブページのコントロールを表示し、TabIndexData のコントロールを非表示にする。
	 * それ以外のコントロールは常に可視を維持する。
	 */
	final void showOtherOptionTab() {
		// This mirrors applyTabVisibility with the two tags swapped, so each tagged control
		// belongs to exactly one page.
		for (Control child : shell.getChildren()) {
			Object tabData = child.getData("tab");
			if ("TabIndexData".equals(tabData)) {
				child.setVisible(false);
				if (child instanceof Group) {
					setChildrenVisible((Composite) child, false);
				}
			} else if ("otheroption".equals(tabData)) {
				child.setVisible(true);
				if (child instanceof Group) {
					setChildrenVisible((Composite) child, true);
				}
			} else {
				// その他のコントロールは常に表示
				child.setVisible(true);
			}
		}
	}

	/**
	 * 指定パスがフォルダ一覧のいずれかのパスで始まるかを判定する。
	 * 
	 * @param path
	 *            判定するパス
	 * @param folderList
	 *            フォルダ一覧
	 * @return いずれかのパスで始まる場合 true
	 */
	final boolean isUnderSearchFolder(final String path, final RuleTable folderList) {
		// Each RuleTable row's include pattern is split on ";" and every non-empty piece is tested
		// as a plain string prefix. For example, "D:\work\a.txt" against "C:\docs;;D:\work"
		// matches on the third piece. split keeps empty pieces between separators, and an empty
		// piece would match every path, hence the isEmpty test. An empty table returns false.
		boolean found = false;
		int count = folderList.size();
		for (int i = 0; i < count; i++) {
			for (String folder : folderList.getIncludePattern(i).split(";")) {
				if (!folder.isEmpty() && path.startsWith(folder)) {
					found = true;
				}
			}
		}
		// The loops keep running after a match, which leaves found unchanged, so the result is the
		// same as returning at the first hit.
		return found;
	}

	/**
	 * Composite 直下のすべての子コントロールの可視状態を切り替える。
	 */
	private static void setChildrenVisible(Composite parent, boolean visible) {
		// Only one level is reached. Grandchildren, such as the controls inside timeComposite,
		// keep their own visible flag but appear or disappear with their parent.
		for (Control child : parent.getChildren()) {
			child.setVisible(visible);
		}
	}
}
