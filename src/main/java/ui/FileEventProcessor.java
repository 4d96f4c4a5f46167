package ui;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.commons.io.IOCase;

import app.config.XmlConfig;

/**
 * 
 *  file event handler
 * 
 */
@SuppressWarnings("serial")
public final class FileEventProcessor implements Serializable
{
	/** Orders "path;modified;size" entries by their path alone, as the walk in process compares them. */
	private static final Comparator<Object> PATH_ORDER = Comparator.comparing(entry -> ((String) entry).split(";")[0]);
	/**
	 * Copy-on-write, so a notification loop iterates a fixed snapshot even if a listener is added
	 * meanwhile.
	 */
	private List<FileEventListener> listeners;
	private XmlConfig   config;
	private MainUI mainUi;
	/**
	 * Indexed entries in the same "path;modified;size" form as the collected ones, since whole
	 * entries are compared for equality. The list is held by reference: process sorts and then
	 * clears it.
	 */
	private List fileList;
	/**
	 * Files found on disk by the current scan, rebuilt on each process call.
	 */
	private List matchedFileList;

	/**
	 * Walks each existing path in the semicolon-separated patterns. The same array also serves as
	 * the include filter, and patterns naming no existing file act only as filters. A null or
	 * empty excludes string means no excludes.
	 */
	private void collectPaths(String patterns, String excludes) throws IOException
	{
		String[] patternArray = patterns.split(";");
		String[] excludeArray = null;
		
		if ((excludes != null) && !excludes.isEmpty())
			excludeArray = excludes.split(";");
		
		try
		{
			if (Utils.isThreadRunning(Utils.EVENT_THREAD_NAME))
			{
				// file events are being applied: this rescan compares nothing (else every indexed file would count as removed)
				this.fileList.clear();
				return;
			}
		} catch (Exception e)
		{
			// If the check itself fails, the scan goes on as if no event thread were running.
			Utils.log("error in detecting the running thread of fileeventhandle().");
		}
		
		for (String ind : patternArray)
			if (new File(ind).exists())
			{
				if (this.mainUi.isStopRequested())
					return;

				collectFiles(new File(ind), patternArray, excludeArray);
			}
	}

	/**
	 * Adds each matching file under the given file, with its modification time
	 * and size, to the matched file list.
	 */
	private void collectFiles(File file, final String[] includesPatterns,
			final String[] excludesPatterns) throws IOException
	{		
		if (file.isFile())
		{
			// if the thread stopped || stop signal, return
			if (this.mainUi.isStopRequested())
				return;

			// skip files outside the patterns or of an excluded type.
			String filePath = file.getCanonicalPath();
			if (!Utils.matchesPatterns(filePath, includesPatterns, excludesPatterns)
					|| Utils.matchesExclude(filePath, this.config.getExcludedFileType(), false))
				return;
			
			// The time in milliseconds and the size in bytes make the entry differ from the
			// indexed one when either changes, e.g. "/d/a.txt;1000;42".
			String lastModified = String.valueOf(file.lastModified());
			String fileSize = String.valueOf(file.length());
			String fileProps = filePath + ";" + lastModified + ";" + fileSize;
			this.matchedFileList.add(fileProps);
			this.mainUi.markIndexed(filePath);
		} else if (file.isDirectory())
		{
			File[] files = file.listFiles();
			for (File f : files == null ? new File[0] : files) // an unreadable folder is skipped
				if (!this.mainUi.isStopRequested())
					collectFiles(f, includesPatterns, excludesPatterns);
		}		
	}

	public FileEventProcessor(XmlConfig config,	MainUI mainUi,
			List fileList, FileFilter filter)
	{
		this.listeners       = new CopyOnWriteArrayList<FileEventListener>();
		this.config     = config;
		this.mainUi     = mainUi;
		this.fileList   = fileList;
	}

	/**
	 * A null listener is ignored.
	 */
	public void addListener(final FileEventListener eventListener)
	{
		if (eventListener != null)
			listeners.add(eventListener);
	}
	
