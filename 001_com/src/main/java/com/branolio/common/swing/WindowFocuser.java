/*
 * Gives a component keyboard focus when its window first opens. A listener added to the window
 * requests focus on the first open event and then removes itself. For a JSpinner, focus goes to
 * the text field of its default editor.
 */
package com.branolio.common.swing;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JSpinner;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class WindowFocuser
{
	private static Logger logger = LoggerFactory.getLogger(WindowFocuser.class.getName());

    private WindowFocuser() {}

    public static void attachFocusListener(Window window, java.awt.Component defaultFocusComponent)
    {
        window.addWindowListener(new FocusOnOpenListener(defaultFocusComponent));
    }

    public static class FocusOnOpenListener extends WindowAdapter
    {
		private Component target;

        FocusOnOpenListener(Component defaultFocusComponent)
        {
        	if (defaultFocusComponent instanceof JSpinner)
        	{
        		// The cast fails at attach time if the spinner's editor is not a DefaultEditor.
        		target = ((JSpinner.DefaultEditor) ((JSpinner) defaultFocusComponent).getEditor()).getTextField();
        	}
        	else
        	{
        		target = defaultFocusComponent;
        	}
        }

        @Override
		public final void windowOpened(WindowEvent e)
        {
            // A null target, from passing null when attaching, throws here.
            target.requestFocus();
            logger.info("Focus set on " + target);

            // Removing the listener means this runs once, and the window stops holding this
            // listener and its target.
            e.getWindow().removeWindowListener(this);
        }
    }
}
