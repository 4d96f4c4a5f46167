/*
 * Listener that passes every received event unchanged to its ImageLabel owner's forwardEvent.
 */
package ui;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

final class EventHandler implements Listener {
	private ImageLabel owner;

	EventHandler(ImageLabel owner) {
		this.owner = owner;
	}

	public final void handleEvent(Event e) {
		owner.forwardEvent(e);
	}
}
