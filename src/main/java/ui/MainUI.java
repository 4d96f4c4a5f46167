package ui;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.Comparator;
import java.util.GregorianCalendar;
import java.util.Properties;

import org.apache.commons.io.FilenameUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableItem;

import app.config.FileIndexer;
import app.config.RuleTable;
import app.config.XmlConfig;
import java.io.IOException;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;
import org.apache.commons.io.FileUtils;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.MessageBox;
import app.config.LicenseManager;
import app.config.LicenseNotifier;
import app.config.TextExtractor;
import com.yovn.labs.SystemKBHook;

/**
 * The main window of the full-text search program and its start class. It is the
 * translator, the controller of the worker threads (their callbacks reach the widgets
 * through the Runnable classes on the UI thread), the result list's notifier, the
 * preview's mode callback and the target of the hotkey and mouse shake.
 */
public final class MainUI implements Translator, UiController, Notifier, ViewModeListener, Refreshable, ShakeListener {

	/** The single instance, handed out where a translator or controller is expected. */
	static MainUI mainInstance;

	/** The display of the program. */
	static Display display;

	/** The application configuration (config.xml of the run folder). */
	static XmlConfig config;

	/** The texts of the language file chosen by lang. */
	private static final Properties messages = new Properties();

	/** The main window, parent of every message box and dialog. */
	static Shell mainShell;

	/** The search-folder rules; the current one is searched. */
	static RuleTable searchFolders;

	/** The status line (its layout data is a GridData). */
	static Label statusLabel;

	/** The three panes: search bar, result list with preview, status bar. */
	static SashForm listSplitter;

	/** The result list above the preview (weights from config ratio). */
	private static SashForm contentSplitter;

	/** Heights of the search bar pane and of the status bar pane. */
	static int searchBarHeight, statusBarHeight;

	/** The logo, animated while a search runs; a click opens the home page. */
	static ImageLabel homeLogo;

	/** The normal, the hover and the after-search logo images. */
	static Image homeLogoImage, hoverLogoImage, logoImage;

	/** Set once a hover image has been swapped in, cleared when the mouse leaves. */
	static boolean imageChanged;

	/** True while no search runs (the logo hover swap is allowed then). */
	static volatile boolean searchStopped = true;

	/** The query field with its history. */
	static HistoryText searchInput;

	/** Search button; its caption is the stop caption while a search runs. */
	static Button searchButton;

	/** Chooses the search-folder rule that is searched. */
	static Combo searchFolderCombo;

	/** Whether the search controls are enabled. */
	static boolean searchEnabled = true;

	/** The number of listed hits. */
	static int hitCount;

	/** The cooperative stop request polled by the worker threads (isStopRequested). */
	static volatile boolean stopFlag;

	/** The running worker: a search (option 0) or an index build (options 1 to 3). */
	static SearchThread searchThread;

	/** The result list. */
	static ResultTable resultTable;

	/** The preview with highlighted search terms. */
	static HighlightingStyledText contentViewer;

	/** Preview controls: full text check, line numbers, context lines, next and previous match. */
	static Button fullTextCheck, lineNumberButton, contextLinesButton, nextMatchButton, previousMatchButton;

	/** Sort modes: date newest first, date oldest first, name A-Z, name Z-A, size largest first, size smallest first. */
	static final int SORT_TIME_DESCENDING = 0, SORT_TIME_ASCENDING = 1, SORT_NAME_ASCENDING = 2, SORT_NAME_DESCENDING = 3, SORT_SIZE_DESCENDING = 4, SORT_SIZE_ASCENDING = 5;

	/** The filter of the filter dialog applied to the search hits. */
	private static FilterSettings filterSettings = new FilterSettings();

	/** The single-instance socket on 127.0.0.1:port, closed and nulled on exit. */
	static ServerSocket instanceSocket;

	/** Set when the single-instance socket is released on purpose. */
	private static volatile boolean socketReleased;

	/** SWT time of the last close event of the main window. */
	static int lastEventTime;

	/** The query of the current search, taken on the UI thread. */
	String searchText;

	/** The highlight terms of the last search, for the preview. */
	String highlightTerms = "";

	/** The hit being added to the result list. */
	ResultRow currentFile;

