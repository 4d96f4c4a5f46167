/*
 * Starts shake detection on an SWT display. It stores the settings in a static field that the
 * polling task reads, fills a five-point window with the origin and schedules the first poll 150
 * ms later. Setting stopped stops the task from rescheduling.
 */
package ui;

import java.awt.Point;

import org.eclipse.swt.widgets.Display;

import app.config.XmlConfig;

public final class ShakeWatcher {
	boolean stopped = false;
	ShakeListener listener;
	
	static XmlConfig settings;
	
	public ShakeWatcher(Display display, ShakeListener listener, XmlConfig setting) {
		
		ShakeWatcher.settings=setting;
		
		final Point[] points = new Point[5];
		Point defaultPoint = new Point();
		defaultPoint.x=0;
		defaultPoint.y=0;
		// All five slots refer to one Point; the task only replaces these references and never
		// changes the point itself.
		for (int i =0; i<5; i++)
			points[i] = defaultPoint;
	    final Display finalDisplay = display;
	    this.listener = listener;
	    Runnable task = new ShakeTask(this, points, finalDisplay);
		if (!stopped) 
		{
	      finalDisplay.timerExec(150, task);
		}
	   
	}
	
}
