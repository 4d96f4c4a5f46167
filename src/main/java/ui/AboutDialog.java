/*
 * Builds and runs a modal About window over the parent shell. The caller must call setup with a
 * translator and settings before show, because show reads both fields at once. show creates the
 * shell and places each widget at absolute pixel bounds, chosen by whether the tablet setting
 * equals "1". It fills texts from translated keys, then pumps the display's event loop until the
 * shell is disposed, so show returns only after the dialog closes. The OK button and the three
 * links send their selections to listener objects built with this dialog, and openLink hands a
 * link event's text to the platform launcher.
 */
package ui;

import app.config.XmlConfig;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;

public final class AboutDialog
extends Dialog
{
    /**
     * Package-visible. Null until show assigns a new shell, and replaced on each call to show.
     */
    Shell shell;
    /**
     * Supplies the text for every caption, label and link key, and must be set through setup
     * before show.
     */
    private Translator translator;
    /**
     * Read for the tablet and index-agent flags while show builds the widgets.
     */
    private XmlConfig settings;
    
    private AboutDialog(final Shell shell, final int style)
    {
        super(shell, SWT.NONE);
    }
    
    public AboutDialog(final Shell shell)
    {
        this(shell, SWT.NONE);
    }
    
    public final void setup(final Translator translator, final XmlConfig settings)
    {
        this.translator = translator;
        this.settings = settings;
    }
    
    public final void show()
    {
        final String translate = this.translator.translate("AboutMeDlgCaption");
        final Shell parent = this.getParent();
        // Only TITLE trim is requested, without CLOSE, so the window has no close box and closing
        // goes through the OK button's listener. APPLICATION_MODAL blocks input to the
        // application's other windows while this one is open.
        this.shell = new Shell(parent, SWT.APPLICATION_MODAL | SWT.TITLE);
        this.shell.setText(translate);
        // Tablet layout uses a larger window and larger widgets. Any value other than "1",
        // including null, picks the desktop sizes.
        if ("1".equals(this.settings.getTabletVer()))
        {
            this.shell.setSize(542, 420);
        }
        else
        {
            this.shell.setSize(455, 341);
        }
        final Point parentSize = parent.getSize();
        final Point parentLocation = parent.getLocation();
        final Point shellSize = this.shell.getSize();
        // Centres the shell on the parent. For example, a parent at (100,50) sized 800x600 with a
        // 455x341 shell gives x = 100+400-227 = 273 and y = 50+300-170 = 180, using integer
        // division.
        this.shell.setLocation(parentLocation.x + parentSize.x / 2 - shellSize.x / 2, parentLocation.y + parentSize.y / 2 - shellSize.y / 2);
        final Button button = new Button(this.shell, SWT.NONE);
        button.addSelectionListener(new DialogCloseAction(this));
        if ("1".equals(this.settings.getTabletVer()))
        {
            button.setBounds(423, 342, 103, 40);
        }
        else
        {
            button.setBounds(360, 277, 77, 26);
        }
        // OK is a fixed string and is not translated like the other texts.
        button.setText("OK");
        final Label productLabel = new Label(this.shell, SWT.WRAP);
        if ("1".equals(this.settings.getTabletVer()))
        {
            productLabel.setBounds(12, 74, 514, 38);
        }
        else
        {
            productLabel.setBounds(12, 62, 430, 38);
        }
        productLabel.setText(this.translator.translate("Productname"));
        final Label titleLabel = new Label(this.shell, SWT.WRAP);
        String s;
        // The title is Title+Version plus a suffix chosen by the index-agent setting: "1" appends
        // TitleAgent, "0" appends TitleClient, and anything else, including null, adds nothing. A
        // comma and BuildTime follow in every case.
        if ("1".equals(this.settings.getIndexAgent()))
        {
            s = new StringBuilder(String.valueOf(this.translator.translate("Title"))).append(this.translator.translate("Version")).append(this.translator.translate("TitleAgent")).toString();
        }
        else if ("0".equals(this.settings.getIndexAgent()))
        {
            s = new StringBuilder(String.valueOf(this.translator.translate("Title"))).append(this.translator.translate("Version")).append(this.translator.translate("TitleClient")).toString();
        }
        else
        {
            s = new StringBuilder(String.valueOf(this.translator.translate("Title"))).append(this.translator.translate("Version")).toString();
        }
        titleLabel.setText(new StringBuilder(String.valueOf(s)).append(",").append(this.translator.translate("BuildTime")).toString());
        if ("1".equals(this.settings.getTabletVer()))
        {
            titleLabel.setBounds(10, 10, 516, 40);
        }
        else
        {
            titleLabel.setBounds(10, 10, 430, 47);
        }
        // Link widgets render anchor markup from the translated texts. Their selection events
        // carry the href in text when one is given, otherwise the link's text.
        final Link manualLink = new Link(this.shell, SWT.NONE);
        manualLink.addSelectionListener(new ManualLinkListener(this));
        if ("1".equals(this.settings.getTabletVer()))
        {
            manualLink.setBounds(12, 118, 514, 40);
        }
        else
        {
            manualLink.setBounds(12, 106, 430, 24);
        }
        manualLink.setText(this.translator.translate("Manual"));
        final Link homepageLink = new Link(this.shell, SWT.NONE);
        homepageLink.addSelectionListener(new HomepageLinkListener(this));
        homepageLink.setText(this.translator.translate("Homepage"));
        if ("1".equals(this.settings.getTabletVer()))
        {
            homepageLink.setBounds(12, 164, 514, 40);
        }
        else
        {
            homepageLink.setBounds(12, 134, 430, 24);
        }
        final Link mailLink = new Link(this.shell, SWT.NONE);
        mailLink.addSelectionListener(new MailLinkListener(this));
        mailLink.setText(this.translator.translate("Mail"));
        if ("1".equals(this.settings.getTabletVer()))
        {
            mailLink.setBounds(12, 210, 514, 40);
        }
        else
        {
            mailLink.setBounds(12, 160, 430, 24);
        }
        final Label noticeLabel = new Label(this.shell, SWT.WRAP);
        if ("1".equals(this.settings.getTabletVer()))
        {
            noticeLabel.setBounds(12, 256, 514, 80);
        }
        else
        {
            noticeLabel.setBounds(12, 190, 429, 70);
        }
        noticeLabel.setText(this.translator.translate("AboutMeDlgNotice"));
        this.shell.open();
        final Display display = parent.getDisplay();
        // Nested event loop that dispatches pending events and sleeps when none are queued, so
        // show blocks here until the shell is disposed.
        while (!this.shell.isDisposed())
        {
            if (!display.readAndDispatch())
            {
                display.sleep();
            }
        }
    }
    
    /**
     * Passes the selected link's text to the operating system's default handler, for example a
     * browser for a web address or a mail client for a mailto target.
     */
    static void openLink(final SelectionEvent selectionEvent)
    {
        Program.launch(selectionEvent.text);
    }
}
