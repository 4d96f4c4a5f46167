/*
 * When the history text field is disposed, writes its history to the history file as one
 * ';'-joined string and logs any failure.
 */
package ui;

import java.io.File;
import java.util.LinkedHashSet;

import org.apache.commons.io.FileUtils;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;

final class SaveOnDisposeListener implements DisposeListener {
	private HistoryText historyText;
	
	SaveOnDisposeListener(HistoryText historyTextParam) {
		historyText = historyTextParam;
	}

	public final void widgetDisposed(DisposeEvent e) {
		try {
			File file = new File(historyText.historyFilePath);
			String text = "";
			// Entries are joined in insertion order, so "a" then "b" becomes "a;b"; the round trip
			// keeps entries intact only if none contains ';'.
			for (String s : (LinkedHashSet<String>)historyText.history) {					
				if (text.isEmpty()) {
					text = s;
				} else {
					text = text + ";" + s;
				}
			}
			// An empty history writes nothing and leaves any existing file unchanged.
			if (!text.isEmpty()) {
				FileUtils.writeStringToFile(file, text);
			}
		}
		catch (Exception ex) {
			Utils.log(ex.getMessage());
		}
	}
}
