/*
 * Builds a modal dialog that gathers a project, task, start time, units and description, then
 * starts a new stopwatch session with them. The project label decides which tasks the task
 * selector offers and whether the task row shows. The start time can be typed, picked from a popup
 * of fixed offsets, or set through a minutes-ago spinner, and listeners keep the time field and
 * spinner in step. On confirm, the values are read on the calling thread and passed to
 * startNewSession on a separate thread.
 */
package com.branolio.timing.dialog;

import com.branolio.common.I18nSupport;
import com.branolio.common.settings.AppSettings;
import com.branolio.common.swing.JXSpinner;
import com.branolio.common.swing.JXTextArea;
import com.branolio.common.swing.TimeField;
import com.branolio.common.swing.TriangleIcon;
import com.branolio.data.Project;
import com.branolio.data.Task;
import com.branolio.timing.StopWatch;
import com.branolio.ui.OkCancelDialog;
import com.branolio.ui.project.ProjectLabel;
import com.branolio.ui.tasks.TaskSelector;
import com.branolio.util.dialogs.SwingUtils;
import com.standbysoft.component.date.event.DateSelectionAdapter;
import com.standbysoft.component.date.event.DateSelectionEvent;

import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.time.ZonedDateTime;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.SpinnerModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.NumberFormatter;

/**
 * Start timer dialog.
 */

public class StartTimerDialog extends OkCancelDialog {
    /**
     * The stopwatch that receives the new session. Its state also decides whether the start time
     * gets a lower bound.
     */
    private StopWatch watch;

    protected ProjectLabel projectSelector;
    private JLabel taskLabel;
    protected TaskSelector taskSelector;
    protected JLabel unitsLabel;
    private JXSpinner durationSpinner;
    private JXTextArea descriptionArea;
    private TimeField dateSelector;
    protected JSpinner minutesAgoSpinner;
    private JPopupMenu timeMenu;

    /**
     * The body uses projectSelector, taskSelector, descriptionArea, dateSelector, unitsLabel and
     * durationSpinner, which createContentPanel assigns. Those fields must already be set when
     * this body runs.
     */
    public StartTimerDialog(Frame owner, StopWatch watch, Task task, String description) {
        super(owner, I18nSupport.getString("timer.action.start"), true);
        this.watch = watch;

        okButton.setText(I18nSupport.getString("timer.action.start.confirm"));

        if(task != null) {
            // The task's project is given to the task selector before the task is selected, so the
            // selection is made against that project.
            updateForProject(task.getProject());
            projectSelector.setProject(task.getProject());
            taskSelector.setSelectedTask(task);
        } else {
            // With no task, the task row is hidden and the dialog is packed for the smaller
            // layout.
            updateForProject(null);
        }

        if(description != null) {
            descriptionArea.setText(description);
        }

        // For a running or paused watch, the date selector gets a model whose minimum allowed
        // value is the active session's last start date.
        if(watch.getState().equals(StopWatch.State.STOPPED)==false) {
            DateRangeSelectionModel dateModel = new DateRangeSelectionModel();
            dateModel.setMinimumAllowed(watch.getActiveSession().getLastStartDate());
            dateSelector.setDateSelectionModel(dateModel);
        }

        // Visibility of the units row follows the time entry dialog's setting. A hidden spinner
        // still reports its value, which is 0 unless changed.
        boolean unitsAreVisible = com.branolio.ui.timeentry.TimeEntryDialog.isUnitsFieldVisible();
        unitsLabel.setVisible(unitsAreVisible);
        durationSpinner.setVisible(unitsAreVisible);
    }

    protected void doInputAction() {
        final Task task = taskSelector.getSelectedTask();

        // Commits text typed into an enabled time field, so that getSelectedDate below returns it
        // rather than the previous value.
        if(dateSelector.isEnabled()) {
            dateSelector.commitEdit();
        }

        // The task, date, units and description are captured before the thread starts.
        final Date startDate = dateSelector.getSelectedDate();
        final Integer units = (Integer)durationSpinner.getValue();
        final String description = descriptionArea.getText();
        new Thread(new Runnable() {
            public void run() {
                watch.startNewSession(
                    startDate,
                    units,
                    task,
                    description);
            }
        }).start();
    }

