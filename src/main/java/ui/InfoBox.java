/*
 * Builds and shows an information message box about the indexing setup. Its lines come from the
 * translator, the XML settings and the current rule of the rule table, which can be swapped
 * through setIndexes. The search folder, exclusions and index status appear only when the index
 * agent setting is not "0". The index folder and the hotkey line depend only on their own values.
 */
package ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;

import app.config.RuleTable;
import app.config.XmlConfig;

public final class InfoBox
{
	private Translator strings;
	private XmlConfig settings;
	private RuleTable indexes;
	
	public final void init(Translator strings, XmlConfig settings, RuleTable indexes)
	{
		this.settings = settings;
		this.strings = strings;
		this.indexes = indexes;
	}
	
	public final void setIndexes(RuleTable indexes)
	{
		this.indexes = indexes;
	}
	
	public final void showInfo()
	{
		String exclude, include , fileType;
		
		Shell shell = new Shell(Display.getDefault());
		MessageBox msgbox = new MessageBox(shell, SWT.ICON_INFORMATION | SWT.OK);
		msgbox.setText(strings.translate("Info"));
		String msg = "";
		
		if (!"0".equals(this.settings.getIndexAgent()))
		{
			int current = indexes.getIndex();
			System.out.println("index=" + current);

			include = indexes.getIncludePattern(current);
			exclude = indexes.getExcludePattern(current);
			// A null pattern becomes empty so that it can be appended without printing "null".
			if (include == null || include.isEmpty() || include.length() == 0)
				include = "";
			
			if (exclude == null || exclude.isEmpty() || exclude.length() == 0)
				exclude = "";
			
			msg = strings.translate("IconSearchFolder") + include  +
					System.getProperty("line.separator");
			// The exclude line is left out completely when no exclude pattern is set, while the
			// search line is always shown.
			if (!exclude.isEmpty())
				msg += strings.translate("IconExcludeFolder") + exclude + System.getProperty("line.separator");
			
			fileType = this.settings.getExcludedFileType();
			if (fileType!= null && !fileType.isEmpty())
				msg += strings.translate("IconExcludeFileType") + fileType + System.getProperty("line.separator");
		}
		
		String indexPath = this.settings.getIndexDir();
		if (indexPath != null && !indexPath.isEmpty()){
			msg +=	strings.translate("IconIndexFolder") + indexPath  +
				System.getProperty("line.separator");
		}
		if ("0".equals(this.settings.getIndexAgent())==false)
		{
			// Only a progress value of exactly "100" reads as finished; any other value, including
			// null, reads as unfinished.
			String indexStatus = "100".equals(this.settings.getProgress()) ? strings.translate("IconFinished") : strings.translate("IconUnfinished"); 
			msg += strings.translate("IconIndexDataStatus") + indexStatus + System.getProperty("line.separator");
		}
		msg += strings.translate("HotkeySetting") + " : Ctrl + " + Utils.hotkeyNames[Utils.hotkeyIndex] + System.getProperty("line.separator");
		msgbox.setMessage(msg + strings.translate("IconIndexComment"));
		msgbox.open();
		// The hidden parent shell exists only for this message box and is disposed after the modal
		// open returns.
		shell.dispose();
	}
}
