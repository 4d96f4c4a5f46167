/*
 * A static manager for the system tray icon and for file-system monitoring of indexed folders.
 * initTray stores the shell, settings, translator and status box in static fields that the tray
 * menu classes read, then creates the tray item and its balloon tip, so it must run before those
 * classes are used. startMonitor and stopMonitor add and remove JNotify watches, whose ids are
 * kept in MainUI's list, and run the IndexMonitor's start or end on a MonitorThread. disposeTray
 * takes these down in order and, when exiting, also closes the main shell, the instance socket and
 * the program.
 */
package ui;

import java.io.InputStream;
import java.util.List;

import net.contentobjects.jnotify.JNotify;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolTip;
import org.eclipse.swt.widgets.Tray;
import org.eclipse.swt.widgets.TrayItem;

import app.config.RuleTable;
import app.config.XmlConfig;

public class TrayManager {
	static Shell mainShell;
	static XmlConfig settings;
	static Translator messages;
	private static InfoBox statusBox;	
	private static IndexMonitor monitor = null;
	
	/**
	 * Each menu key serves both as the translation key for an item's label and as the command that
	 * TrayMenuItemListener dispatches on.
	 */
	public static String trayMenuStatusKey = "TrayMenuStatus";
	public static String trayMenuIndexFilterKey = "TrayMenuIFilterStatus";
	public static String trayMenuSearchKey = "TrayMenuSearch";
	public static String trayRecreateIndexKey = "TrayRecreateIndex";	
	public static String trayMenuExitKey = "TrayMenuExit";
	public static String trayMenuStopKey = "TrayMenuStop";
	public static String registerOrNotKey = "RegisterOrNot";
	static String validateKey = "Validate";
	static String deRegisterKey = "DeRegister";
	public static String helpMenuKey = "othermenu_Help";	
	
	private static TrayItem trayItem = null;
	private static Listener trayListener = null;

	private static ToolTip trayToolTip = null;
	static MainUI mainUI = null;
	
	/**
	 * A balloon tip updates the shared ToolTip; otherwise only the tray item's hover text changes.
	 * Either call is ignored until initTray has created the widget it needs.
	 */
	public static void showTrayTip(String tip, boolean balloon) {
		if (balloon) {
			if (trayToolTip == null) return;
			trayToolTip.setMessage(tip);
			trayToolTip.setText(tip);					
			trayToolTip.setVisible(true);		
		} else {
			if (trayItem == null) return;
			trayItem.setToolTipText(tip);
			trayItem.setVisible(true);
		}
	}

	public static TrayItem initTray(MainUI uiParam, Shell shell, XmlConfig settingsParam, Translator messagesParam, InfoBox statusBoxParam) {				
		settings = settingsParam;
		messages = messagesParam;
		statusBox = statusBoxParam;
		mainUI = uiParam;
		try {
			Tray tray = Display.getDefault().getSystemTray();
			String iconPath = "note_2add.png";
			if (tray != null) {
				mainShell = shell;
				trayToolTip = new ToolTip(shell, SWT.BALLOON | SWT.ICON_INFORMATION);
				String tip = "";					
				// A progress of "100" selects the index-created message; any other value selects
				// the recreate message.
				if ("100".equals(settings.getProgress())) {
					tip = messages.translate("BalloonMsg") + messages.translate("IconMsgIndexCreated");
				} else {
					tip = messages.translate("BalloonMsg") + messages.translate("IconMsgIndexRecreate");
				}				
				trayToolTip.setMessage(tip);
				trayToolTip.setText(messages.translate("Title") + messages.translate("Version"));

				Image image;
				// The icon is a classpath resource next to this class, and try-with-resources
				// closes the stream once the Image is built; a missing resource throws before the
				// tray item exists and is only logged.
				try (InputStream in = TrayManager.class.getResource(iconPath).openStream()) {
					image = new Image(Display.getDefault(), in);
				}

				trayItem = new TrayItem(tray, SWT.NONE);
				trayItem.setImage(image);
				trayItem.setToolTipText(tip);
				trayItem.setToolTip(trayToolTip);	
				
				trayToolTip.setVisible(true);
				trayListener = new TrayMenuListener();

				// One TrayMenuListener handles both a right-click and a selection of the icon, so
				// either one opens the menu.
				trayItem.addListener(SWT.MenuDetect, trayListener);

				trayItem.addListener(SWT.Selection, trayListener);
			} else {
				Utils.log("Tray is Null");
			}
		} catch (Exception ex) {
			Utils.log(ex.getMessage());
		}
		// Returns the static field, which keeps its previous value (null on a first call) when
		// there is no tray or setup fails early.
		return trayItem;
	}
	
