/*
 * Draws each cell of the file table during SWT's PaintItem phase. Column 0 draws the file-type
 * icon with an extension label under a translucent coloured bar and stores the row's path in the
 * table's selectedPath; columns 1 and 2 read that field, so they rely on column 0 of the same row
 * being painted first. Column 1 draws file name, summary and full path, and column 2 the
 * modification date and size.
 */
package ui;

import java.io.File;
import java.io.InputStream;

import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TableItem;

/**
 * FileListTableの行を描画するリスナー。
 * カラム種別に応じてファイルアイコン（種類別の色付きバッジ付き）、
 * ファイル名・概要テキスト、日時・サイズ情報をそれぞれ描画する。
 */
final class PaintItemListener implements Listener {

	/** リスナーが所属するファイル一覧テーブル */
	private FileListTable table;

	/**
	 * コンストラクタ。
	 *
	 * @param table リスナーが所属するファイル一覧テーブル
	 */
	PaintItemListener(FileListTable table) {
		this.table = table;
	}

	/**
	 * アイテムの描画イベントを処理する。
	 * 描画対象のカラム（0〜2）に応じて適切な描画処理を分岐実行する。
	 *
	 * @param event 描画イベント
	 */
	public final void handleEvent(Event event) {
		TableItem item = (TableItem) event.item;
		if (event.index == 0) {
			/* ---- カラム0の処理: ファイルタイプアイコンの描画 ---- */

			// ファイルパスから拡張子を取得し、アイコン画像のキーを決定
			this.table.selectedPath = item.getText(event.index);
			File file = new File(table.selectedPath);
			String extension = "";
			// A directory gets the key "dir" and a name with no extension gets "nul", so
			// getIconName receives a non-empty key.
			if (file.isDirectory()) {
				extension = "dir";
			} else {
				extension = Utils.getExtension(table.selectedPath);
				if(extension.isEmpty()) {
					extension = "nul";
				}
			}

			// 拡張子からアイコン画像ファイル名を取得
			String icon = Utils.getIconName(extension);

			// アイコン画像を読み込み、種別ごとのバッジ色を決定して描画
			Image img = null;
			Display d = Display.getDefault();
			// The icon is loaded as a class-path resource beside the table class for every painted
			// cell; a missing resource raises an exception that the outer catch logs before
			// skipping the rest of the cell.
			try (InputStream in = table.getClass().getResource(icon).openStream()) {
				img = new Image(d, in);

				// アイコン本体を描画（縦方向に6px下げて配置）
				event.gc.drawImage(img, event.x + 1, event.y + 6);

				// フォルダアイコンはバッジを付けずに終了
				if (icon.equals("newFolder.png")) {
					// The folder icon gets no badge; its image is disposed here because the return
					// skips the dispose further down.
					img.dispose();
					return;
				}

				// ファイル種別に応じた背景色を設定（Excel/CSV: 緑, Word/RTF: 青, PDF: 赤 等）
				if (icon.equals("newPDF.png")) {
					event.gc.setBackground(table.pdfColor);
					event.gc.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_BLACK));
				} else if (icon.equals("newDoc.png") || icon.equals("newRTF.png")) {
					// Word・RTF系ファイル用バッジ色
					event.gc.setBackground(table.docColor);
					event.gc.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_BLACK));
				} else if (icon.equals("newExcel.png") || icon.equals("newcsv.png")) {
					// Excel・CSV系ファイル用バッジ色
					event.gc.setBackground(table.excelColor);
					event.gc.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_BLACK));
				} else if (icon.equals("newHtml.png") || icon.equals("xps.png")) {
					// HTML・XPS系ファイル用バッジ色
					event.gc.setBackground(table.htmlColor);
					event.gc.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_BLACK));
				} else if (icon.equals("newVisio.png")) {
					// Visio系ファイル用バッジ色
					event.gc.setBackground(table.visioColor);
					event.gc.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_BLACK));
				} else if (icon.equals("newPpt.png")) {
					// PowerPoint系ファイル用バッジ色
					event.gc.setBackground(table.pptColor);
					event.gc.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_BLACK));
				} else if (icon.equals("docuworks.png")) {
					// DocuWorks系ファイル用バッジ色
					event.gc.setBackground(table.docuworksColor);
					event.gc.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_BLACK));
				} else if (icon.equals("ichitaro.png")) {
					// 一太郎系ファイル用バッジ色（PDF赤色を共用）
					event.gc.setBackground(table.pdfColor);
					event.gc.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_BLACK));
				} else {
					// 上記以外のファイルタイプ用バッジ色
					event.gc.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_DARK_GRAY));
					event.gc.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_BLACK));
				}

				// The label is drawn first and the bar filled after it at alpha 100 of 255, 20
				// pixels high, so the colour tints over the text; after an SWTException the bar is
				// filled and the label drawn again on top.
				try {
					// ファイル種別ラベルを描画し、アルファ値100で種別色の矩形を重ねる
					event.gc.drawText(extension.toUpperCase(), event.x + 1, event.y + 1, true);

					event.gc.setAlpha(100);
					event.gc.fillRectangle(event.x + 1, event.y + 1, event.width, 20);
				} catch (SWTException e) {
					// SWT例外が発生した場合、エラーログを出力し、
					// 矩形を描画してからテキストを再描画する
					Utils.logError(e.getMessage());
					event.gc.fillRectangle(event.x + 1, event.y + 1, event.width, 20);
					event.gc.drawText(extension.toUpperCase(), event.x + 1, event.y + 1, true);
				}

				// 用済みのImageインスタンスを解放
				img.dispose();
			} catch (Exception e) {
				// アイコン画像の読み込み・描画に失敗した場合はエラーログを出力し、
				// この項目の描画を終える
				Utils.logError(e.getMessage());
				// img is still null when reading or decoding failed before the Image existed.
				if (img != null) {
					img.dispose();
				}
				return;
			}

		} else if (event.index == 1) {
			/* ---- カラム1の処理: ファイル名とコンテンツ概要（一部）の描画 ---- */

			String text = null;
			text = item.getText(event.index);

			// ファイル名を大きめのフォント（サイズ+1）で描画
			FontData[] fData = event.gc.getFont().getFontData();

			// 元のフォント高さを保持し、+1 する
			float fontSize = fData[0].height;
			// Only the first FontData entry is enlarged by one, e.g. 9 becomes 10, for the file
			// name; fontSize keeps the old height to rebuild the normal font afterwards.
			fData[0].height += 1;

			// The name comes from selectedPath, set while painting column 0 of this row, since
			// this cell's own text is the summary.
			String fileName = Utils.getFileName(table.selectedPath);
			Font newFont = new Font(Display.getDefault(), fData);

			event.gc.setFont(newFont);
			event.gc.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_DARK_BLUE));
			event.gc.drawText(fileName, event.x + 1, event.y + 1, true);
			newFont.dispose();

			// 概要テキストは黒色で描画
			event.gc.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_BLACK));

			// 大きくしたフォントのサイズを戻す
			fData[0].height = fontSize;
			Font oldFont = new Font(Display.getDefault(), fData);

			event.gc.setFont(oldFont);

			// フルパスの描画位置（概要が空のときはファイル名の次の行）
			int x = event.x + 1;
			// Default position of the full path when the summary is empty: one normal-font line
			// below the name.
			int y = event.y + 2 + event.gc.getFontMetrics().getHeight();

			// 概要が空でない場合のテキストでの描画処理
			if (!text.isEmpty()) {
				// A leading "PageInfoExtracted" marker is removed before display.
				if (text.startsWith("PageInfoExtracted")) {
					text = text.substring("PageInfoExtracted".length());
				}
				// Summaries over 80 characters are split at 80 into two lines, e.g. 100 characters
				// give 80 and 20; all remaining text goes on the second line in one piece.
				if (text.length() > 80) {
					event.gc.drawText(text.substring(0, 80),
							event.x + 1,
							event.y + 2 + event.gc.getFontMetrics().getHeight(),
							true);

					event.gc.drawText(text.substring(80, text.length()),
							event.x + 1,
							event.y + 1 + 2 * event.gc.getFontMetrics().getHeight(),
							true);

					// 2行分使ったため、フルパス表示開始位置を3行目（2行目の下）に進める
					y = event.y + 3 * event.gc.getFontMetrics().getHeight();
				} else {
					event.gc.drawText(text, event.x + 1, event.y + 2 + event.gc.getFontMetrics().getHeight(),
							true);
					// 1行分使ったため、フルパス表示開始位置を2行目（1行目の下）に設定
					y = event.y + 2 * event.gc.getFontMetrics().getHeight();
				}
			}

			// フルパス文字列を濃い青色で描画
			event.gc.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_DARK_BLUE));
			// The full path is drawn at y, which the branches above moved below however many
			// summary lines were drawn.
			event.gc.drawText(table.selectedPath, x, y, true);
			oldFont.dispose();

		} else if (event.index == 2) {
			/* ---- カラム2の処理: ファイル更新日時・サイズ情報の描画 ---- */

			File file = null;
			try {
				// Date and size are read from the file at selectedPath each time the cell is
				// painted; any exception is logged and the cell is left as drawn so far.
				file = new File(table.selectedPath);

				// 現在のフォントで日時・サイズを2行で描画
				FontData[] fData = event.gc.getFont().getFontData();
				// A copy of the current font is set so both lines use the same size.
				Font newFont = new Font(Display.getDefault(), fData);
				event.gc.setFont(newFont);
				event.gc.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_BLACK));

				// 1行目：ローカライズ済みの「更新日時」ラベルと日付を描画
				event.gc.drawText(this.table.messages.translate("UpdatedDate")
						+ Utils.formatDate(file), event.x + 1, event.y + 1,
						true);

				// 2行目：ローカライズ済みの「サイズ」ラベルと容量を1行分下に描画
				event.gc.drawText(this.table.messages.translate("Size")
						+ Utils.formatSize(file), event.x + 1,
						event.y + 1 + event.gc.getFontMetrics().getHeight(),
						true);

				// 用済みのFontインスタンスを解放
				newFont.dispose();
			} catch (Exception e) {
				// ファイル情報の取得・描画に失敗した場合はエラーログを出力する
				Utils.logError(e.getMessage());
				return;
			}
		}

	}
}
