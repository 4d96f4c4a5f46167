/*
 * Thread that either stops a given IndexMonitor or starts it after waiting for an earlier thread
 * with the monitor name to finish. setMonitor must be called before start. With starting false and
 * a monitor set, run stops the monitor at once and returns. Otherwise the thread joins the first
 * live thread named Utils.monitorThreadName, takes that name itself, and starts the monitor if one
 * is set.
 */
package ui;

public final class MonitorThread extends Thread {
	private IndexMonitor monitor = null;
	private boolean starting = true;

	public final void setMonitor(IndexMonitor monitor, boolean starting) {
		this.monitor = monitor;
		this.starting = starting;
	}

	@Override
	public final void run() {
		try {
			System.out.println("Before OnlyOneInstance()");
			if (monitor != null && !starting) {
				System.out.println("call monitor.stop");
				monitor.stop();
				return;
			}
			try {
				int activeCount = Thread.activeCount();
				Thread[] list = new Thread[activeCount];
				Thread.enumerate(list);
				for (int i = 0; i < activeCount; i++) {
					System.out.println("onlyOneinstance: " + activeCount + "-" + i + ":"
							+ list[i].getName());
					if (Utils.monitorThreadName.equals(list[i].getName())) {
						// Blocks until the earlier monitor thread ends, so two monitors never run
						// under this name at once.
						list[i].join();
						break;
					}
				}
			} catch (Exception e) {
				Utils.logError("error in stop the previous index creating thread.");
			}

			System.out.println("After OnlyOneInstance()");
			// The name is taken only after the join, so the search above cannot match this thread
			// itself.
			this.setName(Utils.monitorThreadName);

			if (monitor == null)
				return;

			if (starting) {
				System.out.println("run();start");
				monitor.start();
			} else {
				System.out.println("run();stop");
			}
		} catch (Exception e) {
			Utils.logError("monitor start error" + e.getMessage());
		}

	}

}
