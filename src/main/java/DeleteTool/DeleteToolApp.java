package DeleteTool;

import app.config.XmlConfig;

import java.io.File;
import java.io.FileInputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Properties;

import org.apache.commons.io.FileUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.Shell;

import ui.LanguageDialog;
import ui.Region;
import ui.Translator;
import ui.Utils;

/**
 * Uninstall window: writes a batch script that deletes the program files and runs it when the JVM
 * exits. State is held in static fields shared with the listeners.
 */
public class DeleteToolApp implements Translator {

	static Shell shell;
	private static int WIDTH = 1024;
	private static int HEIGHT = 768;
	/** 配置 */
	static XmlConfig config;
	/** 用于多语言配置 */
	private static Properties messages = null;
	/** 按钮 */
	static Button actionButton;

	static Label statusLabel;
	private static Label statusIndentLabel;
	/**
	 * Empty until the start button writes the script; the close paths test for empty before
	 * scheduling it.
	 */
	static String tempScriptPath = "";
	/** 需要删除的文件名 */
	static String[] deleteFileNames = { "searchplusplus.exe", "Startup.exe",
			"readme.txt", "deletetool.exe", "LanneLor.exe", "manual_pro.pdf",
			"IFilterStatus.exe", "*.lnk" };
	/** 需要删除文件夹 */
	static String[] deleteDirNames = { "tool" };
	/** 注销用的多语言资源文件流 */
	static FileInputStream languageStream;

	/** 关闭按钮 */
	private static Button cancelButton;
	private static Label buttonIndentLabel;

	/** 是否退出 */
	static boolean exiting = false;

	/** 入口方法 */
	public static void main(final String[] args) {

		Display display = new Display();
		shell = new Shell(display, SWT.ON_TOP | SWT.TITLE);
		final RowLayout layout = new RowLayout(SWT.HORIZONTAL);
		shell.setLayout(layout);

		// 加载配置文件
		config = new XmlConfig("config.xml");
		Utils.debugMode = config.isDebugMode();
		// 没有索引时
		if ("none".equals(config.getIndexDir())) {
			// With no index set, the user picks the language, and it is stored in config before
			// loadLanguage reads it.
			final String lang = config.getLang();
			// 弹出语言选择框
			final LanguageDialog dialog = new LanguageDialog(DeleteToolApp.shell, lang, config);
			// 根据用户选择，设置配置中语言栏
			final String selectedLanguage = dialog.openDialog();
			// Codes: 0 Simplified Chinese, 1 Japanese, 2 English, 3 Traditional Chinese. Any other
			// choice falls back to 2, as in loadLanguage.
			if (selectedLanguage.equalsIgnoreCase("Japanese")) {
				DeleteToolApp.config.setLang(1);
			} else if (selectedLanguage.equalsIgnoreCase("English")) {
				DeleteToolApp.config.setLang(2);
			} else if (selectedLanguage.equalsIgnoreCase("Chinese Simplified")) {
				DeleteToolApp.config.setLang(0);
			} else if (selectedLanguage
					.equalsIgnoreCase("Chinese Traditional")) {
				DeleteToolApp.config.setLang(3);
			} else {
				DeleteToolApp.config.setLang(2);
			}
			// 根据区域修改语言,区域是台湾,选择日文时语言应该为chinese_FT
			if ("Taiwan".equals(Region.region)
					&& selectedLanguage.equalsIgnoreCase("Japanese")) {
				// In the Taiwan region a Japanese choice is overridden to code 3.
				DeleteToolApp.config.setLang(3);
			}
		}
		// 加载语言资源
		loadLanguage();
		// loadLanguage must have run before any getMessage call below.
		shell.setSize(540, 146);
		final Rectangle screenSize = DeleteToolApp.shell.getDisplay().getBounds();
		final Point p = new Point((screenSize.width - WIDTH) / 2,
				(screenSize.height - HEIGHT) / 2);
		shell.setLocation(p);
		shell.setText(getMessage("UninstallTitle"));
		// A 2x10 label holding an ideographic space indents the status text.
		DeleteToolApp.statusIndentLabel = new Label(shell, SWT.NONE);
		DeleteToolApp.statusIndentLabel.setLayoutData(new RowData(2,
				10));
		DeleteToolApp.statusIndentLabel.setText("\u3000");

		statusLabel = new Label(shell, SWT.WRAP);
		statusLabel.setLayoutData(new RowData(519, 57));
		statusLabel.setText(getMessage("InitUninstallText"));

		final Label vlabel = new Label(shell, SWT.NONE);
		// This 525-wide empty label takes a row of its own, spacing the buttons below the status
		// text; the 239-wide label then shifts the buttons right.
		vlabel.setLayoutData(new RowData(525, 11));

		buttonIndentLabel = new Label(shell, SWT.NONE);
		buttonIndentLabel.setLayoutData(new RowData(239, SWT.DEFAULT));

		DeleteToolApp.actionButton = new Button(shell, SWT.NONE);
		DeleteToolApp.actionButton.addSelectionListener(new StartButtonListener());
		DeleteToolApp.actionButton.setText(getMessage("StartDelete"));
		DeleteToolApp.actionButton.setLayoutData(new RowData(134, SWT.DEFAULT));

		DeleteToolApp.cancelButton = new Button(shell, SWT.NONE);
		DeleteToolApp.cancelButton.addSelectionListener(new CancelButtonListener());
		DeleteToolApp.cancelButton.setText(getMessage("Cancel"));
		DeleteToolApp.cancelButton.setLayoutData(new RowData(145, SWT.DEFAULT));

		// 使窗口位置居中。
		final Monitor primary = Display.getDefault().getPrimaryMonitor();
		// Centering on the primary monitor uses the shell's real bounds and replaces the location
		// set earlier.
		final Rectangle bounds = primary.getBounds();
		final Rectangle rect = shell.getBounds();
		final int x = bounds.x + (bounds.width - rect.width) / 2;
		final int y = bounds.y + (bounds.height - rect.height) / 2;
		shell.setLocation(x, y);
		shell.open();

		// Close cleanup: the logger and language stream are closed, and the delete script may be
		// scheduled.
		DeleteToolApp.shell.addListener(SWT.Close, new CloseListener());

		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		display.dispose();
	}

