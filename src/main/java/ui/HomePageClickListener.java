/*
 * On any mouse press, opens the localized MainHomePage message text through the platform's program
 * launcher.
 */
package ui;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.program.Program;

final class HomePageClickListener extends MouseAdapter {
	public final void mouseDown(MouseEvent event) {
		Program.launch(MainUI.getMessage("MainHomePage"));
	}
}
