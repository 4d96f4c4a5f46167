/*
 * When Enter or keypad Enter is released in the path field, adds each ';'-separated path to the
 * index panel.
 */
package ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

final class SearchKeyAdapter extends KeyAdapter {
	private IndexPanel searchWidget;

	SearchKeyAdapter(IndexPanel panel) {
		super();
		searchWidget = panel;
	}

	public final void keyReleased(KeyEvent e) {
		if (e.keyCode != SWT.CR && e.keyCode != SWT.KEYPAD_CR) {
			return;
		}
		
		String url = searchWidget.checkedPathsText.getText().trim();
		System.out.println("--" + url);
		// The parts are not trimmed one by one: "a; b" adds "a" and " b". Without a ';' the whole
		// trimmed text is added, even when it is empty.
		if (url.contains(";")) {
			String[] urls = url.split(";");
			for (String singleUrl : urls) {					
				searchWidget.addFolder(singleUrl);
			}						
		} else {			
			searchWidget.addFolder(url);							
		}
	}
}
