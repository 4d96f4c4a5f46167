/*
 * Copies or moves a list of paths into one destination on a background thread. For each path it
 * reports progress to the controller, then sends files to the file copy or move helper and
 * directories to the directory helper. When the loop finishes, the controller is told the
 * operation ended. The copy flag picks both the helper and the command name that is reported.
 */
package ui;

import java.io.File;

public final class FileCopyThread extends Thread {
	private UiController listener;
	private String[] files;
	private String destination;
	private boolean copy;

	public final void configure(UiController listener, String[] files,
			String destination, boolean copy) {
		this.listener = listener;
		this.files = files;
		this.copy = copy;
		this.destination = destination;
	}

	@Override
	public final void run() {
		try {
			// The starting action code is passed to the first file transfer, and each result is
			// fed into the next call.
			int action = 999;
			File source;
			File target = new File(this.destination);
			for (String file : files) {
				source = new File(file);
				listener.operatingOn(this.getCommandName(), file);

				if (!source.isDirectory()) {
					if (copy)
						action = MainUI.copyFile(source, target, action);
					else
						action = MainUI.moveFile(source, target, action);
					// 0 stops the remaining transfers
					if (action == 0)
						break;
				} else {
					// Directory transfers return no action code, so they can neither stop the loop
					// nor change the code passed to later files.
					if (copy)
						MainUI.copyDirectory(source, target);
					else
						MainUI.moveDirectory(source, target);
				}
			}
			listener.fileOperationEnded(this.getCommandName(), destination);
		} catch (Exception ex) {
			// An exception ends the loop early and skips fileOperationEnded, so the controller
			// gets no end notice.
			System.out.println(ex.getMessage());
			Utils.log(ex.getMessage());
		}

	}

	private String getCommandName() {
		String name = "";
		if (copy)
			name = "copyCmd";
		else
			name = "moveCmd";
		return name;
	}
}
