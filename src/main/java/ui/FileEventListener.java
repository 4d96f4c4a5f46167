package ui;

import java.io.File;

/**
 *
 * Listener that observes file events.
 * 
 */
public interface FileEventListener 
{
	/**
	 * Each callback receives a File built from the path part of a compared entry.
	 */
	public void onCreated(final File file);

	public void onChanged(final File file);

	public void onRemoved(final File file);
}
