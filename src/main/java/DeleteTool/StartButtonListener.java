package DeleteTool;

import app.config.SearchLog;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import ui.Utils;

/**
 * 开始按钮监听事件.
 *
 */
final class StartButtonListener extends SelectionAdapter {
	@Override
	public final void widgetSelected(final SelectionEvent event) {
		// One button serves two steps, told apart by its translated text: StartDelete writes the
		// script, any other label closes the window.
		final String buttonText = DeleteToolApp.actionButton.getText();
		if (buttonText.equals(DeleteToolApp.getMessage("StartDelete"))) {
			// 开始卸载.
			DeleteToolApp.actionButton.setEnabled(false);
			try {
				// 端口被占用时执行命令
				if (DeleteToolApp.isPortInUse()) {
					try {
						Runtime.getRuntime().exec(Utils.portInUseCommand);
					} catch (final IOException e) {
						Utils.logError(e.getMessage());
					}
				}
				// 等待一秒
				try {
					Thread.sleep(1000);
				} catch (final InterruptedException e) {
					// NO OP
				}

				// 删除索引
				if (!"0".equals(DeleteToolApp.config.getIndexAgent())
						&& !"1".equals(DeleteToolApp.config.getIndexAgent())) {
					final String indexdir = DeleteToolApp.config.getIndexDir();
					DeleteToolApp.statusLabel.setText(DeleteToolApp.getMessage("Deleting")
							+ DeleteToolApp.getMessage("Indexdata"));
					Utils.deleteIndexData(indexdir);
				}

				// 删除开始链接
				DeleteToolApp.statusLabel.setText(DeleteToolApp.getMessage("Deleting")
						+ " link");
				String startupFolder = Utils.getShellFolder("Startup");
				DeleteToolApp.deleteStartupLink(startupFolder);
				// The per-user startup link is always tried; the common one only when its folder
				// is known.
				startupFolder = Utils.getCommonStartupLink();
				if (!startupFolder.isEmpty()) {
					DeleteToolApp.deleteStartupLink(startupFolder);
				}

				// 删除数据和程序的批处理代码.
				final File scriptFile = File.createTempFile("delfile", ".bat");
				// Kept so the close paths can schedule this script as a shutdown hook.
				DeleteToolApp.tempScriptPath = scriptFile.getCanonicalPath();
				String deleteCommand = "";
				// The install folder is the parent of the working directory; the script changes to
				// it first.
				final String softAppPath = new File("..").getCanonicalPath();
				deleteCommand += "cd \"" + softAppPath + "\""
						+ System.getProperty("line.separator");
				// Every entry is guarded by if exist; *.lnk is passed to cmd as a wildcard.
				for (int i = 0; i < DeleteToolApp.deleteFileNames.length; i++) {
					final String path = Utils.joinPath(softAppPath,
							DeleteToolApp.deleteFileNames[i]);
					deleteCommand += "if exist \"" + path + "\" del /Q \""
							+ path + "\""
							+ System.getProperty("line.separator");
				}
				// 删除指定目录
				String dirCommand = "";
				for (int i = 0; i < DeleteToolApp.deleteDirNames.length; i++) {
					final String path = Utils.joinPath(softAppPath,
							DeleteToolApp.deleteDirNames[i]);
					// rd /S /Q removes each folder with its contents without prompting.
					dirCommand += "if exist \"" + path + "\" rd /Q /S \""
							+ path + "\""
							+ System.getProperty("line.separator");
				}
				String command = "@echo off" + System.getProperty("line.separator") +
						deleteCommand + dirCommand;
				FileUtils.write(scriptFile, command, "SJIS");

				DeleteToolApp.statusLabel.setText(DeleteToolApp.getMessage("DeletingOnExit"));
				// The new label switches the button to its close role on the next click.
				DeleteToolApp.actionButton.setText(DeleteToolApp.getMessage("DelButton"));
				DeleteToolApp.actionButton.setEnabled(true);

			} catch (final Exception e) {
				Utils.logError(e.getMessage());
				DeleteToolApp.statusLabel.setText(e.toString());
				// On failure the button is enabled again, still labelled StartDelete, so the user
				// can retry.
				DeleteToolApp.actionButton.setEnabled(true);
			}
		} else {
			// 关闭
			try {
				SearchLog.closeLogger();
				DeleteToolApp.languageStream.close();
				if (!DeleteToolApp.exiting
						&& !DeleteToolApp.tempScriptPath.isEmpty()) {
					final File tempScriptFile = new File(
							DeleteToolApp.tempScriptPath);
					if (tempScriptFile.exists()) {
						Runtime.getRuntime().addShutdownHook(
								new CommandThread(DeleteToolApp.tempScriptPath));
					}
				}
			} catch (final Exception e) {
				Utils.logError(e.getMessage());
			}
			// dispose() does not fire SWT.Close, so the cleanup CloseListener would do is done
			// above instead.
			DeleteToolApp.shell.dispose();
		}
	}

}
