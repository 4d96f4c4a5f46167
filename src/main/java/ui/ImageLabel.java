package ui;

import java.io.InputStream;

import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.accessibility.Accessible;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.graphics.TextLayout;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;

/**
 * Instances of this class represent a simple
 * label composite with text and/or image
 * which is displayed in the platform specific
 * UI design.
 *
 */
public final class ImageLabel extends Canvas {
	private int alignment = SWT.LEFT;
	/**
	 * paintContent treats top and bottom margins of exactly 3 as the default and then centers
	 * vertically.
	 */
	private int leftMargin = 3, topMargin = 3, rightMargin = 3, bottomMargin = 3;
	private String text;
	Image image;
	private String toolTipText;
	private boolean dispatching;
	private Image scaledImage;
	private Color[] colors;
	private int[] indices;
	private Color background;
	private ImageAnimator animator = null;
	/** true while image was made by loadImage (or its animation) and is this label's to dispose */
	private boolean ownImage = false;
	
	private static int textFlags = SWT.DRAW_DELIMITER | SWT.DRAW_TAB | SWT.DRAW_MNEMONIC | SWT.DRAW_TRANSPARENT;
	
	/**
	 * Constructs a new instance of this class.
	 *
	 * @param parent the parent of the widget
	 * @param style the style of the widget (not applied; the label is always left aligned)
	 *
	 * @see #setImage(Image)
	 */
	public ImageLabel (Composite parent, int style) {
		// The caller's style is not passed on. Because the canvas is always double buffered,
		// paintContent skips the background fill unless a color was set.
		super (parent, SWT.NO_FOCUS | SWT.DOUBLE_BUFFERED);
		alignment = SWT.LEFT;
		addPaintListener(new PaintHandler(this));
		addTraverseListener(new TraverseHandler(this));
		addListener(SWT.Dispose, new EventHandler(this));
		Accessible accessible = getAccessible();
		accessible.addAccessibleListener (new AccessibilityNameHandler(this));
		accessible.addAccessibleControlListener(new AccessibleControlHandler(this));
	}
	/**
	 * Compute the wrapped label's preferred size. If wHint and/or
	 * hHint are defined, then the corresponding dimensions are
	 * those hint values.
	 *
	 * @param wHint suggested width or SWT.DEFAULT
	 * @param hHint suggested height or SWT.DEFAULT
	 * @return the prefered size (including the margins).
	 */
	public final Point computeSize(int wHint, int hHint, boolean changed) {
		checkWidget();
		// Only the image is measured. With no text the height is at least one font line. Example:
		// a 16x16 image and a font 15 high give 22x22 with default hints.
		Point extent = measure(image, null);
		if (wHint == SWT.DEFAULT) {
			extent.x += leftMargin + rightMargin;
		} else {
			extent.x = wHint;
		}
		if (hHint == SWT.DEFAULT) {
			extent.y += topMargin + bottomMargin;
		} else {
			extent.y = hHint;
		}
		return extent;
	}
	
	/**
	 * Returns the lower-cased character after the first single '&'. A doubled "&&" is an escaped
	 * ampersand and is skipped. Example: "Save && &Quit" gives 'q'; "a&" and null give '\0'.
	 */
	static char mnemonicOf(String s) {
		if (s == null) return '\0';
		int index = 0,
			length = s.length();
		do {
			while (index < length && s.charAt(index) != '&') index++;
			if (++index >= length) return '\0';
			if (s.charAt(index) != '&') return Character.toLowerCase(s.charAt(index));
			index++;
		} while (index < length);
		return '\0';
	}
	
