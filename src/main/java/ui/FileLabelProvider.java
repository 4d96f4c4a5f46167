/*
 * Gives every file element in a JFace viewer the same folder icon and a label from the file's
 * name. The constructor loads the icon, which dispose() must later release.
 */
package ui;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

final class FileLabelProvider implements ILabelProvider
{
    private List listeners = new ArrayList();
    
    private Image icon;

    public FileLabelProvider(final SearchPathDialog outer)
    {

        // The image is read from folder20.png beside this class and bound to the current display,
        // so the constructor has to run on the UI thread. If loading fails, the message is logged,
        // icon stays null and getImage() returns null.
        try (InputStream in = this.getClass().getResource("folder20.png").openStream()) {
			this.icon = new Image(Display.getCurrent(), in);
		} catch (Exception e) {
			Utils.log(e.getMessage());
		}
    }

    public final Image getImage(final Object element)
    {

        return icon;
    }

    public final String getText(final Object element)
    {

        final String name = ((File) element).getName();

        // A file system root such as "/" has an empty name, so its path is shown instead.
        return name.length() != 0 ? name : ((File) element).getPath();
    }

    public final void addListener(final ILabelProviderListener listener)
    {

        this.listeners.add(listener);
    }

    public final void dispose()
    {

        // The null check covers the case where the icon failed to load.
        if (this.icon != null) {
            this.icon.dispose();
        }
    }

    public final boolean isLabelProperty(final Object element, final String property)
    {

        return false;

    }

    public final void removeListener(final ILabelProviderListener listener)
    {

        this.listeners.remove(listener);
    }
}
