package ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;

/**
 * The listener interface for receiving otherText events. 
 */
final class OtherTextListener extends KeyAdapter {

	/** The owner. */
	private FilterDialog owner;

	/**
	 * Instantiates a new other text listener.
	 * 
	 * @param owner
	 *            the owner dialog
	 */
	OtherTextListener(FilterDialog owner) {
		this.owner = owner;
	}

	/**
	 * {@inheritDoc} Process event when a key is pressed in the other text field
	 */
	public final void keyPressed(KeyEvent event) {
		// keyPressed runs before the key's character is inserted, so clearing the hint here leaves
		// only the typed character.
		String grayString = owner.messages.translate("FilterDlgTxtFileTypeInit");
		if (grayString.equals(owner.otherTextField.getText())) {
			owner.otherTextField.setText("");
		}

		// Black marks real input, as opposed to the gray hint.
		Color blackText = Display.getCurrent().getSystemColor(SWT.COLOR_BLACK);
		owner.otherTextField.setForeground(blackText);
	}

	/**
	 * {@inheritDoc} Process actions when key released
	 */
	public final void keyReleased(KeyEvent event) {
		// keyReleased sees the text after the change. Emptying the field unchecks other, and it
		// turns the file type filter off when no type stays checked. Any text checks both.
		if (owner.otherTextField.getText().isEmpty()) {
			owner.otherButton.setSelection(false);
			if (!owner.rtfButton.getSelection() && !owner.htmlButton.getSelection()
					&& !owner.csvButton.getSelection() && !owner.txtButton.getSelection() 
					&& !owner.pdfButton.getSelection() && !owner.wriButton.getSelection()
					&& !owner.pptxButton.getSelection() && !owner.pptButton.getSelection()
					&& !owner.docxButton.getSelection() && !owner.docButton.getSelection()
					&& !owner.xlsxButton.getSelection() && !owner.xlsButton.getSelection()
					&& !owner.otherButton.getSelection()){
				owner.fileTypeFilterButton.setSelection(false);
			}
		} else {
			owner.otherButton.setSelection(true);
			owner.fileTypeFilterButton.setSelection(true);
		}
	}
}
