/*
 * Modal OK/cancel dialog that moves a list of tasks into one project chosen through a project
 * label. On open it preselects the project every task shares, or none when they differ, and gives
 * the label the union of the tasks' assignees. OK only succeeds once a project is chosen. Then
 * each task not already in that project is moved and persisted. Moving a billable task into a
 * non-billable project also clears billing on the task and on its billable time entries.
 */
package com.branolio.ui.tasks;

import com.branolio.common.I18nSupport;
import com.branolio.common.money.Money;
import com.branolio.data.Person;
import com.branolio.data.Project;
import com.branolio.data.Task;
import com.branolio.data.TimeEntry;
import com.branolio.repository.dao.DAOAccess;
import com.branolio.ui.OkCancelDialog;
import com.branolio.ui.project.ProjectLabel;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Frame;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.math.BigDecimal;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class MoveTasksDialog extends OkCancelDialog
{

    private ProjectLabel projectSelector;


    private List<Task> tasks;


    private DAOAccess daoAccess;


    /**
     * tasks must hold at least one task, since commonProject reads index 0. projectSelector is
     * used below, so createContentPanel must already have run inside super(...).
     */
    public MoveTasksDialog(Frame parent, List<Task> tasks, DAOAccess daoAccess)
    {
        super(parent, I18nSupport.getString("task.action.move"), true);
        this.tasks = tasks;
        this.daoAccess = daoAccess;
        okButton.setText(I18nSupport.getString("common.action.move"));
        Project commonProject = commonProject(tasks);
        updateProject(commonProject);
        projectSelector.setPersons(collectAssignees(tasks));
    }


    /**
     * Compares every task's project against the first one. For example, tasks in projects A, A, B
     * give null, so no project is preselected; A, A, A gives A.
     */
    private static Project commonProject(List<Task> tasks)
    {
        Project project = tasks.get(0).getProject();
        for (int i = 1; i < tasks.size(); i++)
        {
            if (!project.equals(tasks.get(i).getProject()))
            {
                return null;
            }
        }
        return project;
    }


    /**
     * The set merges assignees shared by several tasks into one entry, relying on Person equality.
     */
    private static Collection<Person> collectAssignees(List<Task> tasks)
    {
        Set<Person> result = new HashSet<Person>();
        for (Task task : tasks)
        {
            result.addAll(task.getAssignees());
        }
        return result;
    }


    /**
     * Repacks after each change so the dialog follows the label's new preferred size.
     */
    private void updateProject(Project project)
    {
        projectSelector.setProject(project);
        pack();
    }


    @Override
    protected JPanel createContentPanel()
    {
        JLabel projectLabel = new JLabel(I18nSupport.getStringWithColon("project"));
        projectSelector = new ProjectLabel();
        // Repacks whenever the user picks another project in the label.
        projectSelector.addPropertyChangeListener("project", new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                    Project project = projectSelector.getProject();
                    updateProject(project);
            }
        });

        JPanel panel = new JPanel();
        // Column layout: a right-aligned label, a 4dlu gap, then the selector at its preferred
        // width.
        panel.setLayout(new FormLayout(
            "right:pref, 4dlu, fill:pref",
            "pref, fill:pref"));
        CellConstraints cc = new CellConstraints();
        panel.add(projectLabel, cc.xy(1, 1));
        panel.add(projectSelector, cc.xy(3, 1));

        return panel;
    }


    @Override
    protected boolean isInputValid()
    {
        // Null means no project is chosen, as when the tasks started in different projects and the
        // user picked none.
        Project project = projectSelector.getProject();
        if (project == null)
        {
            JOptionPane.showMessageDialog(this,
                I18nSupport.getString("task.message.noprojectwarning"),
                getTitle(), JOptionPane.WARNING_MESSAGE);
            return false;
        }

        return true;
    }


    @Override
    protected void doInputAction()
    {
        // Relies on isInputValid having refused a null project; otherwise the equals call below
        // would throw.
        Project project = projectSelector.getProject();
        for (Task task : tasks)
        {
            // Tasks already in the target project are skipped entirely: they are not moved, their
            // timestamp is not touched and they are not persisted.
            if (!project.equals(task.getProject()))
            {
                daoAccess.getTaskDAO().moveTask(task, project);
                // Only the billable-to-non-billable case changes billing. Moving into a billable
                // project leaves the task's billing fields as they were.
                if (!project.isBillable() && task.isBillable())
                {
                    task.setBillable(false);
                    // The price is rebuilt from the old price's currency, so the currency is kept
                    // while the amount is replaced.
                    task.setRegularPrice(Money.valueOf(task.getRegularPrice().getCurrency()));
                    task.setUnits(BigDecimal.ZERO);

                    // Task was billable, now it's not, so its billable
                    // time entries become non-billable too.
                    for (TimeEntry timeEntry : task.getTimeEntries())
                    {
                        // Entries that are already non-billable are neither changed nor persisted.
                        if (timeEntry.isBillable())
                        {
                            timeEntry.setBillable(false);
                            timeEntry.setUpdated(new Date());
                            daoAccess.getTimeEntryDAO().persist(timeEntry);
                        }
                    }
                }
                // Every moved task gets a new timestamp and is persisted after moveTask, whether
                // or not its billing was cleared.
                task.setUpdated(new Date());
                daoAccess.getTaskDAO().persist(task);
            }
        }
    }


}
