/*
 * Shows one task as a two-column grid of labelled, read-only values, followed by a wrapped
 * description area and a Close button that is also the default button. Each addRow call puts a
 * label and its value on the row that the shared row counter points to, then advances it. The
 * order of the calls is therefore the order of the rows on screen.
 */
package com.branolio.ui.tasks;

import com.branolio.common.I18nSupport;
import com.branolio.common.settings.AppSettings;
import com.branolio.common.swing.JXTextArea;
import com.branolio.common.swing.ReadOnlyTextArea;
import com.branolio.common.swing.StandardDialog;
import com.branolio.data.Task;

import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormat;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Modal, read-only view of one task, for users who may not edit it (see ViewTaskAction and
 * EditTaskAction).
 */
public class TaskViewDialog extends StandardDialog {

    private JPanel detailsPanel;

    /**
     * Next free grid row; addRow and the description row each advance it by one.
     */
    private int row;

    public TaskViewDialog(Window parent, Task task) {
        super(parent, I18nSupport.getString("task.action.view"), true);

        detailsPanel = new JPanel(new GridBagLayout());
        // One format, read from the application settings, serves all three dates.
        DateFormat dateFormat = AppSettings.getInstance().getDateFormat(com.branolio.config.AppSettings.dateFormat);

        // Shown as the client name, then " > ", then the project name.
        addRow("project", task.getProject().getClient().getName() + " > " + task.getProject().getName());
        addRow("task.name", task.getName());
        addRow("task.reference", task.getReference());
        addRow("task.category", task.getCategory() == null ? "" : task.getCategory().getName());
        addRow("task.startdate", format(dateFormat, task.getStartDate()));
        addRow("task.duedate", format(dateFormat, task.getDueDate()));
        // Completed takes precedence over overdue: a task that is both shows as completed, and
        // only an incomplete task can show as overdue.
        addRow("task.status", I18nSupport.getString(task.isCompleted() ? "task.status.completed"
                : task.isOverdue() ? "task.status.overdue" : "task.status.notcompleted"));
        addRow("task.completeddate", format(dateFormat, task.getCompletedDate()));
        addRow("task.time", task.getElapsedTimeAsHour());
        // The billable time row appears only for billable tasks; without it the tags row moves up
        // one row.
        if (task.isBillable()) {
            addRow("task.billabletime", task.getBillableTimeAsHour());
        }
        addRow("task.tags", task.getTags().toString());

        // Not editable, but wrapped at word boundaries in an 8 by 40 area inside a scroll pane, so
        // long text stays readable.
        JXTextArea descriptionArea = new JXTextArea();
        descriptionArea.setLineWrap(true);
        descriptionArea.setWrapStyleWord(true);
        descriptionArea.setRows(8);
        descriptionArea.setColumns(40);
        descriptionArea.setText(task.getDescription());
        descriptionArea.setEditable(false);
        // NORTHEAST keeps the label level with the top line of the text area rather than its
        // middle.
        detailsPanel.add(new JLabel(I18nSupport.getStringWithColon("task.description")), new GridBagConstraints(0, row, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        // Its weights of 1.0 make this the only row that grows when the dialog is resized
        // vertically.
        detailsPanel.add(new JScrollPane(descriptionArea), new GridBagConstraints(1, row++, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));

        JButton closeButton = new JButton(I18nSupport.getString("common.action.close"));
        closeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                closeHandler();
            }
        });
        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 0));
        buttonPanel.add(closeButton);

        JPanel contentPanel = new JPanel(new GridBagLayout());
        contentPanel.add(detailsPanel, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(7, 7, 7, 7), 0, 0));
        contentPanel.add(buttonPanel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(7, 7, 7, 7), 0, 0));
        getContentPane().add(contentPanel);
        // Pressing Enter triggers Close.
        getRootPane().setDefaultButton(closeButton);
    }

    /**
     * A missing date shows as an empty cell instead of reaching the formatter.
     */
    private static String format(DateFormat dateFormat, Date date) {
        return date == null ? "" : dateFormat.format(date);
    }

    /**
     * Labels are right-aligned in column 0 and values fill column 1 horizontally; a null value
     * becomes empty text.
     */
    private void addRow(String labelKey, String value) {
        detailsPanel.add(new JLabel(I18nSupport.getStringWithColon(labelKey)), new GridBagConstraints(0, row, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        detailsPanel.add(new ReadOnlyTextArea(value == null ? "" : value), new GridBagConstraints(1, row++, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
    }
}
