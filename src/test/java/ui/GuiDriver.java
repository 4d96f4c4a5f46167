package ui;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.internal.gtk3.GTK3;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Widget;

/**
 * Test helper: runs a program's main (which blocks in its SWT loop) on the test
 * thread and a script on a second thread that reads the widgets with syncExec
 * and presses them with asyncExec, as a user would.
 */
public final class GuiDriver {
	/** Longest wait for one state of the window. */
	private static final long TIMEOUT = 10000;

	/** The display of the program, once it exists. */
	private volatile Display display;

	/** A step of a script. */
	public interface Script {
		void run(GuiDriver driver) throws Exception;
	}

	/**
	 * Runs main on this thread while script drives it; if the script fails, the
	 * windows are closed so that main returns, and the failure is thrown.
	 *
	 * @param main the program's main call
	 * @param script the user's actions; it must end with the program closed
	 * @throws Exception the script's failure
	 */
	public static void run(final Runnable main, final Script script) throws Exception {
		final GuiDriver driver = new GuiDriver();
		// main runs on this thread, so the display the program creates belongs to it, and the
		// script finds that display through this thread.
		final Thread uiThread = Thread.currentThread();
		final Throwable[] failure = new Throwable[1];
		final Thread thread = new Thread(() -> {
			try {
				final long end = System.currentTimeMillis() + TIMEOUT;
				// findDisplay can return the display while its constructor still runs, so ready
				// probes it before the script may use it.
				while (!driver.ready(Display.findDisplay(uiThread))) {
					if (System.currentTimeMillis() > end) {
						throw new AssertionError("no display");
					}
					Thread.sleep(20);
				}
				script.run(driver);
			} catch (final Throwable e) {
				failure[0] = e;
				// Disposing every shell from the UI thread lets main, blocked in its loop, return.
				// Without this the join below waits out its full timeout.
				final Display d = driver.display;
				if (d != null && !d.isDisposed()) {
					d.asyncExec(() -> {
						for (final Shell shell : d.getShells()) {
							shell.dispose();
						}
					});
				}
			}
		}, "GuiDriver");
		thread.start();
		try {
			main.run();
		} finally {
			// The join is bounded, so a stuck script cannot hold the test forever. The failure
			// slot is read only after this.
			thread.join(TIMEOUT);
			// SWT allows one display per thread, so a display left here would make the next run's
			// main fail to create its own.
			final Display left = Display.getCurrent();
			if (left != null && !left.isDisposed()) {
				left.dispose();
			}
		}
		// A checked failure keeps its type. Any other non-null failure is rethrown as an Error.
		if (failure[0] instanceof Exception) {
			throw (Exception) failure[0];
		} else if (failure[0] != null) {
			throw (Error) failure[0];
		}
	}

	/**
	 * @return true when the display exists and has finished its creation (it is
	 *         listed while its constructor still runs)
	 */
	private boolean ready(final Display found) {
		try {
			if (found != null) {
				// An empty syncExec returns once the UI thread serves its queue. A display that is
				// only half built throws NullPointerException here, which is caught below.
				found.syncExec(() -> { });
				display = found;
			}
		} catch (final NullPointerException e) {
			// not yet created fully
		}
		return display != null;
	}

