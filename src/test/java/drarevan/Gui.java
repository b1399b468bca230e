package drarevan;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

/**
 * Finds the components of a window and closes the modal dialogs the program opens, so tests can
 * drive the windows as a user does.
 */
public class Gui {

	/** The components of the given type below root, in layout order. */
	public static <T> List<T> find(Container root, Class<T> type) {
		List<T> found = new ArrayList<T>();
		for (Component c : root.getComponents()) {
			if (type.isInstance(c)) {
				found.add(type.cast(c));
			}
			if (c instanceof Container) {
				found.addAll(find((Container) c, type));
			}
		}
		return found;
	}

	/** The button with the given text below root. */
	public static AbstractButton button(Container root, String text) {
		return find(root, AbstractButton.class).stream().filter(b -> text.equals(b.getText())).findFirst().get();
	}

	/** Waits on another thread for a showing window of the type, looks at it and disposes it. */
	public static <W extends Window, R> CompletableFuture<R> closeWhenShown(Class<W> type, Function<W, R> look) {
		return CompletableFuture.supplyAsync(() -> {
			while (true) {
				for (Window w : Window.getWindows()) {
					if (type.isInstance(w) && w.isShowing()) {
						R seen = look.apply(type.cast(w));
						new Thread(() -> act(w, w::dispose)).start();
						return seen;
					}
				}
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					throw new IllegalStateException(e);
				}
			}
		});
	}

	/**
	 * A modal dialog shown from another thread enters its loop a little after it shows, and one
	 * hidden before that keeps its caller waiting: the action waits first, and a window it left
	 * hidden is disposed again, which ends the loop that has started by then.
	 */
	private static void act(Window window, Runnable action) {
		try {
			Thread.sleep(300);
			SwingUtilities.invokeAndWait(action);
			for (int i = 0; i < 10 && !window.isVisible(); i++) {
				Thread.sleep(100);
				SwingUtilities.invokeAndWait(window::dispose);
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Waits for a shown window the predicate accepts and acts on it in the event thread; a dialog
	 * still open after a minute is disposed so that the modal call under test returns.
	 */
	public static void whenShown(Predicate<Window> which, Consumer<Window> action) {
		Thread thread = new Thread(() -> {
			try {
				for (int i = 0; i < 1200; i++) {
					for (Window window : Window.getWindows()) {
						if (window.isShowing() && which.test(window)) {
							act(window, () -> action.accept(window));
							return;
						}
					}
					Thread.sleep(50);
				}
				for (Window window : Window.getWindows()) {
					if (window instanceof JDialog && window.isShowing()) {
						SwingUtilities.invokeAndWait(window::dispose);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		});
		thread.setDaemon(true);
		thread.start();
	}
}
