package LanneLor;

import app.config.XmlConfig;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

import org.apache.commons.io.FileUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import ui.LanguageDialog;
import ui.Region;
import ui.Translator;
import ui.Utils;

/**
 * Memory dialog before a search: skip the interrupted file, with a ten-second countdown, or set
 * JVM memory by hand; either way _search.exe is then started.
 */
public class LanneLorApp implements Translator {

	static Shell shell;
	private static int WIDTH = 1024;
	private static int HEIGHT = 768;
	/** 配置 */
	static XmlConfig config;
	/** 用于多语言配置 */
	private static Properties messages = null;
	/** 确认按钮 */
	private static Button okButton;
	/** 标签 */
	static Label infoLabel;
	/** 注销用的多语言资源文件流 */
	static FileInputStream inputStream;
	/** 跳过文件单选按钮 */
	private static Button skipFileRadio = null;
	/** 单选按钮 */
	static Button manualRadio;
	/** 当前内存文本框 */
	private static Text currentMemText;
	/** 内存文本框 */
	static Text increaseMemText;
	/** 当前内存标签 */
	private static Label currentMemLabel;
	/** 内存标签 */
	private static Label increaseMemLabel;
	/** 增加内存的MB标签 */
	private static Label increaseMbLabel;
	/** 当前内存的MB标签 */
	private static Label currentMbLabel;
	/** 是否使用自动内存 */
	static boolean useAuto = true;
	/** MB原初按钮 */
	private static Button originButton;
	/** 是否显示跳过文件选项 */
	private static boolean showSkipOption = true;
	/** 计数器 */
	static int tickCount = 0;
	/** 是否维持计数或计时 */
	static boolean keepTimer = true;

