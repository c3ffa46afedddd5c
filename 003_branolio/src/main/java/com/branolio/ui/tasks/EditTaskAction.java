/*
 * Swing action that opens an edit dialog for the task passed as its first argument, packed and
 * centred over the application's current frame. Firing it with no arguments does nothing.
 */
package com.branolio.ui.tasks;

import com.branolio.common.I18nSupport;
import com.branolio.common.swing.action.BaseAction;
import com.branolio.common.swing.toolbar.WindowManager;
import com.branolio.data.Task;

import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.JDialog;
import javax.swing.JFrame;

public class EditTaskAction extends BaseAction
{



    public EditTaskAction()
    {
        super( I18nSupport.getString( "task.action.edit" ) );
        // The inherited small icon is cleared so the action shows only its localized text.
        putValue( Action.SMALL_ICON, null );
    }

    public void actionPerformed( ActionEvent e )
    {
        Task task = null;
        JFrame frame = null;

        // get the task from the arguments
        Object[] params = arguments;
        JDialog dialog;
        if ((params != null) && (params.length > 0))
        {
            task = (Task) params[0];
            // The arguments are cleared once read, so a later firing without new arguments opens
            // nothing instead of reopening this task.
            arguments = null;
            frame = WindowManager.getInstance().getCurrentFrame();
            dialog = new EditTaskDialog( frame, task );
            dialog.pack();
            dialog.setLocationRelativeTo( frame );
            dialog.setVisible( true );
        }
    }
}