	/**
	 * 判断服务器端口是否被占用.
	 * 
	 * @return true 端口是否被占用
	 */
	static boolean isPortInUse() {
		// Only a BindException counts as in use; any other failure is logged and reported as free.
		// A successful test bind is closed at once.
		boolean flag = false;

		try {
			final int port = DeleteToolApp.config.getPort();
			// Binds on loopback only, with a backlog of 10.
			final InetAddress localhost = InetAddress.getByAddress(new byte[] { 127,
					0, 0, 1 });
			new ServerSocket(port, 10, localhost).close();
		} catch (final BindException e) {
			flag = true;
		} catch (final Exception e1) {
			Utils.logError(e1.getMessage());
		}

		return flag;
	}

	/**
	 * 加载语言资源文件.
	 */
	private static void loadLanguage() {
		// The properties file and the charset passed to Utils both follow the language code. The
		// stream stays open until a close path closes it; on failure messages stays empty.
		final String lang = DeleteToolApp.config.getLang();
		DeleteToolApp.messages = new Properties();
		try {
			if ("0".equals(lang)) {
				DeleteToolApp.languageStream = new FileInputStream(
						"chinese.properties");
				Utils.setCharset("GBK");
			} else if ("1".equals(lang)) {
				DeleteToolApp.languageStream = new FileInputStream(
						"japanese.properties");
				Utils.setCharset("SJIS");
			} else if ("2".equals(lang)) {
				DeleteToolApp.languageStream = new FileInputStream(
						"english.properties");
				Utils.setCharset("SJIS");
			} else if ("3".equals(lang)) {
				DeleteToolApp.languageStream = new FileInputStream(
						"chinese_FT.properties");
				Utils.setCharset("BIG5");
			} else {
				DeleteToolApp.languageStream = new FileInputStream(
						"english.properties");
				Utils.setCharset("SJIS");
			}
			// Properties.load on a byte stream reads ISO 8859-1, so non-Latin text in the files
			// must be Unicode escapes.
			DeleteToolApp.messages.load(DeleteToolApp.languageStream);
		} catch (final Exception e) {
			Utils.logError(e.getMessage());
		}
	}

	/**
	 * 删除开始链接.
	 * 
	 * @param folder
	 *            文件路径
	 */
	static void deleteStartupLink(final String folder) {
		// The link file name comes from the language resource, so only a link named in the current
		// language is found.
		final String lnkPath = Utils.joinPath(folder,
				getMessage("StartUpLink"));
		final File lnk = new File(lnkPath);
		if (lnk.exists()) {
			FileUtils.deleteQuietly(lnk);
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
		// A missing key, or an empty table after a failed load, makes get return null and toString
		// throw NullPointerException.
		final Object value = DeleteToolApp.messages.get(key);
		return value.toString();
	}

}
