/*
 * Lets the user pick one of a project's uncompleted tasks from a combo box sorted by task name, or
 * create one through a "new" link beside it. The combo's first entry is always null, shown as the
 * localized "none" text. Clicking the link fires the shared task-new action with the current
 * project as its argument. A task-DAO listener is registered only while that action runs, so a
 * task added for this project is listed and selected at once. setProject rebuilds the list, and
 * setSelectedTask can also show a completed task by adding it to the list first.
 */
package com.branolio.ui.tasks;

import com.branolio.common.swing.action.BaseAction;
import com.branolio.action.ActionKeys;
import com.branolio.common.I18nSupport;
import com.branolio.common.swing.JXLinkLabel;
import com.branolio.common.swing.action.ActionManager;
import com.branolio.data.Project;
import com.branolio.data.Task;
import com.branolio.repository.Repository;
import com.branolio.repository.dao.event.TaskDAOEvent;
import com.branolio.repository.dao.event.TaskDAOListener;
import com.branolio.util.sort.TaskNameComparator;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.Box;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/**
 * Panel for selecting a task.
 */
public class TaskSelectorPanel extends javax.swing.JPanel
{

    /**
     * Project whose uncompleted tasks fill the combo; when null, only the "none" entry is listed.
     */
    private Project project;

    /**
     * Attached to the task DAO only for the duration of a click on the new-task link, and detached
     * right after.
     */
    private TaskDAOListener taskListener;

    public TaskSelectorPanel()
    {
        initComponents();
        // Runs after initComponents because refreshTaskList needs taskCombo to exist. It leaves
        // the list holding only the null entry.
        setProject( null );
        taskListener = new TaskDAOListener()
        {
            public void taskAdded( TaskDAOEvent evt )
            {
                Task task = evt.getTask();
                // Only tasks of the shown project that are still open are handled, matching what
                // refreshTaskList lists. The list is rebuilt before selecting, so the new task is
                // in the model when it is selected.
                if ( task.getProject().equals( project ) && !task.isCompleted() )
                {
                    refreshTaskList();
                    setSelectedTask( task );
                }
            }

            public void taskChanged( TaskDAOEvent evt )
            {
            }

            public void taskRemoved( TaskDAOEvent evt )
            {
            }

            public void taskMoved( TaskDAOEvent evt )
            {
            }
        };
    }

    public void setProject( Project project )
    {
        this.project = project;
        refreshTaskList();
    }

    public Task getSelectedTask()
    {
        return (Task) taskCombo.getSelectedItem();
    }

    /**
     * A completed task is appended to the model first, because a non-editable JComboBox ignores
     * setSelectedItem for an item it does not contain. The appended entry stays until the next
     * refreshTaskList, and repeated calls append it again. Passing null selects the "none" entry.
     */
    public void setSelectedTask( Task task )
    {
        // make sure we can select the task (completed tasks are not in the list and must be added first)
        if ((task != null) && task.isCompleted())
        {
            taskCombo.addItem( task );
        }
        taskCombo.setSelectedItem( task );
    }

    /**
     * Enables or disables just the combo and the link; JPanel's own enabled state is not changed
     * because super is not called.
     */
    public void setEnabled( boolean enabled )
    {
        taskCombo.setEnabled( enabled );
        newTaskLink.setEnabled( enabled );
    }

    private void initComponents()
    {
        taskCombo = new javax.swing.JComboBox();
        taskCombo.setRenderer( new DefaultListCellRenderer()
        {
            public Component getListCellRendererComponent( JList list, Object value, int index, boolean isSelected, boolean cellHasFocus )
            {
                // The default renderer applies selection colours and focus first; only the text is
                // then replaced, with the task name or, for the null entry, the localized "none"
                // label.
                Component comp = super.getListCellRendererComponent( list, value, index, isSelected, cellHasFocus );

                // set the text
                if (value != null)
                {
                    setText( ((Task) value).getName() );
                }
                else
                {
                    setText( I18nSupport.getString( "task.selection.none" ) );
                }

                return comp;
            }
        } );
        newTaskLink = new JXLinkLabel( I18nSupport.getString( "common.action.new" ) );
        newTaskLink.addMouseListener( new MouseAdapter()
        {
            // The listener is added before the action runs and removed after actionPerformed
            // returns. Only tasks added within that call reach taskAdded.
            public void mouseClicked( MouseEvent e )
            {
                // listen for newly added tasks
                Repository.getInstance().getDAOAccess().getTaskDAO().addTaskDAOListener( taskListener );

                BaseAction action = ActionManager.getInstance().getAction( ActionKeys.TASK_NEW );
                action.setArguments( new Object[]
                            {
                                project
                } );
                // No event is passed, so the action gets its input from the arguments set just
                // above.
                action.actionPerformed( null );

                Repository.getInstance().getDAOAccess().getTaskDAO().removeTaskDAOListener( taskListener );
            }
        } );

        setLayout( new FlowLayout( FlowLayout.LEFT, 0, 0 ) );
        add( taskCombo );
        add( Box.createHorizontalStrut( 10 ) );
        add( newTaskLink );
    }

    private void refreshTaskList()
    {
        // The null entry comes first so "none" is always selectable. It is also sorted, so
        // TaskNameComparator is handed null values.
        List list = new ArrayList();
        list.add( null );

        if (project != null)
            list.addAll( project.getUncompletedTasks() );

        Collections.sort( list, new TaskNameComparator() );
        // A fresh model replaces the old one, which drops any completed task added by
        // setSelectedTask and resets the selection.
        taskCombo.setModel( new DefaultComboBoxModel( list.toArray() ) );
    }

    // Variables declaration - do not modify
    private javax.swing.JComboBox taskCombo;

    private com.branolio.common.swing.JXLinkLabel newTaskLink;
    // End of variables declaration
}