	/**
	 * Width is the image width plus the text width, plus a 5-pixel gap when both are present.
	 * Height is the taller of the two, and at least one font line when there is no text. Creates
	 * and disposes its own GC.
	 */
	private Point measure(Image img, String txt) {
		Point extent = new Point(0, 0);
		if (img != null) {
			Rectangle imgext = img.getBounds();
			extent.x += imgext.width;
			extent.y += imgext.height;
		}
		GC gc = new GC(this);
		if (txt != null && txt.length() > 0) {
			Point textExtent = gc.textExtent(txt, textFlags);
			extent.x += textExtent.x;
			extent.y = Math.max(extent.y, textExtent.y);
			if (img != null) extent.x += 5;
		} else {
			extent.y = Math.max(extent.y, gc.getFontMetrics().getHeight());
		}
		gc.dispose();
		return extent;
	}
	
	/*
	 * Override the internal style return value to define
	 * how the label is aligned.
	 */
    public final int getStyle() {
		int style = super.getStyle();
		switch (alignment) {
			case SWT.LEFT:			style |= SWT.LEFT; break;
			case SWT.CENTER:	style |= SWT.CENTER; break;
			case SWT.RIGHT:		style |= SWT.RIGHT;
		}
		return style;
	}
    
  	/**
	 * The textual label of this component.
	 */
    public final String getLabel() {
    	return this.text;
    }
    
  	/**
	 * Returns the receiver's tool tip text, or null if it has
	 * not been set.
    */
    public final String getToolTipText() {
    	checkWidget();
    	return toolTipText;
    }
    
    final void forwardEvent(Event event) {
		// The dispatching flag blocks re-entry: a nested call only clears the flag and returns.
		if (dispatching) {
			dispatching = false;
			return;
		}
		dispatching = true;
		notifyListeners(event.type, event);
		/* Clear the event type and drop the cached references. */
		event.type = SWT.None;
		colors = null;
		indices = null;
		scaledImage = null;
		text = null;
		// An image this label loaded is disposed here; an image set from outside is only dropped.
		if (ownImage) image.dispose();
		image = null;
		toolTipText = null;
	}
    
    final void handleTraverse(TraverseEvent event) {
		/* Move the focus to the next sibling when the mnemonic is typed. */
		char mnemonic = mnemonicOf(text);
		// Only a key matching the text's mnemonic, ignoring case, moves focus to the next sibling.
		if (mnemonic == '\0') return;
		if (Character.toLowerCase(event.character) != mnemonic) return;
		Composite parent = this.getParent();
		while (parent != null) {
			Control [] children = parent.getChildren();
			int index = 0;
			while (index < children.length) {
				if (children[index] == this) break;
				index++;
			}
			index++;
			if (index < children.length) {
				if (children[index].setFocus()) {
					event.doit = true;
					event.detail = SWT.TRAVERSE_NONE;
				}
			}
			parent = parent.getParent();
		}
	}

