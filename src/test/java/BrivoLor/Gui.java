package BrivoLor;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Container;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import javax.swing.AbstractButton;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/** Drives the program's windows as a user would, from the test thread. */
final class Gui
{
	// status is shared by every progress dialog; this one only reads it.
	private static final PrankProgressDialog STATUS = new PrankProgressDialog(null, null);

	// A window counts as open once its WINDOW_OPENED is dispatched. A dialog shown from a worker
	// thread is showing a moment before its COMPONENT_SHOWN is posted, and a message box answered in
	// that moment forgets the answer when the event arrives.
	private static final Set<Window> OPENED = Collections.newSetFromMap(new WeakHashMap<Window, Boolean>());

	static
	{
		Toolkit.getDefaultToolkit().addAWTEventListener(e -> {
			if (e.getID() == WindowEvent.WINDOW_OPENED)
				OPENED.add((Window) e.getSource());
		}, AWTEvent.WINDOW_EVENT_MASK);
	}

	static <T> T edt(Callable<T> call) throws Exception
	{
		FutureTask<T> task = new FutureTask<T>(call);
		SwingUtilities.invokeAndWait(task);
		return task.get();
	}

	static void edt(Runnable run) throws Exception
	{
		SwingUtilities.invokeAndWait(run);
	}

	/** Starts the program as its jar does and returns its window. */
	static PrankConfigMain start() throws Exception
	{
		PrankConfigMain.main(new String[0]);
		return edt(() -> {
			for (Window w : Window.getWindows())
				if (w instanceof PrankConfigMain && w.isShowing())
					return (PrankConfigMain) w;
			return null;
		});
	}

	static void close(PrankConfigMain main) throws Exception
	{
		waitIdle();
		edt(() -> {
			for (Window w : Window.getWindows())
				w.dispose();
		});
	}

	/** A mouse press, release and click on the component; a modal dialog it opens stays open. */
	static void click(Component c) throws Exception
	{
		mouse(c, MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED);
	}

	/** A mouse press on the component that is released outside it. */
	static void pressAndLeave(Component c) throws Exception
	{
		mouse(c, MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_EXITED, MouseEvent.MOUSE_RELEASED);
	}

	private static void mouse(Component c, int... ids) throws Exception
	{
		SwingUtilities.invokeLater(() -> {
			for (int id : ids)
				c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(), 0, c.getWidth() / 2,
				                               c.getHeight() / 2, 1, false, MouseEvent.BUTTON1));
		});
		edt(() -> {});
	}

	static void press(AbstractButton b) throws Exception
	{
		SwingUtilities.invokeLater(b::doClick);
		edt(() -> {});
	}

	/** The component of that type whose text starts with the text given (any, when null). */
	static <T extends Component> T find(Container root, Class<T> type, String text) throws Exception
	{
		return edt(() -> search(root, type, text));
	}

	static <T extends Component> T search(Container root, Class<T> type, String text)
	{
		for (Component c : root.getComponents())
		{
			if (type.isInstance(c) && (text == null || ((AbstractButton) c).getText().startsWith(text)))
				return type.cast(c);
			if (c instanceof Container)
			{
				T found = search((Container) c, type, text);
				if (found != null) return found;
			}
		}
		return null;
	}

	/** Waits for an open window holding a component of that type and returns the component. */
	static <T extends Component> T await(Class<T> type) throws Exception
	{
		for (int i = 0; i < 300; i++)
		{
			T found = edt(() -> {
				for (Window w : Window.getWindows())
				{
					if (!w.isShowing() || !OPENED.contains(w)) continue;
					if (type.isInstance(w)) return type.cast(w);
					T c = search(w, type, null);
					if (c != null) return c;
				}
				return null;
			});
			if (found != null) return found;
			Thread.sleep(100);
		}
		assertNotNull("no window with a " + type.getSimpleName(), null);
		return null;
	}

	/** Waits for a message box, presses the button of that text and returns the message. */
	static String answer(String button) throws Exception
	{
		JOptionPane pane = await(JOptionPane.class);
		String message = pane.getMessage().toString();
		AbstractButton b = find(pane, AbstractButton.class, button);
		edt(() -> b.doClick());
		waitGone(pane);
		return message;
	}

	static void waitGone(Component c) throws Exception
	{
		while (edt(c::isShowing))
			Thread.sleep(50);
	}

	/** Waits until no keyboard operation is running. */
	static void waitIdle() throws Exception
	{
		for (int i = 0; STATUS.getStatus() == PrankProgressDialog.BUSY; i++)
		{
			assertTrue("the keyboard operation never ended", i < 600);
			Thread.sleep(50);
		}
		edt(() -> {});
	}
}
