package com.branolio.ui;

import com.branolio.ui.project.ProjectLabel;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.function.Consumer;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

/** Test helper: fills and confirms a modal dialog that the program opens and waits on. */
public final class ModalDialogs {

    private ModalDialogs() {
    }

    /**
     * Waits on its own thread for a showing dialog of the type, then on the event thread fills it and presses its
     * default button; returns the thread, which ends once that is done.
     */
    public static <T extends JDialog> Thread confirmWhenShown(final Class<T> type, final Consumer<T> fill) {
        Thread thread = new Thread(() -> {
            final boolean[] done = new boolean[1];
            while (!done[0]) {
                try {
                    SwingUtilities.invokeAndWait(() -> {
                        for (Window window : Window.getWindows()) {
                            if (type.isInstance(window) && window.isShowing()) {
                                T dialog = type.cast(window);
                                fill.accept(dialog);
                                dialog.getRootPane().getDefaultButton().doClick();
                                done[0] = true;
                                return;
                            }
                        }
                    });
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    return;
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }
        });
        thread.setDaemon(true);
        thread.start();
        return thread;
    }

    /** The project label within the container, at any depth. */
    public static ProjectLabel projectLabel(Container container) {
        return find(container, ProjectLabel.class, null);
    }

    /** The first component of the type, and of that name unless it is null, within the container at any depth. */
    public static <T extends Component> T find(Container container, Class<T> type, String name) {
        for (Component component : container.getComponents()) {
            if (type.isInstance(component) && (name == null || name.equals(component.getName()))) {
                return type.cast(component);
            }
            T found = component instanceof Container ? find((Container) component, type, name) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
