package DeleteTool;

import ui.Utils;

/**
 * 命令线程.
 *
 */
final class CommandThread extends Thread {

	/** 命令 */
	private final String command;

	/**
	 * 构造方法.
	 *
	 * @param command
	 *            命令
	 */
	CommandThread(final String command) {
		super();
		this.command = command;
	}

	@Override
	public final void run() {
		try {
			// The script path is the sole array element, so spaces in it are not split.
			Runtime.getRuntime().exec(new String[] { this.command });
		} catch (final Exception e) {
			Utils.logError(e.getMessage());
		}
	}
}
