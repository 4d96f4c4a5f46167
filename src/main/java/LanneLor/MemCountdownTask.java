package LanneLor;

import org.eclipse.swt.widgets.Display;

/**
 * 倒计时任务.
 *
 */
final class MemCountdownTask implements Runnable {
	
	/** 窗口显示 */
	private final Display display;
	
	/**
	 * @param display 显示
	 */
	MemCountdownTask(final Display display) {
		this.display = display;
	}
	
	
	@Override
	public final void run() {
		// One tick per second; at 10 the search starts. Stops when keepTimer is cleared or the
		// label is disposed.
		LanneLorApp.tickCount++;
		if (LanneLorApp.infoLabel != null && !LanneLorApp.infoLabel.isDisposed()) {
			LanneLorApp.infoLabel.setText(LanneLorApp.getMessage("InitMemText") + " "
					+ String.valueOf(LanneLorApp.tickCount));
			if (LanneLorApp.tickCount >= 10) {
				LanneLorApp.runSearch();
			} else if (LanneLorApp.keepTimer) {
				display.timerExec(1000, this);
			}
		}
	}

};
