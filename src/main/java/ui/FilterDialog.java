package ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * This dialog to let user fill the filter information
 */
public final class FilterDialog extends Dialog {

	/** The shell -- for this dialog when it shows modally. */
	Shell shell;

	/** The translator -- to translate the strings in this dialog. */
	Translator messages;

	/** Whether the user confirmed the dialog. */
	boolean accepted;

	/** The settings which holds the configs in this dialog form. */
	FilterSettings settings = null;

	/** All the components that used to hold the user configs in the dialog. */
	Button xlsButton, xlsxButton, docButton, docxButton, pptButton, pptxButton,
			wriButton, pdfButton, txtButton, csvButton, htmlButton, rtfButton,
			otherButton, fileTypeFilterButton;

	/** The time filter button. */
	private Button timeFilterButton;

	/**
	 * The text field used to input other file types not satisfy the generated
	 * ones.
	 */
	Text otherTextField;

	/** The controls to input the start date and end date. */
	private DateTime startDatePicker, endDatePicker;

	/** The start label and end label. */
	private Label startLabel, endLabel;

	/**
	 * Instantiates a new filter dialog.
	 * 
	 * @param parent
	 *            the parent shell
	 * @param settings
	 *            the filter settings to be shown and edited.
	 */
	public FilterDialog(Shell parent, FilterSettings settings) {
		// The dialog builds its own shell in showDialog, so no widgets exist until then.
		super(parent, SWT.NONE);
		this.settings = settings;
	}

	/**
	 * Sets the translator for this dialog
	 * 
	 * @param messages
	 *            the translator
	 */
	public final void setMessages(Translator messages) {
		this.messages = messages;
	}

	/**
	 * Get the current settings.
	 * 
	 * @return the settings in this dialog
	 */
	public final FilterSettings getSettings() {
		return settings;
	}

	/**
	 * Apply or load the settings to dialog components
	 * 
	 * @param target
	 *            use the target boolean value to indicate the direction of the
	 *            applying actions, if true, this applys the dialog settings to
	 *            the dialog components, if false, this apply the dialog
	 *            components values to the settings
	 */
	final void applySettings(boolean target) {
		if (target) {
			if (settings != null) {
				// Needs the controls created by showDialog. If the settings are null, the controls
				// keep their current values.
				fileTypeFilterButton.setSelection(settings.fileTypeFilter);
				xlsxButton.setSelection(settings.xlsx);
				xlsButton.setSelection(settings.xls);
				docxButton.setSelection(settings.docx);
				docButton.setSelection(settings.doc);
				pptxButton.setSelection(settings.pptx);
				pptButton.setSelection(settings.ppt);
				wriButton.setSelection(settings.wri);
				pdfButton.setSelection(settings.pdf);
				txtButton.setSelection(settings.txt);
				csvButton.setSelection(settings.csv);
				htmlButton.setSelection(settings.html);
				rtfButton.setSelection(settings.rtf);
				otherButton.setSelection(settings.other);
				// An empty otherTypes leaves the field blank, and refreshState then puts the gray
				// hint in it.
				otherTextField.setText(settings.otherTypes);

				timeFilterButton.setSelection(settings.timeFilter);
				// SWT DateTime months run from 0 to 11. The settings keep the same zero-based
				// value because they are read back with getMonth.
				startDatePicker.setYear(settings.startYear);
				startDatePicker.setMonth(settings.startMonth);
				startDatePicker.setDay(settings.startDay);
				endDatePicker.setYear(settings.endYear);
				endDatePicker.setMonth(settings.endMonth);
				endDatePicker.setDay(settings.endDay);
			}
		} else {
			if (settings != null) {
				settings.fileTypeFilter = fileTypeFilterButton.getSelection();
				settings.xlsx = xlsxButton.getSelection();
				settings.xls = xlsButton.getSelection();
				settings.docx = docxButton.getSelection();
				settings.doc = docButton.getSelection();
				settings.pptx = pptxButton.getSelection();
				settings.ppt = pptButton.getSelection();
				settings.wri = wriButton.getSelection();
				settings.pdf = pdfButton.getSelection();
				settings.txt = txtButton.getSelection();
				settings.csv = csvButton.getSelection();
				settings.html = htmlButton.getSelection();
				settings.rtf = rtfButton.getSelection();
				settings.other = otherButton.getSelection();
				settings.otherTypes = otherTextField.getText();

				// The field may still hold the gray hint from refreshState. That text is stored as
				// empty so the hint is never taken as a file type.
				String grayString = messages
						.translate("FilterDlgTxtFileTypeInit");
				if (grayString.equals(settings.otherTypes)) {
					settings.otherTypes = "";
				}

				settings.timeFilter = timeFilterButton.getSelection();
				settings.startYear = startDatePicker.getYear();
				settings.startMonth = startDatePicker.getMonth();
				settings.startDay = startDatePicker.getDay();
				settings.endYear = endDatePicker.getYear();
				settings.endMonth = endDatePicker.getMonth();
				settings.endDay = endDatePicker.getDay();
			}
		}
	}

