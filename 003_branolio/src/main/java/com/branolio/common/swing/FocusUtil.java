package com.branolio.common.swing;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JSpinner;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Utility class as a facade to set focus on components as they are added to a window in the various situations that might
 * occur. This component prevent from using complex initialization code to be written.
 */
public final class FocusUtil {
    private static Logger log = LoggerFactory.getLogger(FocusUtil.class.getName());

    private FocusUtil() {
        // there's no need in keeping instances of this class.
    }

    /**
     * Make the {@code focusTarget} gain focus as the {@code opener} is <b>opened</b>. After a {@link WindowEvent#WINDOW_OPENED}
     * has been sent, it automatically detaches itself from the window.
     * 
     * @param opener the window that listens for the opening
     * @param focusTarget the component to be focused at opening
     */
    public static void requestFocusWhenOpened(Window opener, Component focusTarget) {
        // The listener is one-shot: it removes itself after the first open event it receives.
        opener.addWindowListener(new FocusOnOpenListener(focusTarget));
    }

    /**
     * This is the effective implementation of the action described in {@link FocusUtil#requestFocusWhenOpened(Window, Component)}.
     */
    public static class FocusOnOpenListener extends WindowAdapter {
        private Component target;

        /**
         * Construct a <b>FocusOnOpenListener</b> object.
         *
         * @param focusTarget
         */
        FocusOnOpenListener(Component focusTarget) {
            // capture focusTarget and eventually go down to where the focus is expected
            if (focusTarget instanceof JSpinner) {
                // For a spinner, focus goes to its editor's text field. The cast requires the
                // editor to be a JSpinner.DefaultEditor and throws ClassCastException otherwise.
                target = ((JSpinner.DefaultEditor) ((JSpinner) focusTarget).getEditor()).getTextField();
            } else {
                target = focusTarget;
            }
        }

        /* (non-Javadoc)
         * @see java.awt.event.WindowAdapter#windowOpened(java.awt.event.WindowEvent)
         */
        public final void windowOpened(WindowEvent we) {
            // The open event is the first point at which the window is showing, which is why the
            // focus request waits for it.
            target.requestFocus();
            log.info("Focus set on " + target);
            // Removing the listener here also lets the window drop its reference to the target.
            we.getWindow().removeWindowListener(this);
        }
    }

}
