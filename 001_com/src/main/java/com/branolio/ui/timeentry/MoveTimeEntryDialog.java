package com.branolio.ui.timeentry;

import com.branolio.common.I18nSupport;
import com.branolio.data.Person;
import com.branolio.data.Project;
import com.branolio.data.Task;
import com.branolio.data.TimeEntry;
import com.branolio.repository.dao.DAOAccess;
import com.branolio.ui.OkCancelDialog;
import com.branolio.ui.project.ProjectLabel;
import com.branolio.ui.tasks.TaskSelector;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Frame;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Presents and lets the user move several time entries to another task.
 * This class is used in the MoveTimeEntryAction class.
 */
public class MoveTimeEntryDialog extends OkCancelDialog {
    private ProjectLabel projectField;
    private JLabel taskLabel;
    private TaskSelector taskField;
    private List<TimeEntry> entries;
    private DAOAccess access;

    /**
     * Creates a new MoveTimeEntryDialog instance.
     *
     * @param owner owner window
     * @param entries a list containing the time entries to be moved
     * @param access DAO access
     */
    public MoveTimeEntryDialog(Frame owner, List<TimeEntry> entries, DAOAccess access) {
        super(owner, I18nSupport.getString("timeentry.action.move"), true);
        this.entries = entries;
        this.access = access;

        this.okButton.setText(I18nSupport.getString("common.action.move"));

        // entries must be non-empty, because commonProject and commonTask both read the first
        // entry.
        updateTaskFields(commonProject(entries));
        // Project and task choices are based on the entries' creators, not on the logged-in
        // person.
        projectField.setPersons(creatorsOf(entries));
        taskField.setPeople(creatorsOf(entries));
        Task task = commonTask(entries);
        taskField.setSelectedTask(task);
    }

    /**
     * Returns the project if all entries belong to the same project. Otherwise, null.
     * @param entries list of entries
     * @return the common project or null
     */
    private static Project commonProject(List<TimeEntry> entries) {
        // Example: entries whose tasks belong to projects A, A and B give null. The task row then
        // stays hidden until a project is picked.
        Project result = entries.get(0).getTask().getProject();
        for (int i = 1; i < entries.size(); i++) {
            if (!result.equals(entries.get(i).getTask().getProject())) {
                return null;
            }
        }
        return result;
    }

    /**
     * Returns the task if all entries belong to the same task. Otherwise, null.
     * @param entries list of entries
     * @return the common task or null
     */
    private static Task commonTask(List<TimeEntry> entries) {
        // When the entries' tasks differ, no task is preselected and isInputValid demands a
        // choice.
        Task result = entries.get(0).getTask();
        for (int i = 1; i < entries.size(); i++) {
            if (!result.equals(entries.get(i).getTask())) {
                return null;
            }
        }
        return result;
    }

    /**
     * Returns a collection containing the union of creators of the entries.
     * @param list list of entries
     * @return the creators
     */
    private static Collection<Person> creatorsOf(List<TimeEntry> list) {
        // A set removes repeats, so three entries by two people yield two persons.
        Set<Person> result = new HashSet<Person>();
        for (TimeEntry e : list) {
            result.add(e.getCreator());
        }
        return result;
    }

    /**
     * Updates project and task fields according to the user selections.
     * @param project selected project
     */
    private void updateTaskFields(Project project) {
        projectField.setProject(project);
        taskField.setProject(project);
        // The task row is shown only once a project is set. pack() resizes the dialog to fit the
        // rows that changed.
        taskLabel.setVisible(project != null);
        taskField.setVisible(project != null);
        pack();
    }

    @Override
    protected JPanel createContentPanel() {
        final JLabel projectLabel = new JLabel(I18nSupport.getStringWithColon("project"));
        projectField = new ProjectLabel();
        // Keeps the task selector on whichever project the user picks.
        projectField.addPropertyChangeListener("project", new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                Project project = projectField.getProject();
                updateTaskFields(project);
            }
        });
        taskLabel = new JLabel(I18nSupport.getStringWithColon("task"));
        taskField = new TaskSelector();
        JPanel contentPanel = new JPanel();
        contentPanel.setLayout(new FormLayout("right:pref, 4dlu, fill:pref", "pref, 4dlu, pref, fill:pref"));
        CellConstraints cc = new CellConstraints();

        contentPanel.add(projectLabel, cc.xy(1, 1));
        contentPanel.add(projectField, cc.xy(3, 1));
        contentPanel.add(taskLabel, cc.xy(1, 3));
        contentPanel.add(taskField, cc.xy(3, 3));
        return contentPanel;
    }

    @Override
    protected boolean isInputValid() {
        if (projectField.getProject() == null) {
            JOptionPane.showMessageDialog(
                    this,
                    I18nSupport.getString("timeentry.message.noprojectwarning"),
                    getTitle(),
                    JOptionPane.WARNING_MESSAGE);
            return false;
        }
        if (taskField.getSelectedTask() == null) {
            JOptionPane.showMessageDialog(
                    this,
                    I18nSupport.getString("timeentry.message.notaskwarning"),
                    getTitle(),
                    JOptionPane.WARNING_MESSAGE);
            return false;
        }
        return true;
    }

    @Override
    protected void doInputAction() {
        Task task = taskField.getSelectedTask();
        for (TimeEntry entry : entries) {
            // Entries already on the target task are skipped entirely. They are not persisted and
            // their update time does not change.
            if (!task.equals(entry.getTask())) {
                access.getTimeEntryDAO().moveTimeEntry(entry, task);
                // An on-behalf-of person who is neither an admin nor a member of the target
                // project is cleared. Admins are always kept.
                if (entry.getOnBehalfOf() != null &&
                        !entry.getOnBehalfOf().isAdmin() &&
                        !task.getProject().isMember(entry.getOnBehalfOf())) {
                    entry.setOnBehalfOf(null);
                }
                // Billable status is only ever turned off. A non-billable entry moved to a
                // billable task stays non-billable.
                if (!task.isBillable() && entry.isBillable()) {
                    entry.setBillable(false);
                }
                entry.setUpdated(new java.util.Date());
                access.getTimeEntryDAO().persist(entry);
            }
        }
    }
}
