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
    Shell shell;
    private Translator translator;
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
        this.shell = new Shell(parent, SWT.APPLICATION_MODAL | SWT.TITLE);
        this.shell.setText(translate);
        if ("1".equals(this.settings.getTabletVer()))
        {
            this.shell.setSize(542, 420);
        }
        else
        {
            this.shell.setSize(455, 341);
        }
        final Point size = parent.getSize();
        final Point location = parent.getLocation();
        final Point size2 = this.shell.getSize();
        this.shell.setLocation(location.x + size.x / 2 - size2.x / 2, location.y + size.y / 2 - size2.y / 2);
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
        button.setText("OK");
        final Label label = new Label(this.shell, SWT.WRAP);
        if ("1".equals(this.settings.getTabletVer()))
        {
            label.setBounds(12, 74, 514, 38);
        }
        else
        {
            label.setBounds(12, 62, 430, 38);
        }
        label.setText(this.translator.translate("Productname"));
        final Label label2 = new Label(this.shell, SWT.WRAP);
        String s;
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
        label2.setText(new StringBuilder(String.valueOf(s)).append(",").append(this.translator.translate("BuildTime")).toString());
        if ("1".equals(this.settings.getTabletVer()))
        {
            label2.setBounds(10, 10, 516, 40);
        }
        else
        {
            label2.setBounds(10, 10, 430, 47);
        }
        final Link link = new Link(this.shell, SWT.NONE);
        link.addSelectionListener(new ManualLinkListener(this));
        if ("1".equals(this.settings.getTabletVer()))
        {
            link.setBounds(12, 118, 514, 40);
        }
        else
        {
            link.setBounds(12, 106, 430, 24);
        }
        link.setText(this.translator.translate("Manual"));
        final Link link2 = new Link(this.shell, SWT.NONE);
        link2.addSelectionListener(new HomepageLinkListener(this));
        link2.setText(this.translator.translate("Homepage"));
        if ("1".equals(this.settings.getTabletVer()))
        {
            link2.setBounds(12, 164, 514, 40);
        }
        else
        {
            link2.setBounds(12, 134, 430, 24);
        }
        final Link link3 = new Link(this.shell, SWT.NONE);
        link3.addSelectionListener(new MailLinkListener(this));
        link3.setText(this.translator.translate("Mail"));
        if ("1".equals(this.settings.getTabletVer()))
        {
            link3.setBounds(12, 210, 514, 40);
        }
        else
        {
            link3.setBounds(12, 160, 430, 24);
        }
        final Label label3 = new Label(this.shell, SWT.WRAP);
        if ("1".equals(this.settings.getTabletVer()))
        {
            label3.setBounds(12, 256, 514, 80);
        }
        else
        {
            label3.setBounds(12, 190, 429, 70);
        }
        label3.setText(this.translator.translate("AboutMeDlgNotice"));
        this.shell.open();
        final Display display = parent.getDisplay();
        while (!this.shell.isDisposed())
        {
            if (!display.readAndDispatch())
            {
                display.sleep();
            }
        }
    }
    
    static void openLink(final SelectionEvent selectionEvent)
    {
        Program.launch(selectionEvent.text);
    }
}
