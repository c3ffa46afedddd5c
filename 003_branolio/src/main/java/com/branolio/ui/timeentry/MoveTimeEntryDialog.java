package com.branolio.ui.timeentry;

import com.branolio.common.I18nSupport;
import com.branolio.data.Project;
import com.branolio.data.Task;
import com.branolio.data.TimeEntry;
import com.branolio.repository.dao.DAOAccess;
import com.branolio.ui.BaseDialog;
import com.branolio.ui.project.ProjectLinkLabel;
import com.branolio.ui.tasks.TaskSelectorPanel;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Frame;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Dialog to move a time entry between tasks.
 * 
 * <br>
 * The dialog works for a single entry or for multiple entries. If the entries all belong to the
 * same task, then that task is selected. If they all belong to tasks on the same project, then
 * that project is selected. Otherwise with multiple entries selected belonging to different
 * projects, neither a project nor a task is selected by default.
 * 
 */
public class MoveTimeEntryDialog extends BaseDialog {

    /**
     * Left without initializers: if the superclass constructor builds these through
     * createContentPanel, field initializers would run afterwards and overwrite them.
     */
    private ProjectLinkLabel projectLink;
    private JLabel taskLabel;
    private TaskSelectorPanel taskSelector;

    private List<TimeEntry> entries;
    private DAOAccess daoAccess;

    /**
     * Constructor.
     * 
     * @param owner parent frame
     * @param entries entries
     * @param daoAccess DAO instance
     */
    public MoveTimeEntryDialog(Frame owner, List<TimeEntry> entries, DAOAccess daoAccess) {
        super(owner, I18nSupport.getString("timeentry.action.move"), true);
        this.entries = entries;
        this.daoAccess = daoAccess;

        okButton.setText(I18nSupport.getString("common.action.move"));

        // The common project is applied first so the task selector holds its tasks before the
        // common task is selected. A null project leaves the task row hidden.
        setProject(commonProject(entries));
        Task task = commonTask(entries);
        taskSelector.setSelectedTask(task);
    }

    /**
     * Checks if all entries belong to the same project and returns that project if they do. If they
     * do not, null is returned.
     * 
     * @param entries entries
     * @return common project
     */
    private static Project commonProject(List<TimeEntry> entries) {
        // The list must not be empty and every entry must have a task. One entry always yields its
        // own project.
        Project commonProject = entries.get(0).getTask().getProject();

        for (int i = 1; i < entries.size(); i++) {
            if (!commonProject.equals(entries.get(i).getTask().getProject())) {
                return null;
            }
        }

        return commonProject;
    }

    /**
     * Checks if all entries belong to the same task and returns that task if they do. If they do
     * not, null is returned.
     * 
     * @param entries entries
     * @return common task
     */
    private static Task commonTask(List<TimeEntry> entries) {
        // Tasks are compared with equals; one differing entry gives null, and then no task is
        // preselected.
        Task commonTask = entries.get(0).getTask();

        for (int i = 1; i < entries.size(); i++) {
            if (!commonTask.equals(entries.get(i).getTask())) {
                return null;
            }
        }

        return commonTask;
    }

    /**
     * Updates the dialog to reflect changes in the current project.
     * 
     * @param project current project
     */
    private void setProject(Project project) {
        projectLink.setProject(project);
        taskSelector.setProject(project);
        // With no project, the task label and selector are hidden; pack resizes the dialog to the
        // rows now visible.
        taskLabel.setVisible(project != null);
        taskSelector.setVisible(project != null);
        pack();
    }

    /**
     * @see com.branolio.ui.BaseDialog#createContentPanel()
     */
    @Override
    protected JPanel createContentPanel() {
        // Create components
        JLabel projectTitle = new JLabel(I18nSupport.getStringWithColon("project"));
        projectLink = new ProjectLinkLabel();
        // Picking another project resets the task selector to that project's tasks.
        projectLink.addPropertyChangeListener("project", new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                Project project = projectLink.getProject();
                setProject(project);
            }
        });
        taskLabel = new JLabel(I18nSupport.getStringWithColon("task"));
        taskSelector = new TaskSelectorPanel();

        // Layout components
        JPanel panel = new JPanel();
        // Three columns: labels right-aligned, a gap, then the fields. Rows hold the project, a
        // gap and the task.
        panel.setLayout(new FormLayout("right:pref, 4dlu, fill:pref", "pref, 4dlu, pref, fill:pref"));
        CellConstraints cc = new CellConstraints();
        panel.add(projectTitle, cc.xy(1, 1));
        panel.add(projectLink, cc.xy(3, 1));
        panel.add(taskLabel, cc.xy(1, 3));
        panel.add(taskSelector, cc.xy(3, 3));

        return panel;
    }

    /**
     * @see com.branolio.ui.BaseDialog#isInputValid()
     */
    @Override
    protected boolean isInputValid() {
        // The project is checked first, so with neither chosen only the project warning is shown.
        if (projectLink.getProject() == null) {
            JOptionPane.showMessageDialog(this, I18nSupport.getString("timeentry.message.noprojectwarning"),
                    getTitle(), JOptionPane.WARNING_MESSAGE);
            return false;
        }

        if (taskSelector.getSelectedTask() == null) {
            JOptionPane.showMessageDialog(this, I18nSupport.getString("timeentry.message.notaskwarning"), getTitle(),
                    JOptionPane.WARNING_MESSAGE);
            return false;
        }

        return true;
    }

    /**
     * @see com.branolio.ui.BaseDialog#doInputAction()
     */
    @Override
    protected void doInputAction() {
        Task task = taskSelector.getSelectedTask();

        for (TimeEntry entry : entries) {
            // Entries already on the target task are skipped, so each remaining entry gets one
            // move call.
            if (!task.equals(entry.getTask())) {
                daoAccess.getTimeEntryDAO().moveTimeEntry(entry, task);
            }
        }
    }
}
