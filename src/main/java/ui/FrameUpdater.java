/*
 * Moves an ImageAnimator forward one frame on the UI thread: it replaces the canvas image with the
 * next frame's image and redraws, or stops the animator once the canvas is gone.
 */
package ui;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;

final class FrameUpdater implements Runnable {
	private ImageAnimator animator;

	FrameUpdater(ImageAnimator animator) {
		this.animator = animator;
	}

	public final void run() {
		if (!animator.running) {
			return;
		}
		if (!animator.canvas.isDisposed()) {
			// Wraps to the first frame after the last one; with 3 frames the index runs 0, 1, 2,
			// 0.
			animator.frameIndex = (animator.frameIndex == animator.imageLoader.data.length - 1) ? 0 : animator.frameIndex + 1;			
			// The previous frame's image is disposed before it is replaced, so each frame's native
			// resources are released.
			if (!animator.canvas.image.isDisposed()) {
				animator.canvas.image.dispose();
			}
			ImageData d = animator.imageLoader.data[animator.frameIndex];
			animator.canvas.image = new Image(animator.canvas.getDisplay(), d);		
			animator.canvas.redraw();
		} else {
			animator.stopAnimation();
			return;
		}
	}
}
