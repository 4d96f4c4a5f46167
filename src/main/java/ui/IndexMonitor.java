/*
 * Runs a blocking polling loop that decides when the search index is processed and rebuilt, driven
 * by the resident mode read from settings on every pass. start runs that loop on the calling
 * thread until stop clears the running flag or marks this instance stopped. The running flag,
 * interval, first-run flag and MainUI reference are static, so they are shared by every monitor.
 * Each pass first handles the first-run index, then any due update, then sleeps and decides
 * whether the next update is due. Work starts only when neither the index thread nor the event
 * thread is alive.
 */
package ui;

import app.config.XmlConfig;
import API.Win32API;

import java.util.Date;

public final class IndexMonitor
{
    /**
     * Static, so a newly constructed monitor resets it to false even while an older loop is still
     * running; that older loop then exits at its next check.
     */
    private static boolean running = false;
    private static long intervalMillis = 5000;
    private static boolean firstRun = true;
    private XmlConfig settings;
    private static MainUI mainUI = null;
    /** Set by stop: a monitor stopped while its start still waits for the previous monitor never starts. */
    private volatile boolean stopped = false;

    
    /**
     * Initialises monitor.
     */

    public IndexMonitor(MainUI mainUI,long initialMillis, XmlConfig settings)
    {
        running = false;
    	intervalMillis=5000;
    
        this.settings = settings;
        IndexMonitor.mainUI = mainUI;
        // In interval mode the first pass builds straight away through the due-update path instead
        // of the first-run path.
        UpdateMode updateMode = UpdateMode.values()[settings.getResidentMode()];
        if(updateMode == UpdateMode.SPECIFIED_INTERVAL)
        	Utils.indexUpdateDue = true;
        else
        	Utils.indexUpdateDue = false;
        firstRun = true;
    }

    /**
     * Starts index build monitor
     */

    public final void start()
    {
        // start blocks in monitorLoop, so it must be called on a background thread; a second call
        // while the loop runs throws.
        if (running)
        {
            throw new IllegalStateException("Monitor is already running");
        }
        if (stopped)
            return;
        running = true;
        monitorLoop();
    }

    /**
     * Stops index build monitor.
     * 
     */

    public final void stop()
    {
    	System.out.println("--------stop()--------");
        // Set before the running check, so a stop that throws still prevents a pending start and
        // ends this loop.
        stopped = true;
        if (!running)
        {
            throw new IllegalStateException("Monitor is not running");
        }
        running = false;
    }

    /**
     * Monitors update triggers.
     *  
     */

    private void monitorLoop()
    {
    	int idleTimeStart = 0;
    
        while (running && !stopped) // a stopped monitor ends even when a newer one has set running
        {
        	UpdateMode updateMode = UpdateMode.values()[settings.getResidentMode()];
        	System.out.println("resident mode" + settings.getResidentMode());
        	
        	// Creates index on program start
            if (firstRun && updateMode != UpdateMode.SPECIFIED_INTERVAL)
            {
            
                // If either worker thread is alive, firstRun stays true and the first build is
                // retried on the next pass.
                if(!Utils.isThreadRunning(Utils.INDEX_THREAD_NAME) && !Utils.isThreadRunning(Utils.EVENT_THREAD_NAME))
                {
                	System.out.println("---check and notify start :send signal ---");
                	MainUI.setIndexing(false);
                	MainUI.getIndexer().processEntries(settings,MainUI.getConfigs());
                	MainUI.setIndexing(true);
	                Utils.indexUpdateDue = false;
	                if (firstRun)
	                {
	                	System.out.println("firsttime check and notify");
	                }
	                firstRun = false;
                }
                
            }
            
            // A due update waits, still flagged, while either worker thread is alive; with no
            // pending entries the flag is simply cleared.
            if (Utils.indexUpdateDue && !Utils.isThreadRunning(Utils.INDEX_THREAD_NAME) && !Utils.isThreadRunning(Utils.EVENT_THREAD_NAME))
            {
            	
            	if(MainUI.getIndexer().getEntries().size()>0)
	            {
	            	System.out.println("---check and notify start, update---");
	            	MainUI.setIndexing(false);
	            	MainUI.getIndexer().processEntries(settings,MainUI.getConfigs());
	            	
	                // Records the idle counter at rebuild time, so interval mode needs a full
	                // further idle interval beyond this point before the next update.
	                idleTimeStart = Win32API.getIdleTimeMillisWin32();
	                mainUI.rebuild(updateMode,mainUI.getPendingFiles());
	                MainUI.setIndexing(true);
	                
	            }
            	else 
            	{
            		System.out.println("---no files changed,no need to update---");
            	}
                Utils.indexUpdateDue = false;
                
            }
            
            // Skips the sleep once stop has run during this pass.
            if (!running)
                break;

            try
            {
          
            	if (updateMode  == UpdateMode.SPECIFIED_INTERVAL)
	            {
            		long idleInterval = settings.getIndexCreateInterval() * 1000L; // seconds in config.xml
            		System.out.println("inteval mode: idle time "+idleInterval);
            		Thread.sleep(intervalMillis);
            		int currentIdleTime = Win32API.getIdleTimeMillisWin32();
            		// Idle time under 5000 ms means the user was active during the last sleep, so
            		// the baseline resets to 0; for example, with a 60 s setting, 65000 ms idle
            		// minus 0 reaches 60000 and marks an update due.
            		if(currentIdleTime < intervalMillis)
            		{
            			idleTimeStart = 0;
            		}
            		int idleTimeElapsed = currentIdleTime - idleTimeStart;
            		System.out.println("inteval mode: idle time elapsed "+ idleTimeElapsed+", idleInterval="+idleInterval);
            		if(idleTimeElapsed>=idleInterval)
            		{
            			Utils.indexUpdateDue = true;
            			
            		}
	                
	              
	            } 
	            else
	            {  
	            	
	            	System.out.println("sleep for default_interval"+intervalMillis);
	                Thread.sleep(intervalMillis);
	             
	                if(updateMode  == UpdateMode.MANUAL)
	                {
	                	System.out.println("manual mode");
	                }
	                else
	                {
	                
		                Date logdate = new Date();
		                long lcur = logdate.getTime();
		                
		                long ltime = settings.getIndexCreateTime();
		              
		                System.out.println("time mode\u00ef\u00bc\u0161"+ltime);
		                System.out.println("     lcur\u00ef\u00bc\u0161"+lcur);
		                // For a scheduled time of 08:00 yesterday and a current time of 09:00
		                // today, the time is advanced by 24 hours twice to 08:00 tomorrow and
		                // saved, so it fires once per day.
		                if(lcur >=ltime)
		                {
		                	Utils.indexUpdateDue = true;
		                	while (ltime <= lcur)
		                		ltime+=86400000;//24 hours, changed to the next day still to come
		                	settings.setIndexCreateTime(ltime);
		                	settings.save();
		                	System.out.println("It is the time for updating the index");
		                }
	                }
	                
	                
	            }

            }
            catch (InterruptedException ex)
            {
                // An interrupted sleep is only logged; the loop carries on.
                System.out.println(ex.getMessage());
                Utils.log(ex.getMessage());
            }
        }
    }
}
