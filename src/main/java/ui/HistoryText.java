/*
 * A Text field with a remembered input history that is shown in a popup table. initPopup builds
 * the popup shell and table, attaches this package's listener classes to them, and loads the saved
 * entries. The history is kept in insertion order in a LinkedHashSet capped at about 200 entries,
 * and it is read from and written to a ';'-separated file. The suppressed flag lets key handling
 * change the text without the Modify listener refilling the popup.
 */
package ui;

import java.io.File;
import java.util.LinkedHashSet;

import org.apache.commons.io.FileUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;

public final class HistoryText extends Text {
	Table table;
	LinkedHashSet history = new LinkedHashSet();
	boolean suppressed = false;
	String historyFilePath = ".Keys";


	/**
	 * SWT rejects subclasses of its widgets unless checkSubclass is overridden; the empty body
	 * allows extending Text.
	 */
	public final void checkSubclass() {
	}


	public final void setSuppressed(boolean b) {
		this.suppressed = b;
	}


	private void loadHistory() {
		try {
			// The path is relative, so the file is resolved against the working directory.
			File file = new File(this.historyFilePath);
			if (!file.exists()) {
				return;
			}

			String text = FileUtils.readFileToString(file);
			if (text.isEmpty()) {
				return;
			}

			// Entries are separated by ';', the same format SaveOnDisposeListener writes.
			String[] texts = text.split(";");
			for (int i = 0; i < texts.length; i++) {
				addHistory(texts[i]);
			}
		}
		catch (Exception ex) {
			System.out.println(ex.getMessage());
			Utils.log(ex.getMessage());
		}
	}


	public HistoryText(Composite parent, int style) {
		// The style argument is not passed on; the field always gets SWT.BORDER.
		super(parent, SWT.BORDER);
	}


	public final void addHistory(String text) {
		// One entry is evicted per call when the size is above 200, so the set settles at 201
		// entries; adding an existing entry keeps its old position.
		if (this.history.size() > 200) {
			this.history.remove(this.history.iterator().next());
		}

		this.history.add(text);
	}


	public final void initPopup(Display display, Shell shell) {
		final Shell popupShell = new Shell(display, SWT.ON_TOP);
		popupShell.setLayout(new FillLayout());

		// The table is created before the listeners below, which are registered on it or read it.
		this.table = new Table(popupShell, SWT.SINGLE);
		
		addListener(SWT.KeyDown, new DropdownKeyListener(this, popupShell));
		
		addListener(SWT.Modify, new SearchTextListener(this, display, shell, popupShell));

		this.table.addListener(SWT.DefaultSelection, new TableSelectListener(this, popupShell));

		this.table.addListener(SWT.KeyDown, new EscapeKeyListener(this, popupShell));

		DelayedFocusListener focusListener = new DelayedFocusListener(this, display, this, popupShell);
		// The same listener sits on both the table and the text field, so moving focus between the
		// two leaves the popup open.
		this.table.addListener(SWT.FocusOut, focusListener);
		addListener(SWT.FocusOut, focusListener);

		shell.addListener(SWT.Move, new HideShellListener(this, popupShell));

		addDisposeListener(new SaveOnDisposeListener(this));
		loadHistory();
	}
}