	/**
	 * Paints the label.
	 * @param e the paint event.
	 */
	final void paintContent(PaintEvent e) {
		Rectangle rect = getClientArea();
		// Nothing is drawn into an empty client area.
		if ((rect.width == 0) || (rect.height == 0)) return;
		boolean diminishText = false;
		Image img = image;
		String[] txtcnt = null;
		// Width inside the margins, never negative. Example: 50 wide gives 44.
		int astext = Math.max (0, rect.width - (leftMargin + rightMargin));
		Point extent = measure(img, null);
		// An image wider than that space is dropped and the content is measured again without it.
		if (extent.x > astext) {
			img = null;
			extent = measure(img, null);
			if (extent.x > astext) {
				diminishText = true;
			}
		}
		GC gc = e.gc;
		if (diminishText) {
			extent.x = 0;
			for (int index=0; index < txtcnt.length; index++) {
				Point size;
				if ((size = gc.textExtent(txtcnt[index], textFlags)).x > astext) {
					txtcnt[index] = diminish(txtcnt[index], astext, gc);
					extent.x = Math.max(extent.x, measure(img, null).x);
				} else {
					extent.x = Math.max(extent.x, size.x);
				}
			}
			if (toolTipText == null) super.setToolTipText(null);	
		} else {
			super.setToolTipText(toolTipText);
		}
		int x = rect.x + leftMargin;
		if (alignment == SWT.CENTER) {
			// Example: width 100 and content 40 give x = 30.
			x = (rect.width - extent.x) / 2;
		}
		if (alignment == SWT.RIGHT) {
			x = rect.width-rightMargin-extent.x;
		}
		int y;
		try {
			// The background is filled only when a color was set or when the canvas is not double
			// buffered. The catch repeats the fill only in the unbuffered case.
			if ((background != null) || ((getStyle() & SWT.DOUBLE_BUFFERED) == 0)) {
				gc.setBackground(getBackground());
				gc.fillRectangle(rect);
			}
		} catch (SWTException err) {
			if ((getStyle() & SWT.DOUBLE_BUFFERED) == 0) {
				gc.setBackground(getBackground());
				gc.fillRectangle(rect);
			}
		}
		if ((getStyle () & SWT.SHADOW_IN) != 0 || (getStyle () & SWT.SHADOW_OUT) != 0) {
			Display display = getDisplay();
			Color c1 = null, c2 = null;
			int style = getStyle ();
			// When both shadow bits are set, SHADOW_OUT wins because its colors are assigned last.
			// c2 draws the right and bottom edges, c1 the top and left.
			if ((style & SWT.SHADOW_IN) != 0) {
				c1 = display.getSystemColor (SWT.COLOR_WIDGET_NORMAL_SHADOW);
				c2 = display.getSystemColor (SWT.COLOR_WIDGET_HIGHLIGHT_SHADOW);
			}
			if ((style & SWT.SHADOW_OUT) != 0) {
				c1 = display.getSystemColor (SWT.COLOR_WIDGET_LIGHT_SHADOW);
				c2 = display.getSystemColor (SWT.COLOR_WIDGET_NORMAL_SHADOW);
			}
			if (c1 != null && c2 != null) {
				gc.setLineWidth (1);
				int left = rect.x, top = rect.y, w = rect.width - 1, h = rect.height-1;
				gc.setForeground (c2);
				gc.drawLine (left + w, top, left + w, top + h);
				gc.drawLine (left, top + h, left + w, top + h);
				gc.setForeground (c1);
				gc.drawLine (left, top , left + w-1, top);
				gc.drawLine (left, top, left, top + h-1);
			}
		}
		int ihgt = 0;
		Rectangle iext = null;
		if (img != null) {
			iext = img.getBounds();
			ihgt = iext.height;
		}
		if (ihgt > 0) {
			if ((topMargin == 3) && (bottomMargin == 3)) {
				// Example: a height of 30 and an image 16 high give y = 7.
				y = rect.y + (rect.height-ihgt) / 2;
			} else {
				y = topMargin;
			}
		} else {
			y = -ihgt/2;
			if ((topMargin == 3) && (bottomMargin == 3)) {
				y = rect.y + rect.height/2 + y;
			} else {
				y = topMargin + y;
			}
		}
		if (img != null) {
			gc.drawImage(img, 0, 0, iext.width, ihgt, x, y, iext.width, ihgt);
			extent.x -= iext.width+5;
		}
		return;
	}

	/** Sets the background color of the receiver */   
    public final void setBackground(Color c) {
        // super is always updated. The caches are cleared and a redraw is requested only when the
        // color differs from the last one set.
        super.setBackground(c);
        /* Nullify caches to force a repaint with the new background */
        if (c == null) {
        	if (background == null) return;
        } else if (c.equals(background)) {
        	return;
        }
        background = c;
        scaledImage = null;
        colors = null;
        indices = null;
        redraw();
    }

    /**
	 * Sets the label's font and redraws the receiver.
	 * @param font the new font for the receiver.
	 */
	public final void setFont(Font font) {
		super.setFont(font);
		redraw();
	}
	
