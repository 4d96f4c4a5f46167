/*
 * A background thread that times an animated image: it sleeps for each frame's delay and then
 * posts a FrameUpdater to the UI thread, until it is stopped or the canvas is disposed.
 */
package ui;

import org.eclipse.swt.graphics.ImageLoader;

final class ImageAnimator extends Thread {
	int frameIndex = 0;	
	ImageLabel canvas;
	ImageLoader imageLoader = null;
	/**
	 * Declared volatile so that a stopAnimation call from the UI thread is seen by this loop.
	 */
	volatile boolean running = true;
	
	public ImageAnimator(ImageLabel canvas, ImageLoader imageLoader) {
		super();
		this.canvas = canvas;
		this.imageLoader = imageLoader;
	}	

	public final void run() {
		while(running) {
			int delayTime = imageLoader.data[frameIndex].delayTime;
			try {
				// ImageData.delayTime is in hundredths of a second, so a delay of 5 gives a 50 ms
				// sleep; an interrupt is logged and the loop goes on.
				Thread.sleep(delayTime * 10);
			} catch (InterruptedException e) {
				Utils.log(e.getMessage());
			}

			if (!canvas.isDisposed()) {
				canvas.getDisplay().asyncExec(new FrameUpdater(this));
			} else {
				running = false;
				break;
			}
		}
	}

	public final void stopAnimation() {
		running = false;
	}
}