	/**
	 * Starts the program in the run folder: configuration, single instance, language,
	 * main window, licence gate, first-run guide and services, then the event loop.
	 *
	 * @param args not used
	 */
	public static void main(final String[] args) {
		// The configuration is read from the working folder, so the program must start in its run
		// folder.
		config = new XmlConfig("config.xml");
		Utils.debugMode = config.isDebugMode();
		InetAddress local = null;
		try {
			// The socket is bound only to the loopback address; its port doubles as the
			// single-instance lock.
			local = InetAddress.getByAddress(new byte[] { 127, 0, 0, 1 });
			instanceSocket = new ServerSocket(config.getPort(), 10, local);
		} catch (final BindException e) {
			// another instance runs: it shows its window, this one ends
			try {
				// A connection to the running instance is its signal to show its window (see
				// listenInstance); the connection carries no data.
				new Socket(local, config.getPort()).close();
			} catch (final Exception e1) {
				Utils.logError("instance notify:" + e1.getMessage());
			}
			return;
		} catch (final Exception e) {
			// Any other socket failure is only logged, and the program starts without the
			// single-instance lock.
			Utils.logError("instance socket:" + e.getMessage());
		}
		display = new Display();
		mainShell = new Shell(display, SWT.SHELL_TRIM);
		mainInstance = new MainUI();
		// DisplaySize holds width:height:x:y, while setBounds takes x, y, width, height. For
		// example, "800:600:10:20" places an 800x600 window at (10,20).
		final String[] size = config.getDisplaySize().split(":");
		mainShell.setBounds(Integer.parseInt(size[2]), Integer.parseInt(size[3]), Integer.parseInt(size[0]),
				Integer.parseInt(size[1]));
		// IndexDir "none" marks a first run: a language is asked once and saved, and English (2)
		// is used for any other answer.
		if ("none".equals(config.getIndexDir())) {
			final String language = new LanguageDialog(mainShell, config.getLang(), config).openDialog();
			int lang = 2;
			if ("Chinese Simplified".equalsIgnoreCase(language)) {
				lang = 0;
			} else if ("Chinese Traditional".equalsIgnoreCase(language)) {
				lang = 3;
			} else if ("Japanese".equalsIgnoreCase(language)) {
				lang = "Taiwan".equals(Region.region) ? 3 : 1;
			}
			config.setLang(lang);
			config.save();
		}
		// Must run before any getMessage call; every caption below depends on the loaded texts.
		loadLanguage();
		searchFolders = new RuleTable();
		config.loadSearchFolders(searchFolders);
		// With no rules stored, a rule is migrated from the older configuration.
		if (searchFolders.size() == 0) {
			config.migrateSearchFolder(searchFolders, null);
		}
		buildWindow();
		// The licence gate needs the built window as the parent of its dialog.
		if (!licenseGate()) {
			exitApplication();
			return;
		}
		if ("none".equals(config.getIndexDir())) {
			firstRunSetup();
		}
		buildResultMenu();
		startServices();
		mainShell.open();
		// A daemon thread, so that it never keeps the JVM alive after the window has closed.
		final Thread instanceListener = new Thread(MainUI::listenInstance, "InstanceListener");
		instanceListener.setDaemon(true);
		instanceListener.start();
		while (!mainShell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		// Also reached when the window is disposed other than through quit.
		exitApplication();
	}

	/**
	 * Loads the language file of lang (0 Chinese, 1 Japanese, 2 English, 3 Traditional
	 * Chinese, else English) and sets the log charset, as DeleteToolApp does.
	 */
	private static void loadLanguage() {
		final String lang = config.getLang();
		String file = "english.properties";
		// English uses the same log charset as Japanese; only Chinese and Traditional Chinese
		// change it.
		String charset = "SJIS";
		if ("0".equals(lang)) {
			file = "chinese.properties";
			charset = "GBK";
		} else if ("1".equals(lang)) {
			file = "japanese.properties";
		} else if ("3".equals(lang)) {
			file = "chinese_FT.properties";
			charset = "BIG5";
		}
		Utils.setCharset(charset);
		// The file is read from the working folder. If it cannot be read, messages stays empty and
		// getMessage shows the raw keys.
		try (InputStream in = new FileInputStream(file)) {
			messages.load(in);
		} catch (final Exception e) {
			Utils.logError(e.getMessage());
		}
	}

	/**
	 * Builds the main window: search bar (logo, search box, index combo, search, filter
	 * and menu buttons, search on/off), result list above the preview, status bar (status line,
	 * register link, news icon), and wires their listeners.
	 */
	private static void buildWindow() {
		String title = getMessage("Title") + getMessage("Version");
		if ("1".equals(config.getIndexAgent())) {
			title += getMessage("TitleAgent");
		} else if ("0".equals(config.getIndexAgent())) {
			title += getMessage("TitleClient");
		}
		mainShell.setText(title);
		mainShell.setLayout(new FillLayout());
		final Cursor hand = display.getSystemCursor(SWT.CURSOR_HAND);
		final MainMouseMoveListener mouseMoveListener = new MainMouseMoveListener();
		// The children of listSplitter are added in order: search bar, result/preview splitter,
		// status bar.
		listSplitter = new SashForm(mainShell, SWT.VERTICAL);

		final Composite searchBar = new Composite(listSplitter, SWT.NONE);
		searchBar.setLayout(new GridLayout(8, false));
		searchBar.addMouseMoveListener(mouseMoveListener);
		homeLogoImage = logoImage = image("/ui/logo.png");
		hoverLogoImage = image("/ui/logo_hover.png");
		homeLogo = new ImageLabel(searchBar, SWT.NONE);
		homeLogo.setImage(homeLogoImage);
		homeLogo.setLayoutData(new GridData(96, 32));
		homeLogo.addMouseListener(new HomePageClickListener());
		homeLogo.addMouseMoveListener(new CursorChangeListener(hand));
		searchInput = new HistoryText(searchBar, SWT.NONE);
		searchInput.setMessage(getMessage("TextInit"));
		searchInput.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		searchInput.initPopup(display, mainShell);
		searchInput.addKeyListener(new SearchFieldKeyListener());
		searchFolderCombo = new Combo(searchBar, SWT.READ_ONLY);
		searchFolderCombo.setLayoutData(new GridData(120, SWT.DEFAULT));
		searchFolderCombo.addSelectionListener(new SelectionIndexChangeAction());
		// Fills the combo before the search button exists; refreshSearch below needs that button.
		refreshLayoutViews();
		searchButton = new Button(searchBar, SWT.PUSH);
		searchButton.addSelectionListener(new SearchButtonListener());
		refreshSearch();
		final Button filterButton = new Button(searchBar, SWT.PUSH);
		filterButton.setText(getMessage("FilterDlgCaption"));
		filterButton.addListener(SWT.Selection, event -> {
			final FilterDialog dialog = new FilterDialog(mainShell, filterSettings);
			dialog.setMessages(mainInstance);
			// The filter is replaced only on OK, and the search then runs again with it.
			if (dialog.showDialog()) {
				filterSettings = dialog.getSettings();
				refreshViews();
			}
		});
		final Button menuButton = new Button(searchBar, SWT.PUSH);
		menuButton.setText(getMessage("Menu"));
		menuButton.addSelectionListener(new TrayMenuBuilder(menuButton));
		final Button searchOn = new Button(searchBar, SWT.RADIO), searchOff = new Button(searchBar, SWT.RADIO);
		searchOn.setText(getMessage("SearchOn"));
		searchOn.setSelection(true);
		searchOn.addMouseListener(new ToggleOnButtonListener(searchOn, searchOff));
		searchOff.setText(getMessage("SearchOff"));
		searchOff.addMouseListener(new ToggleOffButtonListener(searchOn, searchOff));

		contentSplitter = new SashForm(listSplitter, SWT.VERTICAL);
		resultTable = new ResultTable(contentSplitter, SWT.NONE);
		resultTable.populate(mainInstance, mainInstance);
		resultTable.attachResizer();
		resultTable.getTable().addSelectionListener(new FileSelectionListener());
		resultTable.getTable().addListener(SWT.FocusIn, new RefreshStatusViewsListener());
		final Composite previewPane = new Composite(contentSplitter, SWT.NONE);
		previewPane.setLayout(new GridLayout(5, false));
		fullTextCheck = new Button(previewPane, SWT.CHECK);
		fullTextCheck.setText(getMessage("FullText"));
		fullTextCheck.addSelectionListener(new FileSelectionToggleListener());
		lineNumberButton = new Button(previewPane, SWT.PUSH);
		lineNumberButton.setText(getMessage("LineNumber"));
		lineNumberButton.addSelectionListener(new LineNumberListener());
		contextLinesButton = new Button(previewPane, SWT.PUSH);
		contextLinesButton.setText(getMessage("DisplayContextLines"));
		contextLinesButton.addSelectionListener(new ContextLinesListener());
		previousMatchButton = new Button(previewPane, SWT.PUSH);
		previousMatchButton.setText(getMessage("PrevMatch"));
		previousMatchButton.addSelectionListener(new PreviousMatchListener());
		nextMatchButton = new Button(previewPane, SWT.PUSH);
		nextMatchButton.setText(getMessage("NextMatch"));
		nextMatchButton.addSelectionListener(new NextMatchListener());
		contentViewer = new HighlightingStyledText(previewPane, SWT.NONE, mainInstance, config, mainInstance);
		contentViewer.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 5, 1));
		buildViewerMenu();
		final String[] ratio = config.getRatio().split(":");
		// Ratio is "list:preview". For example, "3:2" gives the list 60% of the height.
		// disposeMain writes it back.
		contentSplitter.setWeights(new int[] { Integer.parseInt(ratio[0]), Integer.parseInt(ratio[1]) });

		final Composite statusBar = new Composite(listSplitter, SWT.NONE);
		statusBar.setLayout(new GridLayout(3, false));
		statusBar.addMouseMoveListener(mouseMoveListener);
		statusLabel = new Label(statusBar, SWT.NONE);
		statusLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		statusLabel.addMouseMoveListener(mouseMoveListener);
		validLinkImage = image("/ui/link_valid.png");
		invalidLinkImage = image("/ui/link_invalid.png");
		validLicenseBackground = image("/ui/license_valid.png");
		invalidLicenseBackground = image("/ui/license_invalid.png");
		registerLink = new Label(statusBar, SWT.NONE);
		registerLink.setLayoutData(new GridData(96, 20));
		registerLink.setBackgroundImage(
				getLicenseStatus() == LicenseStatus.VALID_LICENSE ? validLinkImage : invalidLinkImage);
		registerLink.addMouseListener(new BuyLicenseListener());
		registerLink.addMouseMoveListener(new BackgroundImageCursorListener(hand));
		alertIcon = image("/ui/alert.png");
		normalIcon = image("/ui/normal.png");
		newsImage = image("/ui/news.png");
		noNewsImage = image("/ui/nonews.png");
		notifyLabel = new Label(statusBar, SWT.NONE);
		notifyLabel.setImage(normalIcon);
		notifyLabel.addMouseListener(new NewsMessageListener());
		notifyLabel.addMouseMoveListener(new NewsIconCursorListener(hand));

