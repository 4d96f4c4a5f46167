package ui;

import java.util.Calendar;

/**
 * The settings shown and edited in the filter dialog: which file types and
 * which modification period the search results are limited to.
 */
public final class FilterSettings {

	/** Whether the file type filter is on. */
	public boolean fileTypeFilter;

	/** The file types offered by the dialog. */
	public boolean xlsx, xls, docx, doc, pptx, ppt, wri, pdf, txt, csv, html, rtf, other;

	/** Other file types typed by the user, "" when none. */
	public String otherTypes;

	/** Whether the time filter is on. */
	public boolean timeFilter;

	/** The start and end dates (month 0-based, as SWT DateTime). */
	public int startYear, startMonth, startDay, endYear, endMonth, endDay;

	/**
	 * Instantiates the settings with the default values.
	 */
	public FilterSettings() {
		reset();
	}

	/**
	 * Restores the default settings: no filter on, no file type chosen, the
	 * period from the dialog's preset start date to today.
	 */
	public final void reset() {
		fileTypeFilter = false;
		xlsx = xls = docx = doc = pptx = ppt = wri = pdf = txt = csv = html = rtf = other = false;
		otherTypes = "";
		timeFilter = false;
		startYear = 1946;
		startMonth = 1;
		startDay = 14;
		Calendar today = Calendar.getInstance();
		endYear = today.get(Calendar.YEAR);
		endMonth = today.get(Calendar.MONTH);
		endDay = today.get(Calendar.DAY_OF_MONTH);
	}
}