	/**
	 * Restore the default settings and show them in the dialog. They are a new
	 * settings object, so that Cancel leaves the caller's settings as they were.
	 */
	final void resetSettings() {
		settings = new FilterSettings();
		applySettings(true);
	}

	/**
	 * refresh the components to set the state for the controls.
	 */
	final void refreshState() {
		// This runs after applySettings(true), so the enabled state follows the loaded check box
		// values.
		updateFileTypeControls();
		updateDateControls();
		// An empty field gets the translated hint in gray. OtherTextListener clears it on the
		// first key press.
		if (otherTextField.getText().isEmpty()) {
			String grayString = messages
					.translate("FilterDlgTxtFileTypeInit");
			otherTextField.setText(grayString);
		}
	}

	/**
	 * Update the enable of the file type controls
	 */
	final void updateFileTypeControls() {
		xlsxButton.setEnabled(fileTypeFilterButton.getSelection());
		xlsButton.setEnabled(fileTypeFilterButton.getSelection());
		docxButton.setEnabled(fileTypeFilterButton.getSelection());
		docButton.setEnabled(fileTypeFilterButton.getSelection());
		pptxButton.setEnabled(fileTypeFilterButton.getSelection());
		pptButton.setEnabled(fileTypeFilterButton.getSelection());
		wriButton.setEnabled(fileTypeFilterButton.getSelection());
		pdfButton.setEnabled(fileTypeFilterButton.getSelection());
		txtButton.setEnabled(fileTypeFilterButton.getSelection());
		csvButton.setEnabled(fileTypeFilterButton.getSelection());
		htmlButton.setEnabled(fileTypeFilterButton.getSelection());
		rtfButton.setEnabled(fileTypeFilterButton.getSelection());
		otherButton.setEnabled(fileTypeFilterButton.getSelection());
		otherTextField.setEnabled(fileTypeFilterButton.getSelection());
	}

	/**
	 * Update the enable of the date controls
	 */
	final void updateDateControls() {
		startDatePicker.setEnabled(timeFilterButton.getSelection());
		endDatePicker.setEnabled(timeFilterButton.getSelection());
		startLabel.setEnabled(timeFilterButton.getSelection());
		endLabel.setEnabled(timeFilterButton.getSelection());
	}