		// The natural heights of the two fixed panes are taken before LayoutResizeListener begins
		// sizing the splitter.
		searchBarHeight = searchBar.computeSize(SWT.DEFAULT, SWT.DEFAULT).y;
		statusBarHeight = statusBar.computeSize(SWT.DEFAULT, SWT.DEFAULT).y;
		listSplitter.addControlListener(new LayoutResizeListener(statusBar));
		final TrayIconListener trayIconListener = new TrayIconListener();
		trayIconListener.init(mainShell, mainInstance, mainInstance, config);
		mainShell.addShellListener(trayIconListener);
		// Shell listeners are added only after every widget exists, because they reach the static
		// fields.
		mainShell.addListener(SWT.Close, new SocketCloseListener());
		mainShell.addListener(SWT.Activate, new RefreshLayoutViewsListener());
		mainShell.addDisposeListener(new MainDisposeListener());
	}

	/**
	 * Builds the preview's context menu (next and previous match, select all, copy, open
	 * the PDF page of the clicked line, put the selection into the search box, font size; items 3, 4,
	 * 6 and 7 are enabled by MenuEnableListener) and its Ctrl+A key.
	 */
	private static void buildViewerMenu() {
		// MenuEnableListener enables items by position (separators included), so inserting or
		// reordering items shifts which ones it controls.
		final Menu menu = new Menu(contentViewer);
		MenuItem item = new MenuItem(menu, SWT.PUSH);
		item.setText(getMessage("NextMatch"));
		item.addSelectionListener(new NextMatchListener());
		item = new MenuItem(menu, SWT.PUSH);
		item.setText(getMessage("PrevMatch"));
		item.addSelectionListener(new PreviousMatchListener());
		new MenuItem(menu, SWT.SEPARATOR);
		item = new MenuItem(menu, SWT.PUSH);
		item.setText(getMessage("SelectAll"));
		item.addSelectionListener(new SelectAllListener());
		item = new MenuItem(menu, SWT.PUSH);
		item.setText(getMessage("Copy"));
		item.addSelectionListener(new CopyListener());
		new MenuItem(menu, SWT.SEPARATOR);
		item = new MenuItem(menu, SWT.PUSH);
		item.setText(getMessage("OpenViewer"));
		item.addSelectionListener(SelectionListener.widgetSelectedAdapter(event -> contentViewer.openInViewer()));
		item = new MenuItem(menu, SWT.PUSH);
		item.setText(getMessage("Search"));
		item.addSelectionListener(new SelectionTextUpdater());
		item = new MenuItem(menu, SWT.CASCADE);
		item.setText(getMessage("FontSize"));
		item.setMenu(new Menu(item));
		// heights and options must stay in the same order: item i is labelled heights[i] and runs
		// options[i].
		final int[] heights = { FONT_HEIGHT_SMALL, FONT_HEIGHT_DEFAULT, FONT_HEIGHT_LARGE, FONT_HEIGHT_LARGER, FONT_HEIGHT_LARGEST };
		final Listener[] options = { new SmallFontListener(), new DefaultFontListener(), new LargeFontListener(),
				new LargerFontListener(), new LargestFontListener() };
		for (int i = 0; i < options.length; i++) {
			final MenuItem size = new MenuItem(item.getMenu(), SWT.PUSH);
			size.setText(String.valueOf(heights[i]));
			size.addListener(SWT.Selection, options[i]);
		}
		menu.addListener(SWT.Show, new MenuEnableListener(menu));
		contentViewer.setMenu(menu);
		contentViewer.addKeyListener(new SelectAllKeyListener());
	}

	/**
	 * Loads an image from the classpath.
	 *
	 * @param path resource name under /ui/
	 * @return the image, null when it cannot be read
	 */
	private static Image image(final String path) {
		// A missing resource fails inside the Image constructor and is logged; the caller then
		// gets null.
		try (InputStream in = MainUI.class.getResourceAsStream(path)) {
			return new Image(display, in);
		} catch (final Exception e) {
			Utils.logError(path + ":" + e.getMessage());
			return null;
		}
	}

	/**
	 * Accepts the connections of the single-instance socket: each one is a second start
	 * asking this window to show itself.
	 */
	private static void listenInstance() {
		final ServerSocket server = instanceSocket;
		try {
			while (true) {
				// Each connection is only a signal; it is closed at once and the window is
				// restored on the UI thread.
				server.accept().close();
				display.asyncExec(new RestoreWindowRunnable(mainInstance));
			}
		} catch (final Exception e) {
			// Closing the socket during exit ends accept() with an exception; that is logged only
			// when the close was not on purpose.
			if (!socketReleased) {
				Utils.logError("instance socket:" + e.getMessage());
			}
		}
	}

	/**
	 * Looks up a text of the language file.
	 *
	 * @param key message key
	 * @return the text, or the key when the file lacks it
	 */
	static String getMessage(final String key) {
		// A missing key falls back to the key itself, so the window never shows an empty caption.
		return messages.getProperty(key, key);
	}

	/**
	 * Looks up a text of the language file (see getMessage).
	 *
	 * @param key message key
	 * @return the text
	 */
	static String msg(final String key) {
		return getMessage(key);
	}

	/**
	 * Looks up a text of the language file (see getMessage).
	 *
	 * @param key message key
	 * @return the text
	 */
	static String message(final String key) {
		return getMessage(key);
	}

	@Override
	public final String translate(final String text) {
		return getMessage(text);
	}

	/**
	 * The class-path name of the logo shown while a search runs (may be an animated GIF).
	 *
	 * @return resource name
	 */
	static String getLogoPath() {
		return "/ui/logo.gif";
	}

	/** Shows, restores and activates the main window. */
	static void showMainWindow() {
		new RestoreWindowRunnable(mainInstance).run();
	}

	/** Hides the main window to the tray. */
	static void hideMainWindow() {
		mainShell.setVisible(false);
		TrayManager.showTrayTip(getMessage("IconMsgWorkinInTray"), true);
	}

	/** The main window is being disposed: saves its size and pane ratio, stops the logo animation. */
	static void disposeMain() {
		final Rectangle bounds = mainShell.getBounds();
		// Written in the same width:height:x:y order that main reads.
		config.setDisplaySize(bounds.width + ":" + bounds.height + ":" + bounds.x + ":" + bounds.y);
		final int[] weights = contentSplitter.getWeights();
		config.setRatio(weights[0] + ":" + weights[1]);
		config.save();
		homeLogo.stopAnimation();
	}

	/** Runs the search in the box again, so that the list shows the files as they are now (menu refresh, filter change). */
	static void refreshViews() {
		startSearch();
	}

	/** Fills the index combo from the search-folder rules (they may have changed in a dialog) and lays the bar out. */
	static void refreshLayoutViews() {
		final String[] names = new String[searchFolders.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = searchFolders.getName(i);
		}
		searchFolderCombo.setItems(names);
		searchFolderCombo.select(searchFolders.getIndex());
		searchFolderCombo.setToolTipText(buildFolderTooltip());
		searchFolderCombo.getParent().layout();
	}

	/** Shows the number of listed hits in the status line. */
	static void refreshStatusViews() {
		new StatusTipRunnable(mainInstance).run();
	}

	/**
	 * Starts a search for the text of the search box on the current rule (SearchThread
	 * option 0), in the ListOrder date order. Nothing starts with an empty box or while a
	 * worker runs. Without the resident monitor it first asks whether to recreate the aged
	 * index (Yes: option 2, recreate the rule then search; Cancel: no search) unless
	 * NotShowAlertIndexInfoMsg; in manual resident mode with changes waiting it says so.
	 */
	static void startSearch() {
		// A worker of either kind (search or build) blocks a new search.
		if (searchInput.getText().isEmpty() || searchThread != null && searchThread.isAlive()) {
			return;
		}
		if (searchFolders.size() == 0) {
			statusLabel.setText(getMessage("NoIndexData"));
			return;
		}
		int option = 0;
		// lastModified is 0 when the index file is missing, so the question is asked only when an
		// index exists.
		final long indexTime = new File(config.getLatestIndexPath(searchFolders.getCurrentName())).lastModified();
		if ("0".equals(config.getTrayProgram()) && !config.isNotShowAlertIndexInfoMsg() && indexTime > 0) {
			// no monitor keeps the index up to date: recreate the current rule, then search (option 2)?
			final ConfirmDialog confirm = new ConfirmDialog(mainShell);
			confirm.setMessages(mainInstance);
			final int answer = confirm.showConfirm(indexTime);
			// -1 cancels the search. 2 also turns the question off for later. 3 searches the
			// existing index, and any other answer recreates the rule first (option 2).
			if (answer == -1) {
				return;
			} else if (answer == 2) {
				config.setNotShowAlertIndexInfoMsg(true);
				config.save();
			}
			option = answer == 3 ? 0 : 2;
		} else if ("1".equals(config.getTrayProgram()) && config.getResidentMode() == UpdateMode.MANUAL.ordinal()
				&& !getIndexer().getEntries().isEmpty()) {
			// changed files wait for "update index now": this search does not see them
			display.asyncExec(new IndexUpdateMessageRunnable(mainInstance));
		}
		// Takes the query into searchText on the UI thread; addHistory and the worker read it
		// afterwards.
		new SearchTextRunnable(mainInstance).run();
		searchInput.addHistory(mainInstance.searchText);
		Utils.sortOrder = Integer.parseInt(config.getListOrder());
		// The stop flag is cleared before the thread starts, so an old stop request cannot end the
		// new search at once.
		stopFlag = false;
		searchStopped = false;
		searchThread = new SearchThread();
		searchThread.configure(mainInstance, config, searchFolders, mainInstance.searchText, option,
				option == 0 ? "SearchThread" : Utils.INDEX_THREAD_NAME);
		searchThread.start();
		display.asyncExec(new LoadResourceRunnable(false));
		refreshSearch();
	}

	/** Sets the search button's caption (search or stop) and state to whether a search runs. */
	static void refreshSearch() {
		searchButton.setText(getMessage(searchStopped ? "Search" : "Stop"));
		// Enabled while a search runs, so it can be stopped. Otherwise it needs search enabled and
		// a non-empty box.
		searchButton.setEnabled(!searchStopped || searchEnabled && !searchInput.getText().isEmpty());
		searchButton.getParent().layout();
	}

	/**
	 * Asks the running search to stop.
	 *
	 * @param disableButton true: the search button stays disabled until the search has ended
	 */
	static void stopSearch(final boolean disableButton) {
		stopFlag = true;
		if (disableButton) {
			searchButton.setEnabled(false);
		}
	}

	/** Before a search started with Enter: a running search is stopped and awaited, so the new query replaces it. */
	static void prepareSearch() {
		// searchStopped is true when no search runs, so there is nothing to wait for.
		if (searchStopped) {
			return;
		}
		stopSearch(false);
		// Events are dispatched while waiting. hitFound blocks the worker in syncExec, and a plain
		// join here would never return.
		while (searchThread.isAlive()) {
			if (!display.readAndDispatch()) {
				try {
					searchThread.join(20);
				} catch (final InterruptedException e) {
					Utils.logError(e.getMessage());
				}
			}
		}
	}

	/** The preview's selection was put into the search box: the box gets the focus, the caret at its end. */
	static void updateSearchText() {
		searchInput.setFocus();
		searchInput.setSelection(searchInput.getText().length());
	}

	/** The search box got new text: a running search is stopped, the text is searched and the search button fits it. */
	static void resetSearchState() {
		prepareSearch();
		startSearch();
		refreshSearch();
	}

	/**
	 * Enables or disables the search controls.
	 *
	 * @param enabled the new state of searchEnabled
	 */
	static void updateSearchEnabled(final boolean enabled) {
		searchInput.setEnabled(enabled);
		searchFolderCombo.setEnabled(enabled);
		refreshSearch();
	}

	/** Counts the listed hits into hitCount. */
	static void refreshHitCount() {
		hitCount = resultTable.getTable().getItemCount();
	}

	/**
	 * Sets the result list's tip to the hit count.
	 *
	 * @param many true when more than one hit is listed (otherwise the tip is cleared)
	 */
	static void updateStatusTip(final boolean many) {
		// hitCount must be refreshed by refreshHitCount first.
		resultTable.getTable().setToolTipText(many ? hitCount + msg("StatusTip1") : "");
	}

	/**
	 * The tooltip of the index combo.
	 *
	 * @return the current rule's folders, one a line
	 */
	static String buildFolderTooltip() {
		// An empty rule table gives an empty tooltip instead of an index error.
		if (searchFolders.size() == 0) {
			return "";
		}
		// Rules separate folders with ';'. For example, "C:\a;D:\b" shows as two lines.
		return searchFolders.getIncludePattern(searchFolders.getIndex()).replace(';', '\n').trim();
	}

	/**
	 * Shows the matching lines of a selected result file with the search terms highlighted
	 * (the full text when no line matches).
	 *
	 * @param path the file's path
	 */
	final void selectFile(final String path) {
		try {
			final NumberedLine[] matches = FileIndexer.searchLines(path, searchText);
			// No matching line: the whole file is shown so the preview is not empty.
			if (matches.length == 0) {
				contentViewer.showFullFile(path, matches, FileIndexer.getLines(path), highlightTerms);
			} else {
				contentViewer.showFileMatches(path, matches, highlightTerms);
			}
		} catch (final Exception e) {
			Utils.logError("selectFile:" + e.getMessage());
		}
	}

	/**
	 * Reorders the listed rows.
	 *
	 * @param ui the main window
	 * @param mode one of SORT_TIME_DESCENDING to SORT_SIZE_ASCENDING
	 */
	static void sortBy(final MainUI ui, final int mode) {
		// Rows are rebuilt from the table text (path in column 0, info in column 1), then re-added
		// in the new order.
		final TableItem[] items = resultTable.getAllItems();
		final ResultRow[] rows = new ResultRow[items.length];
		for (int i = 0; i < items.length; i++) {
			rows[i] = new ResultRow();
			rows[i].path = items[i].getText(0);
			rows[i].info = items[i].getText(1);
		}
		Comparator<ResultRow> order;
		if (mode == SORT_NAME_ASCENDING || mode == SORT_NAME_DESCENDING) {
			// Names compare case-insensitively. Size and date are read from disk, so a missing
			// file counts as 0 (smallest or oldest).
			order = Comparator.comparing(row -> new File(row.path).getName().toLowerCase());
		} else if (mode == SORT_SIZE_DESCENDING || mode == SORT_SIZE_ASCENDING) {
			order = Comparator.comparingLong(row -> new File(row.path).length());
		} else {
			order = Comparator.comparingLong(row -> new File(row.path).lastModified());
		}
		// Unknown modes fall through to date ascending.
		Arrays.sort(rows, mode == SORT_TIME_DESCENDING || mode == SORT_NAME_DESCENDING || mode == SORT_SIZE_DESCENDING ? order.reversed() : order);
		resultTable.clearItems();
		for (final ResultRow row : rows) {
			resultTable.setModel(row);
		}
	}

	/**
	 * Clears the selection of the result list and the preview.
	 *
	 * @param ui the main window
	 */
	static void clearSelection(final MainUI ui) {
		resultTable.getTable().deselectAll();
		contentViewer.clearText();
		statusLabel.setText(0 + msg("fileselected"));
	}

	/**
	 * Whether the selected files can be changed (moved, renamed or deleted).
	 *
	 * @param ui the main window
	 * @return true when every selected file is writable
	 */
	static boolean canMove(final MainUI ui) {
		// An empty selection gives true.
		for (final TableItem item : resultTable.getSelectedItems()) {
			if (!new File(item.getText(0)).canWrite()) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Whether the selected files can be copied.
	 *
	 * @param ui the main window
	 * @return true when every selected file exists
	 */
	static boolean canCopy(final MainUI ui) {
		// An empty selection gives true.
		for (final TableItem item : resultTable.getSelectedItems()) {
			if (!new File(item.getText(0)).exists()) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Whether a search hit passes the filter dialog's file types and date range.
	 *
	 * @param row the hit
	 * @return true when it is to be listed
	 */
	private static boolean accepts(final ResultRow row) {
		final FilterSettings filter = filterSettings;
		final String ext = FilenameUtils.getExtension(row.path).toLowerCase();
		// With the type filter on, a hit passes only if a ticked type matches its extension. Files
		// without an extension never match "other".
		if (filter.fileTypeFilter && !(filter.xls && "xls".equals(ext) || filter.xlsx && "xlsx".equals(ext)
				|| filter.doc && "doc".equals(ext) || filter.docx && "docx".equals(ext)
				|| filter.ppt && "ppt".equals(ext) || filter.pptx && "pptx".equals(ext)
				|| filter.wri && "wri".equals(ext) || filter.pdf && "pdf".equals(ext)
				|| filter.txt && "txt".equals(ext) || filter.csv && "csv".equals(ext)
				|| filter.html && ("htm".equals(ext) || "html".equals(ext)) || filter.rtf && "rtf".equals(ext)
				|| filter.other && !ext.isEmpty()
						&& Arrays.asList(filter.otherTypes.toLowerCase().split("[^a-z0-9]+")).contains(ext))) {
			return false;
		}
		final long modified = new File(row.path).lastModified();
		// GregorianCalendar months are zero-based, so the filter months are passed as stored. The
		// end day + 1 makes the end date inclusive, and leniency rolls it over: Jan 31 + 1 becomes
		// Feb 1.
		return !filter.timeFilter
				|| modified >= new GregorianCalendar(filter.startYear, filter.startMonth, filter.startDay).getTimeInMillis()
						&& modified < new GregorianCalendar(filter.endYear, filter.endMonth, filter.endDay + 1)
								.getTimeInMillis();
	}

	/**
	 * Marks the single-instance socket as released on purpose before it is closed, so that
	 * its listener ends quietly.
	 *
	 * @param released true when the socket is being released
	 */
	static void setSocketReleased(final boolean released) {
		socketReleased = released;
	}

	/** Exit button: ends the program. */
	static void exitApp() {
		exitApplication();
	}

	/** Main menu exit and a double close of the window: ends the program. */
	static void quit() {
		exitApplication();
	}

	/**
	 * Ends the program: finishIndexing, then TrayManager.disposeTray stops the monitor,
	 * disposes the tray and the window, closes the socket and calls shutdown.
	 */
	static void exitApplication() {
		// Must precede the socket close in the exit, so listenInstance ends without logging an
		// error.
		setSocketReleased(true);
		// The build is paused and awaited before the tray and window are disposed; its messages
		// still need the display.
		finishIndexing();
		TrayManager.disposeTray(true);
	}

	/**
	 * Before the program ends (exit, or the window's close when not resident): a running
	 * build or update stops at the current file as paused (no cancel box, the file kept for
	 * the next start) and is awaited, events dispatched, until it has closed its writers and
	 * its last messages (its result saved) have run.
	 */
	static void finishIndexing() {
		// stopIndexing clears paused, so setPaused(true) must follow it to keep the interrupted
		// file for the next start.
		stopIndexing(true);
		setPaused(true);
		// The loop keeps going while a worker or update runs or events are still queued. This lets
		// the worker's asyncExec messages (status, saved result) run before the exit goes on.
		while (isWorking() || !indexReady || display.readAndDispatch()) {
			if (!display.readAndDispatch()) {
				try {
					Thread.sleep(20);
				} catch (final InterruptedException e) {
					Utils.logError(e.getMessage());
				}
			}
		}
	}

	/** Last step of the exit: closes the logs and the socket, disposes the display and ends the process. */
	static void shutdown() {
		Utils.flushLog();
		try {
			if (instanceSocket != null) {
				instanceSocket.close();
				// Nulled so that a second shutdown does not close it again.
				instanceSocket = null;
			}
		} catch (final Exception e) {
			Utils.logError("socket close error:" + e.getMessage());
		}
		if (!display.isDisposed()) {
			display.dispose();
		}
		// Ends the process even if non-daemon threads, such as the news fetch, still run.
		System.exit(0);
	}

	/** A search ended: its highlight terms are kept for the preview, the hit count goes to the status line. */
	@Override
	public final void searchEnded(final int hits, final String terms) {
		highlightTerms = terms;
		display.asyncExec(new StatusTipRunnable(this));
	}

	/**
	 * The worker polls whether it must stop.
	 *
	 * @return true when a stop was requested
	 */
	@Override
	public final boolean isStopRequested() {
		return stopFlag;
	}

	/** A file operation works on a file: "file: command ...ing" in the status line. */
	@Override
	public final void operatingOn(final String command, final String file) {
		display.asyncExec(new StatusMessageUpdater(this, file, command));
	}

	/** A file was removed from the index (or the stop is near). */
	@Override
	public final void fileRemoved(final String path, final boolean stop) {
		display.asyncExec(new PauseOrDeleteRunnable(this, stop, path));
	}

	/** Indexing of a file starts: its path and the progress in the status line. */
	@Override
	public final void indexingFile(final String path, final int total, final int done, final boolean stop) {
		// Written on the worker thread; the status runnable reads it later on the UI thread.
		currentPath = path;
		display.asyncExec(new IndexProgressTask(this, stop, done, total));
	}

	/** A search starts (or the stop is near). */
	@Override
	public final void searchStarted(final boolean stop) {
		display.asyncExec(new PauseStatusRunnable(this, stop));
	}

	/**
	 * A search hit arrives: listed when it passes the filter.
	 *
	 * @return true when the row was listed
	 */
	@Override
	public final boolean hitFound(final ResultRow result, final boolean stop) {
		// Filtered hits return false before touching currentFile.
		if (!accepts(result)) {
			return false;
		}
		// currentFile is one shared field. syncExec makes the worker wait until DisplayRunnable
		// has listed this row, so the next hit cannot overwrite it.
		currentFile = result;
		display.syncExec(new DisplayRunnable(this, stop));
		return !stop;
	}

	/** An index build ended with this result (0 done, 1 cancelled). */
	@Override
	public final void indexBuildEnded(final int result) {
		display.asyncExec(new IndexResultTask(this, result));
	}

	/** A worker thread ended: the logo stops and the search button shows "Search" again. */
	@Override
	public final void workerEnded() {
		// Set on the worker thread before the UI updates run, so refreshSearch sees the search as
		// ended.
		searchStopped = true;
		display.asyncExec(new LoadResourceRunnable(true));
		display.asyncExec(MainUI::refreshSearch);
	}

	/** A file was skipped by the indexer. */
	@Override
	public final void fileSkipped(final String path) {
		display.asyncExec(new IndexSkippedTask(this));
	}

	/** A file operation ended. */
	@Override
	public final void fileOperationEnded(final String command, final String destination) {
		display.asyncExec(new StatusTextUpdater(this, command));
	}

	/** An index build of these folders starts. */
	@Override
	public final void indexBuildStarted(final String paths, final boolean stop) {
		display.asyncExec(new ProgressStatusRunnable(this, stop, paths));
	}

	/** A file was indexed: the progress in the status line and the tray. */
	@Override
	public final void fileIndexed(final String path, final int total, final int done, final boolean stop) {
		display.asyncExec(new IndexCreatedTask(this, stop, done, total));
	}

	/** Counting the files to index starts. */
	@Override
	public final void countingStarted(final boolean stop) {
		display.asyncExec(new CountingStatusRunnable(this, stop));
	}

	/** Listing the indexed files of a rescan starts: the files recorded so far are forgotten. */
	@Override
	public final void listingStarted() {
		indexedPaths.clear();
	}

	/** Indexing stopped at this file (kept as the interrupted file). */
	@Override
	public final void setInterruptedPath(final String path) {
		interruptedPath = path;
	}

	/** Counting the files to index ended. */
	@Override
	public final void countingEnded(final boolean stop) {
		display.asyncExec(new CountEndTask(this, stop));
	}

	/** An indexed file is being listed: its path in the status line. */
	@Override
	public final void fileListed(final String path) {
		display.asyncExec(new SetStatusTextRunnable(this, path));
	}

	/** Double-click on a row's icon: opens the file with its program. */
	@Override
	public final void iconDoubleClicked(final String path) {
		if (!Program.launch(path)) {
			Utils.logError("cannot open:" + path);
		}
	}

	/** Double-click on a row's abstract: opens the file. */
	@Override
	public final void summaryDoubleClicked(final String path) {
		iconDoubleClicked(path);
	}

	/** Double-click on a row's date and size: opens the folder of the file. */
	@Override
	public final void detailsDoubleClicked(final String path, final boolean trackChanges) {
		// Opening a folder path launches its file manager.
		iconDoubleClicked(new File(path).getParent());
	}

	/** Ctrl+A in the result list: the number of selected rows in the status line. */
	@Override
	public final void allSelected() {
		statusLabel.setText(resultTable.getSelectedItems().length + msg("fileselected"));
	}

	/**
	 * The preview's view mode changed: enables and shows the preview controls that fit it.
	 *
	 * @param count 0 cleared, 1 matching lines, 2 full text, 3 context lines
	 */
	@Override
	public final void viewModeChanged(final int count) {
		// Mode 0 disables everything. Line numbers and context lines exist only in modes 2 and 3,
		// and match navigation in modes 1 to 3.
		fullTextCheck.setEnabled(count != 0);
		fullTextCheck.setSelection(count >= 2);
		lineNumberButton.setVisible(count >= 2);
		contextLinesButton.setVisible(count >= 2);
		nextMatchButton.setVisible(count != 0);
		previousMatchButton.setVisible(count != 0);
	}

	/** The hotkey was pressed: shows the window. */
	@Override
	public final void refreshView() {
		display.asyncExec(new RestoreWindowRunnable(this));
	}

	/** The mouse was shaken: shows the window. */
	@Override
	public final void onShake() {
		refreshView();
	}

	// ---------------------------------------------------------------- Indexing, progress and folder monitoring

	/** Set by setPaused(true): the running build was stopped to be continued by setPaused(false). */
	static boolean paused;

	/** False while an incremental update (scan or monitor) writes the index, true when the index is idle. */
	private static volatile boolean indexReady = true;

	/** JNotify watch ids of the resident monitor (TrayManager adds and removes them). */
	private static final List<Integer> watchIds = new CopyOnWriteArrayList<Integer>();

	/** Changed files gathered from JNotify events, applied to the index by IndexMonitor. */
	private static final FileFilterMap watchTarget = new FileFilterMap();

	/** The files the rescan matched (markIndexed); cleared when a listing starts and before reset(). */
	static final List<String> indexedPaths = new Vector<String>();

	/** The index status box (TrayMenuStatus), also handed to TrayManager. */
	static InfoBox infoBox;

	/** The file being indexed, shown in the status bar. */
	String currentPath = "";

	/** The file or folder an interrupted build stopped at (setInterruptedPath), saved as InterruptedFileName. */
	String interruptedPath = "";

	/**
	 * Builds the index with a SearchThread named Utils.INDEX_THREAD_NAME: from scratch
	 * (option 1; every rule when allRules) or resuming at InterruptedFileName (option 3).
	 * Nothing happens while a search or build runs.
	 *
	 * @param allRules rebuild every rule, not only the changed ones
	 * @param fromScratch true: rebuild (option 1), false: resume the interrupted build (option 3)
	 */
	static void createIndex(boolean allRules, boolean fromScratch) {
		// A running search or build refuses a new build; the request is dropped, not queued.
		if (isWorking()) return;
		// Only a full rebuild marks every rule dirty. A resume keeps the rules' state.
		if (allRules && fromScratch) searchFolders.markAllDirty();
		stopFlag = false;
		paused = false;
		mainInstance.currentPath = "";
		searchThread = new SearchThread();
		searchThread.configure(mainInstance, config, searchFolders, "", fromScratch ? 1 : 3, Utils.INDEX_THREAD_NAME);
		searchThread.start();
	}

	/** Menu "TrayRecreateIndex": the same build as createIndex. */
	static void recreateIndex(boolean allRules, boolean fromScratch) {
		createIndex(allRules, fromScratch);
	}

	/**
	 * Requests (true) or withdraws (false) the stop of the running build, scan or update;
	 * FileIndexer and the scan poll it through isStopRequested().
	 */
	static void stopIndexing(boolean stop) {
		// A stop is recorded only while something runs; otherwise a stale flag would end the next
		// worker at once.
		stopFlag = stop && (isWorking() || !indexReady);
		// An explicit stop cancels a pause, so the build is not resumed later.
		if (stop) paused = false;
	}

	/**
	 * Marks the start (false) and the end (true) of an incremental update. A stop request
	 * older than an update, or served by its end, is withdrawn.
	 */
	static void setIndexing(boolean ready) {
		// Cleared at an update's end, and at its start when the index was idle. A stop aimed at an
		// earlier worker thus never cuts a new update short.
		if (ready || indexReady) stopFlag = false;
		indexReady = ready;
	}

	/**
	 * Pauses a running build (it stops at the current file, which FileIndexer reports
	 * through setInterruptedPath as the resume point) or continues a paused one from there (option 3).
	 */
	static void setPaused(boolean pause) {
		// searchStopped is true during a build, because only startSearch sets it false. A running
		// search therefore is never paused.
		if (pause && isWorking() && searchStopped) {
			paused = true;
			stopFlag = true;
		} else if (!pause && paused && !isWorking()) {
			// No interrupted file recorded: rebuild from scratch. Otherwise resume from it (option
			// 3).
			createIndex(true, config.getInterruptedFileName().isEmpty());
		}
	}

	/** @return true while a search or build SearchThread runs */
	private static boolean isWorking() {
		return searchThread != null && searchThread.isAlive();
	}

	/** @return the search-folder rules (scan and file events) */
	static RuleTable getController() {
		return searchFolders;
	}

	/** @return the search-folder rules whose folders the monitor watches */
	static RuleTable getRuleTable() {
		return searchFolders;
	}

	/** @return the search-folder rules the monitor's update applies */
	static RuleTable getConfigs() {
		return searchFolders;
	}

	/** @return the changed files the monitor applies (FileFilterMap.processEntries/getEntries) */
	static FileFilterMap getIndexer() {
		return watchTarget;
	}

	/** @return the sink of the JNotify events (FileChangeListener) */
	static FileFilterMap getWatchTarget() {
		return watchTarget;
	}

	/** @return the JNotify watch ids, mutable */
	static List<Integer> getWatchIds() {
		return watchIds;
	}

	/** Rebuilds every rule from scratch (ResetListener forgets the recorded files first). */
	static void reset() {
		createIndex(true, true);
	}

	/** Deletes the index data (the numbered folders under IndexDir), then builds the index anew. */
	static void resetIndex() {
		// Refused while a build, search or incremental update uses the index data.
		if (isWorking() || !indexReady) return;
		Utils.deleteIndexData(config.getIndexDir());
		createIndex(true, true);
	}

	/** Records a file the rescan matched. */
	void markIndexed(String path) {
		indexedPaths.add(path);
	}

	/** End of a scan (FileScanThread): reports it and releases the index. */
	void setState(UpdateMode mode, boolean stopped) {
		rebuild(mode, stopped);
		// The report is queued first; releasing the index also withdraws the stop request of this
		// update.
		setIndexing(true);
	}

	/**
	 * End of an incremental update on a worker thread: status and tray tip "UpdateComplete"
	 * ("WillPause" when stopped), and the shutdown countdown after a time-of-day update.
	 */
	void rebuild(UpdateMode mode, boolean stopped) {
		display.asyncExec(new CompletionRunnable(this, stopped, mode));
	}

	/** @return true when a stop request cut the update short, so changes are left pending */
	boolean getPendingFiles() {
		return stopFlag;
	}

	/** @return true when index data exists and no search, build or update runs: Recreate allowed, Stop not */
	boolean hasIndexData() {
		// LatestIndexNumber -1 means no index has been built yet.
		return indexReady && !isWorking() && config.getLatestIndexNumber() != -1;
	}

	// ---------------------------------------------------------------- File copy, move and delete (worker threads)

	/** Conflict answer for a copy (FileConflictDialog code), written on the UI thread by CopyConflictRunnable. */
	static volatile int copyDecision;

	/** Conflict answer for a move, written on the UI thread by MoveConflictRunnable. */
	static volatile int moveDecision;

	/**
	 * Copies a file into a folder (FileCopyThread). On a name clash the conflict dialog
	 * answers, unless an earlier answer applies to all (11, 21, 31).
	 *
	 * @param src the file
	 * @param dstDir the target folder
	 * @param lastAction the answer of the previous file (999 at first)
	 * @return the answer for the next file; 0 (cancel) stops the batch
	 */
	static int copyFile(File src, File dstDir, int lastAction) {
		return transfer(src, dstDir, lastAction, true);
	}

	/** Moves a file into a folder; the same contract as copyFile. */
	static int moveFile(File src, File dstDir, int lastAction) {
		return transfer(src, dstDir, lastAction, false);
	}

	/**
	 * Copies or moves one file: on a clash 1/11 overwrite, 2/21 and -1 skip, 3/31 rename
	 * with a serial number, 0 cancel.
	 */
	private static int transfer(File src, File dstDir, int lastAction, boolean copy) {
		int action = lastAction;
		File dst = new File(dstDir, src.getName());
		try {
			if (dst.exists()) {
				// 11, 21 and 31 are the "apply to all" forms of 1, 2 and 3. They answer later
				// clashes without asking.
				if (action != 11 && action != 21 && action != 31) {
					if (copy) {
						// syncExec blocks this worker until the dialog has written copyDecision on
						// the UI thread.
						display.syncExec(new CopyConflictRunnable(dstDir, src));
						action = copyDecision;
					} else {
						display.syncExec(new MoveConflictRunnable(dstDir, src));
						action = moveDecision;
					}
				}
				// The all-forms map onto their single answers: 11 → 1, 21 → 2, 31 → 3.
				int choice = action > 10 ? action / 10 : action;
				// The returned answer is passed back as lastAction, so a skip-to-all goes on
				// skipping and 0 stops the batch.
				if (choice == 0 || choice == 2 || choice == -1) return action;
				if (choice == 3) {
					dst = serialFile(dstDir, src.getName());
				} else if (dst.getCanonicalFile().equals(src.getCanonicalFile())) {
					return action;
				}
			}
			if (copy) {
				FileUtils.copyFile(src, dst);
			} else {
				// FileUtils.moveFile fails when the target exists, so an overwrite deletes the old
				// file first.
				if (dst.isFile()) FileUtils.forceDelete(dst);
				FileUtils.moveFile(src, dst);
			}
		} catch (IOException e) {
			Utils.logError(e.getMessage());
			// The error dialog is queued to the UI thread; the returned answer still lets the
			// batch go on.
			display.asyncExec(new ErrorDialogRunnable(e));
		}
		return action;
	}

	/** @return a free name in dstDir: name(1).ext, name(2).ext, ... */
	private static File serialFile(File dstDir, String name) {
		int dot = name.lastIndexOf('.');
		// A leading dot does not count as an extension. For example, "a.txt" becomes "a(1).txt",
		// while ".cfg" becomes ".cfg(1)".
		String base = dot > 0 ? name.substring(0, dot) : name;
		String ext = dot > 0 ? name.substring(dot) : "";
		File file;
		// The loop starts at 1 and takes the first free number.
		for (int n = 1; (file = new File(dstDir, base + "(" + n + ")" + ext)).exists(); n++);
		return file;
	}

	/** Copies a folder with its contents into a folder (FileCopyThread). */
	static void copyDirectory(File src, File dstDir) {
		try {
			FileUtils.copyDirectoryToDirectory(src, dstDir);
		} catch (IOException e) {
			Utils.logError(e.getMessage());
			display.asyncExec(new ErrorDialogRunnable(e));
		}
	}

	/** Moves a folder with its contents into a folder (FileCopyThread). */
	static void moveDirectory(File src, File dstDir) {
		try {
			FileUtils.moveDirectoryToDirectory(src, dstDir, true);
		} catch (IOException e) {
			Utils.logError(e.getMessage());
			display.asyncExec(new ErrorDialogRunnable(e));
		}
	}

	/** Deletes a file or folder (FileDeleteThread); a failure shows "deletefailed". */
	static void deleteFile(File file) {
		if (!FileUtils.deleteQuietly(file)) display.asyncExec(new DeleteFailedDialogRunnable());
	}

	/**
	 * Builds the result list's context menu. MenuStateUpdater enables the items by index:
	 * 3 copy (canCopy); 4 refresh, 6 delete (searchEnabled); 5 move (canMove while
	 * searching is off); 8-13 the sort items (several rows).
	 */
	private static void buildResultMenu() {
		// MenuStateUpdater enables items by position (separators included). Adding or moving an
		// item shifts every later index.
		Menu menu = new Menu(mainShell, SWT.POP_UP);
		addResultItem(menu, "menu_OpenFolder", new OpenFolderAction(mainInstance));
		addResultItem(menu, "menu_CopyPath", new CopyPathAction(mainInstance));
		addResultItem(menu, "menu_Export", new ExportToTextAction(mainInstance));
		addResultItem(menu, "FileCopy", SelectionListener.widgetSelectedAdapter(e -> transferSelection(true)));
		addResultItem(menu, "menu_Refresh", new RefreshAction(mainInstance));
		addResultItem(menu, "FileMove", SelectionListener.widgetSelectedAdapter(e -> transferSelection(false)));
		addResultItem(menu, "Delete", SelectionListener.widgetSelectedAdapter(e -> deleteSelection()));
		addResultItem(menu, "SelectAll", new SelectAllAction(mainInstance));
		addResultItem(menu, "SortbyTimeDescending", new SortByTimeDescendingAction(mainInstance));
		addResultItem(menu, "SortbyTimeAscending", new SortByTimeAscendingAction(mainInstance));
		addResultItem(menu, "SortbyNameAscending", new SortByNameAscendingAction(mainInstance));
		addResultItem(menu, "SortbyNameDescending", new SortByNameDescendingAction(mainInstance));
		addResultItem(menu, "SortbySizeDescending", new SortBySizeDescendingAction(mainInstance));
		addResultItem(menu, "SortbySizeAscending", new SortBySizeAscendingAction(mainInstance));
		new MenuItem(menu, SWT.SEPARATOR);
		addResultItem(menu, "menu_ClearSelection", new ClearSelectionAction(mainInstance));
		new MenuItem(menu, SWT.SEPARATOR);
		addResultItem(menu, "menu_UpdateIndex", new StartTaskListener());
		addResultItem(menu, "menu_Pause", new PauseAction(mainInstance));
		addResultItem(menu, "menu_Resume", new ResumeAction(mainInstance));
		addResultItem(menu, "TrayRecreateIndex", new ResetIndexAction(mainInstance));
		addResultItem(menu, "Reset", new ResetAction(mainInstance));
		menu.addListener(SWT.Show, new MenuStateUpdater(mainInstance, menu));
		resultTable.setMenu(menu);
	}

	/** Adds a push item with a translated label and its action to a menu. */
	private static void addResultItem(Menu menu, String key, SelectionListener action) {
		MenuItem item = new MenuItem(menu, SWT.PUSH);
		item.setText(getMessage(key));
		item.addSelectionListener(action);
	}

	/** @return the paths (column 0) of the selected result rows */
	private static String[] selectedPaths() {
		TableItem[] items = resultTable.getSelectedItems();
		String[] paths = new String[items.length];
		for (int i = 0; i < items.length; i++) paths[i] = items[i].getText(0);
		return paths;
	}

	/** Copies (true) or moves the selected files to a folder chosen in a directory dialog (FileCopyThread). */
	private static void transferSelection(boolean copy) {
		DirectoryDialog dialog = new DirectoryDialog(mainShell);
		dialog.setText(getMessage(copy ? "FileCopy" : "FileMove"));
		String folder = dialog.open();
		// null means the folder dialog was cancelled.
		if (folder == null) return;
		FileCopyThread thread = new FileCopyThread();
		thread.configure(mainInstance, selectedPaths(), folder, copy);
		thread.start();
	}

	/** Deletes the selected files after a confirmation (FileDeleteThread). */
	private static void deleteSelection() {
		MessageBox box = new MessageBox(mainShell, SWT.ICON_QUESTION | SWT.YES | SWT.NO);
		box.setText(getMessage("Confirm"));
		box.setMessage(getMessage("DeleteConfirm"));
		// Anything but Yes, including closing the box, cancels.
		if (box.open() != SWT.YES) return;
		FileDeleteThread thread = new FileDeleteThread();
		thread.configure(mainInstance, selectedPaths());
		thread.start();
	}

	// ---------------------------------------------------------------- Main-window menu (items made by TrayMenuBuilder)

	/** The menu button's menu, rebuilt on every click by TrayMenuBuilder. */
	static Menu contextMenu;

	/** Items of contextMenu, disposed and recreated by TrayMenuBuilder. */
	static MenuItem optionMenuItem, proxyMenuItem, statusMenuItem, iFilterStatusMenuItem, recreateIndexMenuItem,
			stopMenuItem, validateMenuItem, helpMenuItem, exitMenuItem;

	/** After the options: the tray tooltip tells whether the index is ready or must be built. */
	static void refreshTrayState() {
		TrayManager.showTrayTip(getMessage("BalloonMsg")
				+ getMessage("100".equals(config.getProgress()) ? "IconMsgIndexCreated" : "IconMsgIndexRecreate"), false);
	}

	/** Menu "othermenu_Help": the about dialog. */
	static void showAbout() {
		AboutDialog dialog = new AboutDialog(mainShell);
		dialog.setup(mainInstance, config);
		dialog.show();
	}

	/** Tray "othermenu_Help": the same as showAbout. */
	static void showHelp() {
		showAbout();
	}

	// ---------------------------------------------------------------- Licence, registration and trial

	/** The register/buy link of the main window (background image by licence status). */
	static Control registerLink;

	/** Backgrounds of registerLink: normal and hover, for a valid and for no licence. */
	static Image validLinkImage, invalidLinkImage, validLicenseBackground, invalidLicenseBackground;

	/** Licence status, computed once and again after a licence dialog (the mouse-move listeners ask often). */
	private static LicenseStatus licenseStatus;

	/**
	 * @return VALID_LICENSE when .cert matches the stored code, else TRIAL_PERIOD while
	 *         trial days remain, else TRIAL_OVERDUE (also when the trial start cannot be read)
	 */
	static LicenseStatus getLicenseStatus() {
		// Cached because the mouse-move listeners ask often. Set licenseStatus to null to force a
		// recheck.
		if (licenseStatus == null) {
			String code = config.getCode();
			try {
				if (!"none".equals(code) && LicenseManager.checkCertificate(code)) {
					licenseStatus = LicenseStatus.VALID_LICENSE;
				} else {
					licenseStatus = config.getDaysRemaining() > 0 ? LicenseStatus.TRIAL_PERIOD : LicenseStatus.TRIAL_OVERDUE;
				}
			} catch (RuntimeException e) {
				Utils.logError(e.getMessage());
				// Any runtime failure in the check counts as an expired trial.
				licenseStatus = LicenseStatus.TRIAL_OVERDUE;
			}
		}
		return licenseStatus;
	}

	/**
	 * Menu "Validate"/"DeRegister": the register dialog without a valid licence; with one,
	 * the licence server frees it (answer 2 or 3), then the code is reset and .cert removed.
	 */
	static void selectJ() {
		if (getLicenseStatus() == LicenseStatus.VALID_LICENSE) {
			String answer = LicenseManager.unregister(config.getCode());
			String key = "GeneralError";
			// 2 and 3 both count as freed. Only then are the code and the .cert file removed.
			if ("2".equals(answer) || "3".equals(answer)) {
				key = "DeRegistered";
				config.setCode("none");
				config.saveToFile("config.xml");
				FileUtils.deleteQuietly(new File(".cert"));
			} else if ("0".equals(answer)) {
				key = "Wronglic";
			} else if ("99".equals(answer) || "999".equals(answer)) {
				key = "ServerError";
			} else if ("100".equals(answer)) {
				key = "OfflineError";
			}
			MessageBox box = new MessageBox(mainShell, SWT.OK | SWT.ICON_INFORMATION);
			box.setMessage(getMessage(key));
			box.open();
		} else {
			new RegisterDialog(mainShell, mainInstance, config).showDialog();
		}
		// Always cleared, because either branch may have changed the licence.
		licenseStatus = null;
	}

	/** Tray "RegisterOrNot": the same as selectJ. */
	static void showRegistration() {
		selectJ();
	}

	/**
	 * Start-up licence gate: without a valid licence the licence dialog (days left and Trial,
	 * or expired without Trial). Cancel quits; after the trial only a registered key goes on.
	 *
	 * @return false when the program must quit
	 */
	private static boolean licenseGate() {
		LicenseManager.initialize(XmlConfig.getVersion(), config);
		LicenseStatus status = getLicenseStatus();
		if (status == LicenseStatus.VALID_LICENSE) return true;
		LicenseDialog dialog = new LicenseDialog(mainShell, config, status == LicenseStatus.TRIAL_PERIOD);
		dialog.setMessages(mainInstance);
		boolean confirmed = dialog.show();
		// Cleared so that a key entered in the dialog is seen. During the trial, confirming is
		// enough; after it, only a valid licence goes on.
		licenseStatus = null;
		return confirmed && (status == LicenseStatus.TRIAL_PERIOD || getLicenseStatus() == LicenseStatus.VALID_LICENSE);
	}

	// ---------------------------------------------------------------- News and notifications

	/** The news icon of the main window. */
	static Label notifyLabel;

	/** News icon images: normal and hover, with and without news. */
	static Image alertIcon, normalIcon, newsImage, noNewsImage;

	/** The licence server's notice of this start; empty for no news. */
	static volatile String newsMessage = "";

	/** Asks the licence server for notices; keeps the notice key once the news was read. */
	static LicenseNotifier configWatcher;

	/** Fetches this start's notice on its own thread (the server may answer slowly), then the news icon shows it. */
	private static void fetchNews() {
		newsMessage = configWatcher.notifyServer();
		// The window may be closed before the server answers, hence the dispose check.
		display.asyncExec(() -> {
			if (!notifyLabel.isDisposed()) notifyLabel.setImage(newsMessage.isEmpty() ? normalIcon : alertIcon);
		});
	}

	// ---------------------------------------------------------------- Options and settings

	/** Preview font heights applied by SmallFontListener to LargestFontListener (Reset restores FONT_HEIGHT_DEFAULT). */
	static final int FONT_HEIGHT_SMALL = 8, FONT_HEIGHT_DEFAULT = 10, FONT_HEIGHT_LARGE = 12, FONT_HEIGHT_LARGER = 14, FONT_HEIGHT_LARGEST = 16;

	/**
	 * Menu "othermenu_option" and the first-run guide: the index option dialog. OK saves
	 * config.xml (and, outside the guide, builds the index when the index folder holds none);
	 * Cancel restores the search-folder rules.
	 *
	 * @param ui the translator of the dialog
	 * @param guide true for the first-run guide
	 * @return true when the options were saved
	 */
	static boolean showIndexOptions(MainUI ui, boolean guide) {
		IndexOptionDialog dialog = new IndexOptionDialog(mainShell, config, searchFolders);
		dialog.setMessages(ui);
		// The dialog edits searchFolders in place; a cancel reloads them from config.
		dialog.showDialog(guide);
		if (dialog.isCancelled()) {
			config.loadSearchFolders(searchFolders);
			return false;
		}
		config.save();
		refreshLayoutViews();
		// The first-run guide leaves the build to startServices.
		if (!guide && config.getLatestIndexNumber() == -1) createIndex(true, true);
		return true;
	}

	/** Sets the preview font height (saved as TextFontSize). */
	static void applyFontHeight(MainUI ui, int fontHeight) {
		contentViewer.setFontHeight(fontHeight);
	}

	/** Restores the default preview font height. */
	static void resetSettings() {
		applyFontHeight(mainInstance, FONT_HEIGHT_DEFAULT);
	}

	/** Turns the log lines of searchplusplus.log on or off. */
	static void setLoggingFlag(boolean enabled) {
		Utils.debugMode = enabled;
	}

	// ---------------------------------------------------------------- Hooks called by main / window building

	/** First run (IndexDir none): the index options as a guide; startServices then builds the index it set up. */
	private static void firstRunSetup() {
		showIndexOptions(mainInstance, true);
	}

	/**
	 * After the window is built: joins the indexer, text extractor, info box, tray, resident
	 * monitor, hotkey hook, mouse shake and idle time (input seen) to this instance, asks for news, and starts the
	 * first build or resumes one a failed file ended (LasttimeReturnValue -1).
	 */
	private static void startServices() {
		FileIndexer.setListener(mainInstance);
		TextExtractor.setTranslator(mainInstance);
		infoBox = new InfoBox();
		infoBox.init(mainInstance, config, searchFolders);
		TrayManager.initTray(mainInstance, mainShell, config, mainInstance, infoBox);
		// Index agent "0" starts no resident monitor.
		if (!"0".equals(config.getIndexAgent())) TrayManager.startMonitor();
		Utils.mode = config.getKeyboardMonitorEnable();
		Utils.hotkeyIndex = Integer.parseInt(config.getMainScreenHotkey());
		SystemKBHook.addListener(new HotkeyListener(mainInstance));
		SystemKBHook.start(display);
		new ShakeWatcher(display, mainInstance, config);
		API.Win32API.watch(display);
		configWatcher = new LicenseNotifier(config);
		new Thread(MainUI::fetchNews, "LicenseNotifier").start();
		// A run that ended at a failed file (-1) resumes there (option 3). Otherwise a set index
		// folder with no index is built from scratch.
		if (config.getLasttimeReturnValue() == -1 && !config.getInterruptedFileName().isEmpty()) {
			createIndex(true, false);
		} else if (!"none".equals(config.getIndexDir()) && config.getLatestIndexNumber() == -1) {
			createIndex(true, true);
		}
	}
}
