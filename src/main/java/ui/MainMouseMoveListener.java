package ui;

import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseMoveListener;

/**
 * Any mouse move resets hover images to their resting state. License status, search state and
 * pending news decide which images.
 */
final class MainMouseMoveListener implements MouseMoveListener {
	public final void mouseMove(MouseEvent event) {

		// link is no longer hovered
		MainUI.imageChanged = false;

		// set the register link
		if (MainUI.getLicenseStatus() == LicenseStatus.VALID_LICENSE) {
			MainUI.registerLink.setBackgroundImage(MainUI.validLinkImage);
		} else {
			MainUI.registerLink.setBackgroundImage(MainUI.invalidLinkImage);
		}

		// reset the home page logo
		if (MainUI.searchStopped) {
			// The logo is reset only while no search is running.
			MainUI.homeLogo.setImage(MainUI.homeLogoImage);
		}

		// set notify image
		if (!MainUI.newsMessage.isEmpty()) {
			MainUI.notifyLabel.setImage(MainUI.alertIcon);
		} else {
			MainUI.notifyLabel.setImage(MainUI.normalIcon);
		}
	}
}