	/**
	 * Reports created for paths only on disk, changed for the same path with a different time or
	 * size, and removed for indexed paths no longer found. Identical entries raise no event. On a
	 * collection error it returns without any event.
	 */
	public final void process(String patterns, String excludes)
	{
		try
		{
			/*collect all files under the includesPatterns.*/
			this.matchedFileList = new ArrayList();
			collectPaths(patterns, excludes);
			// With nothing collected no sorting is needed, and every remaining indexed entry is
			// reported removed.
			if ((this.matchedFileList == null) || 
					(this.matchedFileList.size() == 0))
			{
				;
			} else
			{
				// Both lists must be in natural String order of the path, the same order
				// checkCompareTo uses, or the walk pairs the wrong entries.
				Collections.sort(this.matchedFileList, PATH_ORDER);
				Collections.sort(this.fileList, PATH_ORDER);
			}
		} catch (Exception e)
		{
			System.out.println("error in creating image files");
			Utils.log(e.getMessage());
			return; // an incomplete list would report the files not yet collected as removed
		}
		
		String[] fields;
		String[] collectedFields;
		String file;
		String collected;
		// Position in matchedFileList of the first collected entry not yet paired.
		int num    = 0;
		int result = 0;
		// Set once every collected entry is used. The remaining indexed entries are then all
		// removed.
		boolean isBeyond = false;
		
		// Both lists are sorted: walk them together to find created, changed and removed files.
		list_loop:
		for (Object entry : this.fileList)
		{
			file = (String) entry;
			
			if ((!isBeyond) && (!this.mainUi.isStopRequested()))
            {
				// Collected paths sorting before the indexed path are reported created until a
				// pair or a larger path is found. E.g. indexed [a, c] and collected [b, c] give
				// removed a, created b, then c is matched.
				int j = num;
				while (true)
				{
					// After a stop request the remaining entries take the outer path, where the
					// stop check suppresses every event.
					if (this.mainUi.isStopRequested())
						continue list_loop;
					if (j >= this.matchedFileList.size())
					{
						// no file on disk is left for this indexed file and the ones after it
						isBeyond = true;
						fields = file.split(";");
						break;
					}
					
					collected = (String) this.matchedFileList.get(j);
					
					// An identical entry is an unchanged file and raises no event.
					if (IOCase.SENSITIVE.checkCompareTo(file, collected) == 0)
					{
						num = j + 1;
						if (num >= this.matchedFileList.size())
							isBeyond = true;
						
						continue list_loop;
					}
					
					fields        = file.split(";");
					collectedFields = collected.split(";");
					result = IOCase.SENSITIVE.checkCompareTo(fields[0], collectedFields[0]);
					
					if (result == 0)
					{
						if (!this.mainUi.isStopRequested())
							notifyChanged(collectedFields[0]);
						
						num = j + 1;
						if (num >= this.matchedFileList.size())
							isBeyond = true;
						
						continue list_loop;
					}
					
					// The indexed path sorts before the collected one, so it is gone from disk. j
					// is kept for the next indexed entry.
					if (result <= 0)
						break;
					
					if (!this.mainUi.isStopRequested())
						notifyCreated(collectedFields[0]);
					
					j++;
				}
				
				if (!this.mainUi.isStopRequested())
					notifyRemoved(fields[0]);
				
				num = j;
				continue;
            }
			
			fields = file.split(";");
			if (!this.mainUi.isStopRequested())
				notifyRemoved(fields[0]);
		}
        
        // Collected entries past the last indexed one are created. When isBeyond is set none are
        // left.
        if (!isBeyond)
        {
            for (int j = num; j < this.matchedFileList.size(); j++)
            {
                collected = (String) this.matchedFileList.get(j);
                fields      = collected.split(";");
                
                if (!this.mainUi.isStopRequested())
                    notifyCreated(fields[0]);
            }
        }
                
        // Both lists are consumed here, including the caller's list.
        this.fileList.clear();
        this.matchedFileList.clear();
        notifyFinished();
	}

	private void notifyFinished()
	{
		for (Object eventListener : listeners)
		{
		}
	}

	private void notifyCreated(final String file)
	{
		for (FileEventListener eventListener : listeners)
		{
			eventListener.onCreated(new File(file));
		}
	}

	private void notifyChanged(final String file)
	{
		for (FileEventListener eventListener : listeners)
		{
			eventListener.onChanged(new File(file));
		}
	}

	private void notifyRemoved(final String file)
	{
		for (FileEventListener eventListener : listeners)
		{
			eventListener.onRemoved(new File(file));
		}
	}
}
