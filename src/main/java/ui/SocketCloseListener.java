/*
 * Event handler that calls quit when an event arrives within 10 time units of the previous one.
 * Unless the tray program setting is "1", it also finishes indexing, flushes the log, and closes
 * and clears the instance socket.
 */
package ui;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

final class SocketCloseListener implements Listener
{
    public final void handleEvent(Event event)
    {
        if((event.time-MainUI.lastEventTime)<10)
        {
            MainUI.quit();
        }
        // Updated after the check, so the next event is compared with this one.
        MainUI.lastEventTime=event.time;
        if(!"1".equals(MainUI.config.getTrayProgram()))
        {
            MainUI.finishIndexing();
            MainUI.setSocketReleased(true);
            Utils.flushLog();
            try
            {
                if(MainUI.instanceSocket==null)
                    return;
                // 关闭Socket
                MainUI.instanceSocket.close();                        
                MainUI.instanceSocket=null;
            }
            catch(Exception e1)
            {
                Utils.logError("socket close error:"+e1.getMessage());
            }
        }
    }
}
