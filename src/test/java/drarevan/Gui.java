package drarevan;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.function.Function;

import javax.swing.AbstractButton;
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
						SwingUtilities.invokeLater(w::dispose);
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
}