	/** 入口方法 */
	public static void main(final String[] args) {
		try {
			// 带nopara参数时不显示跳过文件选项
			if (args.length > 0 && "nopara".equals(args[0])) {
				// With nopara the skip option is hidden, manual mode is preselected and no
				// countdown runs.
				showSkipOption = false;
				useAuto = false;
			}
			// 加载配置
			config = new XmlConfig("config.xml");
			Utils.debugMode = config.isDebugMode();
			final Display display = new Display();
			// Application-modal and on top, with a title bar but no SWT.CLOSE style.
			shell = new Shell(display, SWT.APPLICATION_MODAL | SWT.ON_TOP | SWT.TITLE);
			// 没有索引时
			if ("none".equals(config.getIndexDir())) {
				final String lang = config.getLang();
				// 弹出语言选择框
				final LanguageDialog dialog = new LanguageDialog(
						LanneLorApp.shell, lang,
						LanneLorApp.config);
				// 根据用户选择，设置配置中语言栏
				final String selectedLanguage = dialog.openDialog();
				// Same language codes as DeleteToolApp: 0, 1, 2, 3; unknown choices fall back to
				// 2.
				if (selectedLanguage.equalsIgnoreCase("Japanese")) {
					LanneLorApp.config.setLang(1);
				} else if (selectedLanguage.equalsIgnoreCase("English")) {
					LanneLorApp.config.setLang(2);
				} else if (selectedLanguage
						.equalsIgnoreCase("Chinese Simplified")) {
					LanneLorApp.config.setLang(0);
				} else if (selectedLanguage
						.equalsIgnoreCase("Chinese Traditional")) {
					LanneLorApp.config.setLang(3);
				} else {
					LanneLorApp.config.setLang(2);
				}
				// 根据区域修改语言,区域是台湾,选择日文时语言应该为chinese_FT
				if ("Taiwan".equals(Region.region)
						&& selectedLanguage.equalsIgnoreCase("Japanese")) {
					// In the Taiwan region a Japanese choice is overridden to code 3.
					LanneLorApp.config.setLang(3);
				}
			}
			// 加载语言资源
			loadLanguage();
			// A failure while building the widgets is logged, and the partly built window still
			// opens.
			try {
				// Widgets are placed absolutely with setBounds inside this 576x222 shell.
				shell.setSize(576, 222);
				final Rectangle screenSize = LanneLorApp.shell.getDisplay()
						.getBounds();
				final Point p = new Point((screenSize.width - WIDTH) / 2,
						(screenSize.height - HEIGHT) / 2);
				shell.setLocation(p);
				shell.setText(getMessage("LanneLorTitle"));

				infoLabel = new Label(shell, SWT.WRAP);
				infoLabel.setBounds(10, 10, 540, 26);
				infoLabel.setLayoutData(new RowData(497, 34));
				infoLabel.setText(getMessage("InitMemText"));

				okButton = new Button(shell, SWT.NONE);
				okButton.setBounds(336, 162, 104, 26);
				okButton.addSelectionListener(new SearchButtonListener());
				okButton.setText("OK");

				if (showSkipOption) {
					skipFileRadio = new Button(shell, SWT.RADIO);
					skipFileRadio
							.addSelectionListener(new AutoMemSelectListener());
					skipFileRadio.setBounds(13, 42, 540, 16);
					// When unhandledFile.log exists, its text prefixed by a colon is appended to
					// the radio label and used as tooltip; otherwise the tooltip is empty.
					String tooltip = "";
					final File unhandledFileLog = new File(
							"unhandledFile.log");
					if (unhandledFileLog.exists()) {
						tooltip = ":"
								+ FileUtils.readFileToString(unhandledFileLog,
										"UTF-8");
					}
					skipFileRadio.setText(getMessage("skipFile") + tooltip);
					skipFileRadio.setToolTipText(tooltip);
				}

				manualRadio = new Button(shell, SWT.RADIO);
				manualRadio
						.addSelectionListener(new ManualMemSelectListener());
				manualRadio.setBounds(13, 70, 517, 27);
				manualRadio.setText(getMessage("AddMem"));

				currentMemLabel = new Label(shell, SWT.NONE);
				currentMemLabel.setBounds(15, 131, 118, 20);
				currentMemLabel.setText(getMessage("CurMem"));

				currentMemText = new Text(shell, SWT.BORDER);
				currentMemText.setBounds(154, 128, 44, 21);
				final int currentMem = config.getJVMMem();
				// A stored memory of 0 shows the InitJVMMem text instead.
				if (currentMem == 0) {
					currentMemText.setText(getMessage("InitJVMMem"));
				} else {
					currentMemText.setText(String.valueOf(currentMem));
				}
				currentMemText.setEditable(false);

				increaseMemLabel = new Label(shell, SWT.NONE);
				increaseMemLabel.setBounds(263, 131, 105, 20);
				increaseMemLabel.setText(getMessage("IncMem"));

				increaseMemText = new Text(shell, SWT.BORDER);
				increaseMemText.setBounds(381, 128, 44, 21);
				increaseMemText.addFocusListener(new ImeFocusListener());

				final Button cancel = new Button(shell, SWT.NONE);
				cancel.addSelectionListener(new CancelButtonListener());
				cancel.setText(getMessage("Cancel"));
				cancel.setBounds(448, 162, 104, 26);

				increaseMbLabel = new Label(shell, SWT.NONE);
				increaseMbLabel.setText("MB");
				increaseMbLabel.setBounds(431, 130, 24, 20);

				currentMbLabel = new Label(shell, SWT.NONE);
				currentMbLabel.setText("MB");
				currentMbLabel.setBounds(204, 130, 24, 20);

				originButton = new Button(shell, SWT.NONE);
				originButton
						.addSelectionListener(new OriginMemButtonListener());
				originButton.setBounds(457, 126, 98, 25);
				originButton.setText(getMessage("OriginMem"));

				final Label memReminder = new Label(shell, SWT.NONE);
				memReminder.setBounds(13, 101, 540, 23);
				memReminder.setText(getMessage("MemReminder"));

				if (showSkipOption) {
					// Skip is preselected when shown; otherwise manual is.
					skipFileRadio.setSelection(useAuto);
				} else {
					manualRadio.setSelection(true);
				}
				// The memory fields are enabled only while manual is selected.
				setMemFieldsEnabled(!manualRadio.getSelection());
			} catch (final Exception e) {
				Utils.logError(e.getMessage());
			}

			// 使窗口位置居中。
			final Monitor primary = Display.getDefault().getPrimaryMonitor();
			final Rectangle bounds = primary.getBounds();
			final Rectangle rect = shell.getBounds();
			final int x = bounds.x + (bounds.width - rect.width) / 2;
			final int y = bounds.y + (bounds.height - rect.height) / 2;
			shell.setLocation(x, y);
			shell.open();
			// The countdown starts only when the skip option exists.
			if (skipFileRadio != null && skipFileRadio.isVisible()) {
				display.timerExec(1000, new MemCountdownTask(display));
			}

			LanneLorApp.shell.addListener(SWT.Close, new CloseListener());

			while (!shell.isDisposed()) {
				if (!display.readAndDispatch()) {
					display.sleep();
				}
			}
			display.dispose();
		} catch (final Exception e) {
			// Any startup failure ends main after logging, tagged with the executable name.
			Utils.logError("MemAdmin.exe:" + e.getMessage());
		}

	}

