/*
 * Polls the pointer every 150 ms and calls the watcher's listener when the recent movement looks
 * like a shake. Polling only happens while the tray program setting is "1" and the mode is 2;
 * otherwise the task just reschedules. The last five positions are kept in a shared array, oldest
 * first. The task keeps rescheduling itself until the watcher's stopped flag is set.
 */
package ui;

import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.PointerInfo;

import org.eclipse.swt.widgets.Display;

final class ShakeTask implements Runnable {
	private ShakeWatcher owner;
	private final Point[] points;
	private final Display display;

	ShakeTask(ShakeWatcher owner, Point[] points, Display display) {
		this.owner = owner;
		this.points = points;
		this.display = display;
	}

	@Override
	public final void run() {
		
		if(!"1".equals(ShakeWatcher.settings.getTrayProgram()))
		{
			if (!owner.stopped)
				this.display.timerExec(150, this);
			
			return;
		}
		
		if(!(Utils.mode==2))
		{
			if (!owner.stopped)
				this.display.timerExec(150, this);
			return;
		}
		
		 //use Java native MouseInfo
		 PointerInfo pointerInfo = MouseInfo.getPointerInfo();
	     Point location = pointerInfo.getLocation(); 
	    
		 // update the last axies
		 points[0] = points[1];
		 // Shifts the five-sample window by one, dropping the oldest position and adding the
		 // current one at the end.
		 points[1] = points[2];
		 points[2] = points[3];
		 points[3] = points[4];
		 points[4] = location;
		
		
	    // Each step must change x, which keeps the slope divisions below from dividing by zero.
	    if(points[1].x!=points[0].x && points[2].x !=points[1].x && points[3].x !=points[2].x && points[4].x !=points[3].x )
	    {
		    float kx =(float)(points[1].y-points[0].y)/(float)(points[1].x-points[0].x);
		    float lx =(float)(points[2].y-points[1].y)/(float)(points[2].x-points[1].x);
		    float mx =(float)(points[3].y-points[2].y)/(float)(points[3].x-points[2].x);
		    float nx =(float)(points[4].y-points[3].y)/(float)(points[4].x-points[3].x);
		    
		    // These are squared distances from the oldest sample, so they can be compared without
		    // a square root.
		    int dis1 = ((points[1].y-points[0].y)*(points[1].y-points[0].y) + (points[1].x-points[0].x)*(points[1].x-points[0].x));
		    int dis2 = ((points[2].y-points[0].y)*(points[2].y-points[0].y) + (points[2].x-points[0].x)*(points[2].x-points[0].x));
		    int dis3 = ((points[3].y-points[0].y)*(points[3].y-points[0].y) + (points[3].x-points[0].x)*(points[3].x-points[0].x));
		    int dis4 = ((points[4].y-points[0].y)*(points[4].y-points[0].y) + (points[4].x-points[0].x)*(points[4].x-points[0].x));
		    
		    // nearly straight movement that turns back counts as a shake
		    if((Math.abs(lx - kx) <= 1) && (Math.abs(mx- lx) <= 1) && (Math.abs(nx - mx) <= 1))
		    {
		    	// A shake is a nearly straight path whose distance from the start stops growing.
		    	// For example, (0,0),(10,10),(20,20),(15,15),(5,5) has slopes that all equal 1,
		    	// with dis1=200, dis2=800 and dis3=450<800, so it fires here.
		    	if(dis2 > dis1)
		    	{
		    		 if(dis3 < dis2)
			    	    {
		    			 
		    				System.out.println("shaked, shaked");
		    				owner.listener.onShake();
			    	    }
		    		 else if(dis4 < dis3)
				    	    {
				    			 
				    				System.out.println("shaked, shaked");
				    				owner.listener.onShake();
				    	    }
		    	}
		    	else if(dis2 < dis1)
		    	{
		    		System.out.println("shaked, shaked");
		    	    owner.listener.onShake();
		    		 
		    	}
		    	
		    } 
		    
	    }
	    
		if (!owner.stopped)
			this.display.timerExec(150, this);
	}
	
	
}