	private static synchronized void closeInstanceSocket() {
		try {
			// The field is cleared after closing, so a second call returns at once.
			if (MainUI.instanceSocket == null) return;
			MainUI.instanceSocket.close();
			MainUI.instanceSocket=null;	
		} catch (Exception ex) {
			Utils.log(ex.getMessage());
		}
	}

	public static void disposeTray(boolean exitProgram) {	
		if (mainUI != null) {
			// Indexing is stopped first, before the tray item and the watches are removed.
			MainUI.stopIndexing(true);
		}

		if (trayItem != null && !trayItem.isDisposed()) {
			trayItem.removeListener(SWT.MenuDetect, trayListener);
			trayItem.dispose();
			trayItem = null;
		}
		stopMonitor();
		
		// Without exitProgram only the tray item and the monitor are removed; the shell and the
		// process keep running.
		if (!exitProgram) return;

		Utils.flushLog();

		if (mainShell != null && !mainShell.isDisposed()) {
			mainShell.dispose();
			mainShell = null;
		}
		
		closeInstanceSocket();	
		MainUI.shutdown();
	}

	public static void showIndexStatus() {
		statusBox.showInfo();					
	}

	public static IndexMonitor startMonitor() {
		try {
			// Monitoring runs only when the tray-program setting is "1"; otherwise no watches are
			// set and null is returned.
			if (!"1".equals(settings.getTrayProgram())) return null;

			// Earlier watches and any running monitor are removed first, so repeated calls do not
			// stack watches.
			stopMonitor();

			//get IncludedList
			RuleTable rules = MainUI.getRuleTable();
			String includeList = rules.joinIncludePatterns();			
			String[] indexIncludedPathList = includeList.split(";");	

			monitor = new IndexMonitor(mainUI, 5000L, settings);									
			
			for (int i=0; i < indexIncludedPathList.length; i++) {
				// Blank entries from the split, such as the one after a trailing ';', are skipped.
				if (indexIncludedPathList[i] == null || indexIncludedPathList[i].trim().isEmpty()) {
					continue;
				}
				System.out.println(indexIncludedPathList[i]);
				int watchId = addWatch(indexIncludedPathList[i]);											
				if (watchId != -1)
					MainUI.getWatchIds().add(Integer.valueOf(watchId));
			}

			// The monitor thread starts only if at least one watch was registered, but the monitor
			// is returned either way.
			if (monitor != null && MainUI.getWatchIds().size() > 0) {
				Utils.log("Monitor starting...");		
				System.out.println("Monitor starting...");
				
				MonitorThread thread = new MonitorThread();
				thread.setMonitor(monitor, true);
				thread.start();				
			}
		} catch (Exception ex) {
			Utils.log(ex.getMessage());
		}
		return monitor;
	}

	private static int addWatch (String path) {
		int watchId = -1;

		try {
			FileChangeListener listener = new FileChangeListener();			
			listener.setTarget(MainUI.getWatchTarget());			
			// Watches the path and its subtree for every kind of file event; on failure it logs
			// and returns -1, which the caller skips.
			watchId = JNotify.addWatch(path, JNotify.FILE_ANY, true, listener);
			System.out.println("watchID = " + watchId);
		} catch (Exception ex) {
			Utils.log(ex.getMessage());
		}
		
		return watchId;
	}

	public static synchronized void stopMonitor() {
		try {
			for (Integer watch : (List<Integer>) MainUI.getWatchIds()) {
				JNotify.removeWatch(watch);
			}		
			MainUI.getWatchIds().clear();
			
			if (monitor == null) return;
			
			Utils.log("monitor ending...");
			System.out.println("EndMonitorFolders();");
			
			// The monitor's end runs on a separate thread, but join blocks the caller until it
			// finishes, and only then is the field cleared.
			MonitorThread thread = new MonitorThread();
			thread.setMonitor(monitor, false);
			thread.start();
			thread.join();			
			monitor = null;
		} catch (Exception ex) {
			Utils.log(ex.getMessage());
		}
	}
}