	/**
	 * This method initializes this dialog and shows it to the user, tell the
	 * caller whether user confirmed the dialog.
	 * 
	 * @return if user confirms the dialog
	 */
	public final boolean showDialog() {
		// Reset first so that closing without accepting returns false.
		this.accepted = false;

		String dlgTitle = messages.translate("FilterDlgCaption");

		Shell parentShell = getParent();
		// The style has TITLE without CLOSE, so there is no close box and the user leaves through
		// the buttons. APPLICATION_MODAL blocks input to the other windows.
		shell = new Shell(parentShell, SWT.TITLE
				| SWT.APPLICATION_MODAL);
		shell.setText(dlgTitle);
		int shellWidth = 462;
		int shellHeight = 312;
		shell.setSize(shellWidth, shellHeight);

		// Align to the center of the parent shell.
		Point parentSize = parentShell.getSize();
		Point parentLoc = parentShell.getLocation();
		Point myShellSize = shell.getSize();
		// For example, a parent at x=100 that is 800 wide and this 462 wide shell give 100 + 400 -
		// 231 = 269.
		shell.setLocation(parentLoc.x + parentSize.x / 2 - myShellSize.x / 2,
				parentLoc.y + parentSize.y / 2 - myShellSize.y / 2);

		// File Type Filter check box
		fileTypeFilterButton = new Button(shell, SWT.CHECK);
		fileTypeFilterButton.addSelectionListener(new FileTypeToggleListener(
				this));
		// This overlaps the top edge of fileTypeGroup, at 15,20, so the check box heads that
		// group.
		fileTypeFilterButton.setBounds(10, 20, 178, 16);
		fileTypeFilterButton.setText(messages.translate("FileTypeFilter"));

		// Cancel button
		Button cancel = new Button(shell, SWT.NONE);
		cancel.addSelectionListener(new FilterCancelListener(this));
		cancel.setBounds(369, 249, 77, 26);
		cancel.setText(messages.translate("Cancel"));

		// File types groups
		Group fileTypeGroup = new Group(shell, SWT.NONE);
		fileTypeGroup.setBounds(15, 20, 431, 130);

		xlsButton = new Button(fileTypeGroup, SWT.CHECK);
		xlsButton.setBounds(10, 25, 78, 16);
		xlsButton.setText("*.xls");

		docButton = new Button(fileTypeGroup, SWT.CHECK);
		docButton.setText("*.doc");
		docButton.setBounds(10, 47, 78, 16);

		pptButton = new Button(fileTypeGroup, SWT.CHECK);
		pptButton.setText("*.ppt");
		pptButton.setBounds(10, 71, 78, 16);

		xlsxButton = new Button(fileTypeGroup, SWT.CHECK);
		xlsxButton.setText("*.xlsx");
		xlsxButton.setBounds(119, 25, 78, 16);

		docxButton = new Button(fileTypeGroup, SWT.CHECK);
		docxButton.setText("*.docx");
		docxButton.setBounds(119, 47, 63, 16);

		pptxButton = new Button(fileTypeGroup, SWT.CHECK);
		pptxButton.setText("*.pptx");
		pptxButton.setBounds(119, 71, 78, 16);

		wriButton = new Button(fileTypeGroup, SWT.CHECK);
		wriButton.setText("*.wri");
		wriButton.setBounds(207, 25, 46, 16);

		pdfButton = new Button(fileTypeGroup, SWT.CHECK);
		pdfButton.setText("*.pdf");
		pdfButton.setBounds(207, 47, 57, 16);

		txtButton = new Button(fileTypeGroup, SWT.CHECK);
		txtButton.setText("*.txt");
		txtButton.setBounds(207, 71, 57, 16);

		csvButton = new Button(fileTypeGroup, SWT.CHECK);
		csvButton.setText("*.csv");
		csvButton.setBounds(288, 25, 46, 16);

		htmlButton = new Button(fileTypeGroup, SWT.CHECK);
		htmlButton.setText("*.htm;*.html");
		htmlButton.setBounds(288, 47, 83, 16);

		rtfButton = new Button(fileTypeGroup, SWT.CHECK);
		rtfButton.setText("*.rtf");
		rtfButton.setBounds(288, 71, 83, 16);

		otherButton = new Button(fileTypeGroup, SWT.CHECK);
		otherButton.setText("other");
		otherButton.setBounds(10, 99, 63, 16);

		otherTextField = new Text(fileTypeGroup, SWT.BORDER);

		// Gray marks the hint text. OtherTextListener switches to black once the user types.
		Color grayText = Display.getCurrent().getSystemColor(SWT.COLOR_GRAY);
		otherTextField.setForeground(grayText);
		otherTextField.addKeyListener(new OtherTextListener(this));
		otherTextField.setBounds(85, 97, 324, 21);

		// Time Filter check box
		timeFilterButton = new Button(shell, SWT.CHECK);
		timeFilterButton.addSelectionListener(new TimeToggleListener(this));
		timeFilterButton.setText(messages.translate("TimeFilter"));
		// This overlaps the top edge of timeGroup so the check box heads that group.
		timeFilterButton.setBounds(10, 167, 178, 16);

		// date picker and its group
		Group timeGroup = new Group(shell, SWT.NONE);
		timeGroup.setBounds(15, 167, 431, 63);

		// start date
		startLabel = new Label(timeGroup, SWT.SHADOW_NONE);
		startLabel.setText(messages.translate("StartDate"));
		startLabel.setBounds(16, 25, 73, 20);
		// end date
		endLabel = new Label(timeGroup, SWT.SHADOW_NONE);
		endLabel.setText(messages.translate("EndDate"));
		endLabel.setBounds(211, 25, 71, 20);
		startDatePicker = new DateTime(timeGroup, SWT.DATE | SWT.DROP_DOWN);
		// The month argument is zero-based. applySettings(true) replaces this date when settings
		// is non-null.
		startDatePicker.setDate(1946, 01, 14);
		startDatePicker.setBounds(95, 22, 110, 24);

		endDatePicker = new DateTime(timeGroup, SWT.DATE | SWT.DROP_DOWN);
		endDatePicker.setBounds(288, 22, 120, 24);

		// OK button
		Button ok = new Button(shell, SWT.NONE);
		ok.addSelectionListener(new FilterOkListener(this));
		ok.setText("OK");
		ok.setBounds(277, 249, 77, 26);

		// Reset button
		Button resetButton = new Button(shell, SWT.NONE);
		resetButton.addSelectionListener(new FilterResetListener(this));
		resetButton.setText(messages.translate("Reset"));
		resetButton.setBounds(187, 249, 77, 26);

		// Show the dialog and apply the settings to the components.
		shell.open();
		// Settings are applied after open, and refreshState runs after them so the enabled states
		// match the loaded values.
		applySettings(true);
		refreshState();

		Display display = parentShell.getDisplay();
		// Runs until a listener disposes the shell. accepted is returned as it stands at that
		// moment.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}

		return accepted;
	}
}