	/**
	 * Sets the image to be displayed in the receiver.
	 * Any running animation is stopped first.
	 *
	 * @param image the image to display
	 */
	public final void setImage(Image image) {
		checkWidget();
		// Joins the animator thread before swapping images; an interrupt is only logged.
		if (animator != null) {
			animator.stopAnimation();
			try {
				animator.join();
			} catch (InterruptedException e) {
				Utils.logError(e.getMessage());
			}
		}
		// Passing the current image returns here, after the animation has already been stopped.
		if (image == this.image) return;
		// Only an image this label loaded is disposed; one passed in stays the caller's.
		if (ownImage) this.image.dispose();
		ownImage = false;
		this.image = image;
		redraw();
	}
	
	public final void loadImage(InputStream stream) {
		checkWidget();
		// Unlike setImage, the old animator is stopped but not joined.
		if (animator != null) {
			animator.stopAnimation();
		}
		ImageLoader l = new ImageLoader();
		if (ownImage) image.dispose();
		ownImage = false;
		try {
			l.load(stream);
		} catch (Exception e) {
			image = null;
			Utils.logError(e.getMessage());
			return;
		}
		// The first frame becomes an image this label owns and disposes later. More than one frame
		// starts an ImageAnimator. On a load failure the image is cleared and the error logged.
		if (l.data[0] != null) {
			image = new Image(getDisplay(), l.data[0]);
			ownImage = true;
		}
		if (l.data.length > 1) {
			animator = new ImageAnimator(this, l);
			animator.start();
		}
		redraw();
	}

	/**
	 * Overridden to stop animation.
	 */
	public final void dispose() {
		// The widget is disposed first, then any animation is stopped.
		super.dispose();
		if (animator != null) animator.stopAnimation();
	}
	
	public final void stopAnimation() {
		if (animator != null) animator.stopAnimation();
	}

	 /**
	  * Sets the label's ToolTipText.
	  * Uses the native object and caches the value.
	  */
    public final void setToolTipText(String value) {
    	// Caches the value the widget reports back, which paintContent restores after hiding the
    	// tooltip.
    	super.setToolTipText(value);
    	toolTipText = super.getToolTipText();
    }

	/**
	 * Shortens the text to the given width by replacing its middle with an ellipsis.
	 */
	private String diminish(String t, int width, GC gc) {
		// Searches for the longest head and tail of equal length that fit the width together with
		// "...". The text comes back unchanged when the ellipsis alone does not fit, or when it is
		// shorter than 8 characters (mid is then 0 or less). The TextLayout is created only after
		// these checks, so early returns create nothing to dispose.
		if (t == null) return null;
		int w = gc.textExtent("...", textFlags).x;
		if (width <= w) return t;
		int l = t.length();
		int max = l / 2;
		int min = 0;
		int mid = max / 2 - 1;
		if (mid <= 0) return t;
		TextLayout layout = new TextLayout(getDisplay());
		layout.setText(t);
		mid = snapToCharacter(layout, mid);
		while (min < mid && mid < max) {
			String s1 = t.substring(0, mid);
			String s2 = t.substring(snapToCharacter(layout, l - mid), l);
			int headWidth = gc.textExtent(s1, textFlags).x;
			int tailWidth = gc.textExtent(s2, textFlags).x;
			if (headWidth + w + tailWidth > width) {
				max = mid;
				mid = snapToCharacter(layout, (max + min) / 2);
			} else if (headWidth + w + tailWidth < width) {
				min = mid;
				mid = snapToCharacter(layout, (max + min) / 2);
			} else {
				min = max;
			}
		}
		String result = mid == 0 ? t : t.substring(0, mid) + "..." + t.substring(snapToCharacter(layout, l - mid), l);
		layout.dispose();
		return result;
	}

	/**
	 * Snaps a linear character offset to the full grapheme closest to that offset.
	 */
	private static int snapToCharacter(TextLayout layout, int previousIndex) {
		// Moving to the next cluster boundary and back puts an offset inside a grapheme on its
		// start; an offset already on a boundary is kept.
		int index = layout.getNextOffset(previousIndex, SWT.MOVEMENT_CLUSTER);
		if (index != previousIndex) index = layout.getPreviousOffset (index, SWT.MOVEMENT_CLUSTER);
		return index;
	}
}