	/**
	 * Waits until probe, run on the UI thread, gives a value other than null and false.
	 *
	 * @param what what is awaited, for the failure message
	 * @param probe the check
	 * @return the probe's value
	 * @throws InterruptedException if interrupted
	 */
	public <T> T await(final String what, final Supplier<T> probe) throws InterruptedException {
		final long end = System.currentTimeMillis() + TIMEOUT;
		while (System.currentTimeMillis() < end) {
			final List<T> result = new ArrayList<T>();
			// The list carries the value out of the lambda. syncExec waits for it, so the list
			// holds exactly one element (possibly null) on the next line.
			display.syncExec(() -> result.add(probe.get()));
			final T value = result.get(0);
			// Both null and FALSE mean "not yet", so a probe may return either a boolean or the
			// object it found.
			if (value != null && !Boolean.FALSE.equals(value)) {
				return value;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("timed out waiting for " + what);
	}

	/**
	 * Waits until the program has closed its window and disposed its display.
	 *
	 * @throws InterruptedException if interrupted
	 */
	public void awaitClosed() throws InterruptedException {
		final long end = System.currentTimeMillis() + TIMEOUT;
		while (!display.isDisposed()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("the program did not close");
			}
			Thread.sleep(50);
		}
	}

	/**
	 * Runs code on the UI thread and returns its value.
	 */
	public <T> T get(final Supplier<T> code) {
		final List<T> result = new ArrayList<T>();
		display.syncExec(() -> result.add(code.get()));
		return result.get(0);
	}

	/**
	 * Presses a widget (fires SWT.Selection) without waiting, as the
	 * listener may open a modal dialog.
	 */
	public void click(final Widget widget) {
		display.asyncExec(() -> widget.notifyListeners(SWT.Selection, new Event()));
	}

	/**
	 * Presses a widget whose listener opens a modal MessageBox, and closes the box
	 * from a UI timer once it shows: inside GTK's dialog loop syncExec is not
	 * served reliably, timers are.
	 *
	 * @param widget the widget to press
	 * @return the box that was shown
	 * @throws InterruptedException if interrupted
	 */
	public MessageBox clickForMessage(final Widget widget) throws InterruptedException {
		final AtomicReference<MessageBox> shown = new AtomicReference<MessageBox>();
		display.asyncExec(() -> {
			// The timer is set before the listener runs, because the listener does not return
			// while the modal box is open. It polls every 50 ms, at most TIMEOUT / 50 = 200 times,
			// which is 10 s.
			display.timerExec(50, new Runnable() {
				private int tries = 0;

				@Override
				public void run() {
					final Object dialog = display.getData("org.eclipse.swt.internal.gtk.getModalDialog");
					if (dialog instanceof MessageBox) {
						try {
							// The handle field is private, so it is read by reflection. Hiding the
							// native widget is what ends the box.
							final Field handle = MessageBox.class.getDeclaredField("handle");
							handle.setAccessible(true);
							GTK3.gtk_widget_hide(handle.getLong(dialog));
						} catch (final ReflectiveOperationException e) {
							throw new IllegalStateException(e);
						}
						shown.set((MessageBox) dialog);
					} else if (++tries < TIMEOUT / 50) {
						display.timerExec(50, this);
					}
				}
			});
			widget.notifyListeners(SWT.Selection, new Event());
		});
		final long end = System.currentTimeMillis() + TIMEOUT;
		while (shown.get() == null) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("no message box");
			}
			Thread.sleep(50);
		}
		return shown.get();
	}

	/**
	 * @return the open shell with that title, or null
	 */
	public Shell shell(final String title) {
		for (final Shell shell : display.getShells()) {
			// Disposed and hidden shells are skipped. The first shell whose title matches wins.
			if (!shell.isDisposed() && shell.isVisible() && title.equals(shell.getText())) {
				return shell;
			}
		}
		return null;
	}

	/**
	 * @return the children of the composite of that type, in order
	 */
	public static <W extends Control> List<W> all(final Composite parent, final Class<W> type) {
		final List<W> found = new ArrayList<W>();
		for (final Control child : parent.getChildren()) {
			if (type.isInstance(child)) {
				found.add(type.cast(child));
			}
		}
		return found;
	}

	/**
	 * @return the button of the composite with that text, or null
	 */
	public static Button button(final Composite parent, final String text) {
		for (final Button button : all(parent, Button.class)) {
			if (text.equals(button.getText())) {
				return button;
			}
		}
		return null;
	}

	/** @return the display of the program */
	public Display display() {
		return display;
	}
}