	/**
	 * 设置内存输入框的可用性.
	 *
	 * @param auto
	 *            是否自动(是则表示禁用,否则表示可用)
	 */
	static void setMemFieldsEnabled(final boolean auto) {
		// auto true disables every manual memory field, the origin button included.
		increaseMemText.setEnabled(!auto);
		currentMemText.setEnabled(!auto);
		increaseMemLabel.setEnabled(!auto);
		currentMemLabel.setEnabled(!auto);
		currentMbLabel.setEnabled(!auto);
		increaseMbLabel.setEnabled(!auto);
		originButton.setEnabled(!auto);
	}

	/**
	 * 获取数值.
	 *
	 * @param num
	 *            数值
	 * @return 返回数值
	 */
	static int parseMemValue(final String num) {
		// Returns 0 for non-numeric input after a message box. Callers treat 0 as invalid, so an
		// entered 0 is rejected with no message.
		int i = 0;
		try {
			i = Integer.parseInt(num);
		} catch (final Exception e) {
			final MessageBox message = new MessageBox(LanneLorApp.shell, SWT.ICON_INFORMATION
					| SWT.OK);
			message.setText(getMessage("Info"));
			message.setMessage(getMessage("NotvalidNum"));
			message.open();
			Utils.logError(e.getMessage());
		}
		return i;
	}

	/**
	 * 执行搜索.
	 */
	static void runSearch() {
		try {
			// Flag 1 marks skip mode, manual mode sets 0; config is saved before _search.exe
			// starts.
			LanneLorApp.config.setInterruptedFileSkipFlag(1);
			LanneLorApp.config.save();
			Runtime.getRuntime().exec("_search.exe");
			// close() fires SWT.Close, so CloseListener runs and the event loop ends.
			shell.close();
		} catch (final Exception e) {
			Utils.logError(e.getMessage());
		}

	}

	/**
	 * 加载语言资源文件.
	 */
	private static void loadLanguage() {
		// If the file cannot be opened, messages stays empty and every later getMessage throws.
		final String lang = LanneLorApp.config.getLang();
		messages = new Properties();
		try {
			if ("0".equals(lang)) {
				inputStream = new FileInputStream("chinese.properties");
				Utils.setCharset("GBK");
			} else if ("1".equals(lang)) {
				inputStream = new FileInputStream("japanese.properties");
				Utils.setCharset("SJIS");
			} else if ("2".equals(lang)) {
				inputStream = new FileInputStream("english.properties");
				Utils.setCharset("SJIS");
			} else if ("3".equals(lang)) {
				inputStream = new FileInputStream("chinese_FT.properties");
				Utils.setCharset("BIG5");
			} else {
				inputStream = new FileInputStream("english.properties");
				Utils.setCharset("SJIS");
			}
			messages.load(inputStream);
		} catch (final Exception e) {
			Utils.logError(e.getMessage());
		}
	}

	@Override
	public final String translate(final String key) {
		return getMessage(key);
	}

	/**
	 * 多语言.
	 *
	 * @param key
	 *            资源文件键值
	 * @return 字符串
	 */
	static String getMessage(final String key) {
		// A missing key makes get return null and toString throw NullPointerException.
		final Object value = messages.get(key);
		return value.toString();
	}

}
