/*
 * Shows a modal dialog for the stop watch's active session, where only the project, task and
 * description can be changed, while start, elapsed and paused time are shown read-only. The
 * constructor builds the form, then populateFields copies the session's values into it. Choosing a
 * project in projectPicker calls applyProject, which hands that project to taskPicker and shows or
 * hides the task row. Closing through cancel writes the description and selected task back to the
 * same active session, then saves the timing store and the window bounds.
 */
package com.branolio.timing.dialog;

import com.branolio.settings.PreferenceKeys;
import com.branolio.common.settings.Settings;
import com.branolio.common.I18nSupport;
import com.branolio.common.swing.BaseDialog;
import com.branolio.common.swing.DurationEditor;
import com.branolio.common.swing.JXTextArea;
import com.branolio.common.swing.TimeField;
import com.branolio.data.Project;
import com.branolio.data.Task;
import com.branolio.timing.Session;
import com.branolio.timing.TimingRegistry;
import com.branolio.ui.project.ProjectLinkLabel;
import com.branolio.ui.tasks.TaskSelectorPanel;
import com.branolio.util.widgets.WindowBounds;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class EditEntryDialog extends BaseDialog {

	protected ProjectLinkLabel projectPicker;
    private JLabel taskLabel;
    protected TaskSelectorPanel taskPicker;
    private TimeField startDateField;
    private DurationEditor elapsedField;
    private DurationEditor pausedField;
    private JXTextArea descriptionArea;
    private JButton closeButton;

    /**
     * The form has to exist before populateFields runs, because populateFields writes into the
     * fields that buildForm creates. The close button is made the default button, so Enter also
     * closes and saves through cancel.
     */
    public EditEntryDialog(final Frame owner) {
        super(owner, I18nSupport.getString("timer.action.edit"), true);
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(BorderLayout.CENTER, buildForm());
        populateFields();
        getRootPane().setDefaultButton(closeButton);
    }

    /**
     * Expects the stop watch to have an active session: a null one throws NullPointerException at
     * the first getter. Elapsed and paused times are kept in milliseconds but edited in seconds,
     * so integer division drops the remainder, e.g. 90500 ms shows as 90 s.
     */
    private void populateFields() {
        Session session = TimingRegistry.getInstance().getStopWatch().getActiveSession();
        startDateField.setSelectedDate(session.getStartDate());
        descriptionArea.setText(session.getDescription());
        elapsedField.setDuration(session.getElapsedTime() / 1000);
        pausedField.setDuration(session.getPausedTime() / 1000);
        Task selectedTask = session.getTask();
        if (selectedTask != null) {
            Project selectedProject = selectedTask.getProject();
            // The task picker gets its project before the task is selected in it, so that it
            // already holds that project when setSelectedTask runs.
            applyProject(selectedProject);
            projectPicker.setProject(selectedProject);
            taskPicker.setSelectedTask(selectedTask);
        } else {
            // Without a task there is no project, so the task row is hidden.
            Project selectedProject = null;
            applyProject(selectedProject);
        }
    }

    @Override
    protected void cancel() {
        Task task = taskPicker.getSelectedTask();
        Session activeSession = TimingRegistry.getInstance().getStopWatch().getActiveSession();
        activeSession.setDescription(descriptionArea.getText());
        activeSession.setTask(task);
        TimingRegistry.getInstance().getStore().save();
        WindowBounds.saveBounds(this, PreferenceKeys.timerInfoBounds);
        dispose();
    }

    /**
     * Hides both the task label and the picker when no project is set, and packs so the dialog
     * grows or shrinks to the visible rows.
     */
    private void applyProject(Project project) {
        taskPicker.setProject(project);
        taskLabel.setVisible(project != null);
        taskPicker.setVisible(project != null);
        pack();
    }

    /**
     * Lays out a grid with labels in column 0 and fields spanning columns 1 to 3. Row 4 is split
     * so that elapsed time takes column 1 and the pause label and field take columns 2 and 3. Only
     * the description scroll pane has weight on both axes, so it takes any extra space when the
     * dialog is resized.
     */
    protected JPanel buildForm() {
        JPanel wrapper = new JPanel();
        wrapper.setLayout(new GridBagLayout());
        JLabel projectLbl = new JLabel(I18nSupport.getStringWithColon("project"));
        taskLabel = new JLabel(I18nSupport.getStringWithColon("task"));
        projectPicker = new ProjectLinkLabel();
        // Each change of the chosen project refreshes the task picker and the visibility of the
        // task row.
        projectPicker.addPropertyChangeListener("project", new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent e) {
                applyProject(projectPicker.getProject());
            }
        });
        taskPicker = new TaskSelectorPanel();
        JLabel descriptionLbl = new JLabel(I18nSupport.getStringWithColon("timeentry.description"));
        descriptionArea = new JXTextArea();
        descriptionArea.setLineWrap(true);
        descriptionArea.setWrapStyleWord(true);
        descriptionArea.setRows(10);
        descriptionArea.setColumns(40);
        startDateField = new TimeField();
        // The start, elapsed and paused fields are disabled, so they only display the session's
        // times.
        startDateField.setEnabled(false);
        startDateField.setDateFormat(Settings.getInstance().getTimeFormat(PreferenceKeys.timeFormat));
        elapsedField = new DurationEditor();
        elapsedField.setEnabled(false);
        pausedField = new DurationEditor();
        pausedField.setEnabled(false);
        JLabel message = new JLabel();
        message.setText(I18nSupport.getString("timer.action.edit.message"));
        message.setForeground(Color.GRAY);
        Font font = message.getFont();
        // Shrinks the hint text by one point, e.g. a 12 pt font becomes 11 pt.
        message.setFont(font.deriveFont((float) (font.getSize() - 1)));
        closeButton = new JButton(I18nSupport.getString("common.action.close"));
        closeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                cancel();
            }
        });
        wrapper.add(projectLbl, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 0, 5, 5), 0, 0));
        wrapper.add(projectPicker, new GridBagConstraints(1, 0, 3, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 0), 0, 0));
        wrapper.add(taskLabel, new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 0, 5, 5), 0, 0));
        wrapper.add(taskPicker, new GridBagConstraints(1, 1, 3, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 0), 0, 0));
        wrapper.add(message, new GridBagConstraints(1, 2, 3, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 0, 0));

        wrapper.add(new JLabel(I18nSupport.getStringWithColon("timeentry.start")), new GridBagConstraints(0, 3, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        wrapper.add(startDateField, new GridBagConstraints(1, 3, 3, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 0), 0, 0));

        wrapper.add(new JLabel(I18nSupport.getStringWithColon("timeentry.time")), new GridBagConstraints(0, 4, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        wrapper.add(elapsedField, new GridBagConstraints(1, 4, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 10), 0, 0));
        wrapper.add(new JLabel(I18nSupport.getStringWithColon("timeentry.pause")), new GridBagConstraints(2, 4, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        wrapper.add(pausedField, new GridBagConstraints(3, 4, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        wrapper.add(descriptionLbl, new GridBagConstraints(0, 5, 1, 1, 0, 0, GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        wrapper.add(new JScrollPane(descriptionArea), new GridBagConstraints(1, 5, 3, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
        wrapper.add(closeButton, new GridBagConstraints(1, 6, 3, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        return wrapper;
    }

}