    /**
     * Runs at construction and again whenever the project label's "project" property changes. A
     * null project hides the task label and selector, and pack resizes the window to fit whichever
     * rows are visible.
     */
    private void updateForProject(Project project) {
        taskSelector.setProject(project);

        taskLabel.setVisible(project!=null);
        taskSelector.setVisible(project!=null);

        pack();
    }

    protected JPanel createContentPanel() {
        JLabel projectLabel = new JLabel(I18nSupport.getStringWithColon("project"));
        taskLabel = new JLabel(I18nSupport.getStringWithColon("task"));
        projectSelector = new ProjectLabel();
        projectSelector.addPropertyChangeListener("project", new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent event) {
                updateForProject(projectSelector.getProject());
            }
        });
        taskSelector = new TaskSelector();

        dateSelector = new TimeField();
        AppSettings settings = AppSettings.getInstance();
        dateSelector.setDateFormat(settings.getTimeFormat(com.branolio.config.AppSettings.timeFormat));
        // The minutes-ago spinner runs from 0 to 1440, one day, in steps of 1.
        minutesAgoSpinner = createMinutesSpinner(new SpinnerNumberModel(0, 0, 60*24, 1));
        minutesAgoSpinner.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent event) {
                int minutesAgo = (Integer)minutesAgoSpinner.getValue();

                // From spinner to time: a value of 7 sets the time field to now minus 7 minutes.
                ZonedDateTime zonedDateTime = ZonedDateTime.now().minusMinutes(minutesAgo);
                dateSelector.setSelectedDate(Date.from(zonedDateTime.toInstant()));
            }
        });
        dateSelector.addDateSelectionListener(new DateSelectionAdapter() {
            public void dateSelectionChanged(DateSelectionEvent event) {
                Date date = dateSelector.getSelectedDate();
                // From time to spinner: whole minutes between the chosen time and now, truncated,
                // so a time 7 min 40 s ago gives 7. The two listeners feed each other.
                // SpinnerNumberModel fires only when the new value differs, so writing back the
                // same minute ends the exchange.
                int minutesAgo = (int)((System.currentTimeMillis() - date.getTime())/(60*1000));
                minutesAgoSpinner.setValue(minutesAgo);
            }
        });
        JLabel clockLabel = new JLabel(new TriangleIcon(7, 4));
        clockLabel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        clockLabel.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent event) {
                // The popup opens left-aligned, 2 pixels below the arrow label. timeMenu is
                // assigned after this listener is created, which works because the field is read
                // only on a click.
                int xPos = 0;
                int yPos = clockLabel.getHeight() + 2;
                timeMenu.show(clockLabel, xPos, yPos);
            }
        });
        timeMenu = new JPopupMenu();
        // Each entry is built with the date selector and a fixed offset of 0, 5, 10, 15, 30, 45 or
        // 60 minutes.
        timeMenu.add(new RelativeTimeAction(I18nSupport.getString("time.now"), dateSelector, 0));
        timeMenu.add(new RelativeTimeAction(I18nSupport.getStringWithFormat("time.minutesago", new Object[]{5}), dateSelector, 5));
        timeMenu.add(new RelativeTimeAction(I18nSupport.getStringWithFormat("time.minutesago", new Object[]{10}), dateSelector, 10));
        timeMenu.add(new RelativeTimeAction(I18nSupport.getStringWithFormat("time.minutesago", new Object[]{15}), dateSelector, 15));
        timeMenu.add(new RelativeTimeAction(I18nSupport.getStringWithFormat("time.minutesago", new Object[]{30}), dateSelector, 30));
        timeMenu.add(new RelativeTimeAction(I18nSupport.getStringWithFormat("time.minutesago", new Object[]{45}), dateSelector, 45));
        timeMenu.add(new RelativeTimeAction(I18nSupport.getStringWithFormat("time.minutesago", new Object[]{60}), dateSelector, 60));

        JPanel timePanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        timePanel.add(dateSelector);
        timePanel.add(Box.createHorizontalStrut(1));
        timePanel.add(clockLabel);
        timePanel.add(Box.createHorizontalStrut(10));
        JComponent minutesAgoField = SwingUtils.createLabeledFieldFromKey("time.minutesago", minutesAgoSpinner);
        timePanel.add(minutesAgoField);

        unitsLabel = new JLabel(I18nSupport.getStringWithColon("timeentry.units"));
        // Units range from 0 to 1,000,000 in steps of 1, shown five columns wide.
        durationSpinner = new JXSpinner(new SpinnerNumberModel(0, 0, 1000000, 1));
        durationSpinner.setColumns(5);

        JLabel descriptionLabel = new JLabel(I18nSupport.getStringWithColon("timeentry.description"));
        descriptionArea = new JXTextArea();
        descriptionArea.setLineWrap(true);
        descriptionArea.setWrapStyleWord(true);
        descriptionArea.setRows(10);
        descriptionArea.setColumns(40);

        JPanel panel = new JPanel();
        panel.setLayout(new GridBagLayout());
        // Rows 0 to 4 put labels in column 0, aligned right, and fields in column 1. The project
        // and task fields span three columns.
        panel.add(
            projectLabel,
            new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
                                   GridBagConstraints.NONE, new Insets(0, 0, 5, 5), 0, 0));
        panel.add(
            projectSelector,
            new GridBagConstraints(1, 0, 3, 1, 0.0, 0.0, GridBagConstraints.WEST,
                                   GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 0), 0, 0));
        panel.add(
            taskLabel,
            new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
                                   GridBagConstraints.NONE, new Insets(5, 0, 5, 5), 0, 0));
        panel.add(
            taskSelector,
            new GridBagConstraints(1, 1, 3, 1, 0.0, 0.0, GridBagConstraints.WEST,
                                   GridBagConstraints.NONE, new Insets(5, 5, 5, 0), 0, 0));
        panel.add(
            new JLabel(I18nSupport.getStringWithColon("timeentry.start")),
            new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
                                   GridBagConstraints.NONE, new Insets(5, 0, 5, 5), 0, 0));
        panel.add(
            timePanel,
            new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                                   GridBagConstraints.NONE, new Insets(5, 5, 5, 0), 0, 0));
        panel.add(
            unitsLabel,
            new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
                                   GridBagConstraints.NONE, new Insets(5, 0, 5, 5), 0, 0));
        panel.add(
            durationSpinner,
            new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                                   GridBagConstraints.NONE, new Insets(5, 5, 5, 0), 0, 0));
        // NORTHEAST keeps this label level with the top of the tall description area instead of
        // its middle.
        panel.add(
            descriptionLabel,
            new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHEAST,
                                   GridBagConstraints.NONE, new Insets(5, 0, 0, 5), 0, 0));
        // Only this cell has nonzero weights and BOTH fill, so the description area takes all
        // extra space when the dialog grows.
        panel.add(
            new JScrollPane(descriptionArea),
            new GridBagConstraints(1, 4, 1, 1, 1.0, 1.0, GridBagConstraints.WEST,
                                   GridBagConstraints.BOTH, new Insets(5, 5, 0, 0), 0, 0));

        return panel;
    }

    /**
     * Sets up the spinner's text field at three columns. Its formatter rejects keystrokes that do
     * not parse, overwrites existing digits, and commits each valid edit at once. The model
     * therefore changes as the user types, and through its change listener so does the time field.
     */
    protected JSpinner createMinutesSpinner(SpinnerModel spinnerModel) {
        JSpinner spinner = new JSpinner(spinnerModel);
        JFormattedTextField textField = ((JSpinner.DefaultEditor)spinner.getEditor()).getTextField();
        textField.setColumns(3);
        NumberFormatter numberFormatter = (NumberFormatter)textField.getFormatter();
        numberFormatter.setAllowsInvalid(false);
        numberFormatter.setOverwriteMode(true);
        numberFormatter.setCommitsOnValidEdit(true);
        textField.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent event) {
                textField.requestFocus();
                // Selecting all on focus lets the next keystrokes replace the whole number.
                // invokeLater runs the selection after the current focus event has finished being
                // handled.
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        textField.selectAll();
                    }
                });
            }
        });
        return spinner;
    }
}
