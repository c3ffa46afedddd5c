/*
 * Lists tasks in a table whose first column is an editable completion checkbox. Each change is
 * written to the task DAO at once. setValueAt, selectAll and deselectAll all go through
 * setCompletion. It persists a task only when its state actually changes, sets or clears the
 * completed date, and stamps the update time. The bulk methods walk the whole task list given to
 * the constructor.
 */
package com.branolio.ui.invoice;

import com.branolio.common.swing.columns.FilteredTableModel;
import com.branolio.common.I18nSupport;
import com.branolio.data.DateRange;
import com.branolio.data.Project;
import com.branolio.data.Task;
import com.branolio.repository.dao.DAOAccess;

import java.math.BigDecimal;
import java.time.Duration;
import java.util.Date;
import java.util.List;

/**
 * Table model for marking tasks as completed.
 * 
 */
class TaskCompletionTableModel extends FilteredTableModel {

    /**
     * The list passed in by the caller is kept as is, not copied, and serves as the full row
     * source.
     */
    private List<Task> tasks;
    private DAOAccess daoAccess;
    /**
     * Used to compute the completed date when a task is marked completed.
     */
    private DateRange dateRange;

    public TaskCompletionTableModel(List<Task> tasks, DAOAccess daoAccess, DateRange dateRange) {
        this.tasks = tasks;
        this.daoAccess = daoAccess;
        this.dateRange = dateRange;
        // Called only after tasks is assigned, because getAllObjects returns that field.
        refresh();
    }

    @SuppressWarnings("rawtypes")
    @Override
    protected List getAllObjects() {
        return tasks;
    }

    /**
     * Marks all tasks as completed and persists them.
     */
    public void selectAll() {
        // Covers every task in the list, including any that are not currently shown as rows.
        for (Task task : tasks) {
            setCompletion(task, Boolean.TRUE);
        }
        fireTableDataChanged();
    }
    
    /**
     * Marks all tasks as not completed and persists them.
     */
    public void deselectAll() {
        for (Task task : tasks) {
            setCompletion(task, Boolean.FALSE);
        }
        fireTableDataChanged();
    }

    /**
     * Does nothing when the task is already in the requested state, so repeated calls neither
     * persist again nor touch the update time. A null isCompleted fails when it is unboxed.
     */
    private void setCompletion(Task task, Boolean isCompleted) {
        if (isCompleted) {
            if (!task.isCompleted()) {
                task.setCompleted(true);
                // The completed date is derived from the task and the model's date range by
                // Task.calculateCompletedDate.
                task.setCompletedDate(Task.calculateCompletedDate(task, dateRange));
                task.setUpdated(new Date());
                daoAccess.getTaskDAO().persist(task);
            }
        } else {
            if (task.isCompleted()) {
                task.setCompleted(false);
                // Un-completing a task also clears its completed date.
                task.setCompletedDate(null);
                task.setUpdated(new Date());
                daoAccess.getTaskDAO().persist(task);
            }
        }
    }

    @Override
    public String getMaximumWidthColumnId() {
        return "task";
    }
    
    @Override
    protected String[] createColumnIds() {
        // The order here must match createColumnNames, createColumnTypes and the indices in
        // getValueAt.
        return new String[] {
            "task.status.completed",
            "project",
            "task",
            "task.reference",
            "task.startdate",
            "task.duedate",
            "task.completeddate",
            "task.estimatedTime",
            "task.time",
            "task.uninvoicedquantity",
            "task.invoicedquantity"
        };
    }

    @Override
    protected String[] createHiddenByDefaultColumnIds() {
        return new String[] {
            "task.reference",
            "task.duedate",
            "task.completeddate",
            "task.estimatedTime"
        };
    }

    @Override
    protected String[] createColumnNames() {
        return new String[] {
            I18nSupport.getString("task.status.completed"),
            I18nSupport.getString("project"),
            I18nSupport.getString("task"),
            I18nSupport.getString("task.reference"),
            I18nSupport.getString("task.startdate"),
            I18nSupport.getString("task.duedate"),
            I18nSupport.getString("task.completeddate"),
            I18nSupport.getString("task.estimatedTime"),
            I18nSupport.getString("task.time"),
            I18nSupport.getString("task.uninvoicedquantity"),
            I18nSupport.getString("task.invoicedquantity")
        };
    }

    @SuppressWarnings("rawtypes")
    @Override
    protected Class[] createColumnTypes() {
        return new Class[] {
            Boolean.class,
            Project.class,
            Task.class,
            String.class,
            Date.class,
            Date.class,
            Date.class,
            Duration.class,
            Duration.class,
            BigDecimal.class,
            BigDecimal.class,
        };
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {

        Task task = (Task) getRowValue(rowIndex);

        switch (columnIndex) {
            case 0: return task.isCompleted();
            case 1: return task.getProject();
            case 2: return task;
            case 3: return task.getReference();
            case 4: return task.getStartDate();
            case 5: return task.getDueDate();
            case 6: return task.getCompletedDate();
            // Estimated and elapsed times are stored in seconds. For example, 5400 becomes a
            // Duration of 1 h 30 min.
            case 7: return Duration.ofSeconds(task.getEstimatedTime());
            case 8: return Duration.ofSeconds(task.getElapsedTime());
            case 9: return task.getUninvoicedQuantity();
            case 10: return task.getInvoicedQuantity();
        }

        // Column indices outside 0–10 yield null.
        return null;
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        return columnIndex == 0;
    }

    @Override
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {

        Task task = (Task) getRowValue(rowIndex);

        if (columnIndex == 0) {
            setCompletion(task, (Boolean) aValue);
            // Only the edited row is reported as changed. The bulk methods report a whole-table
            // change instead.
            fireTableRowsUpdated(rowIndex, rowIndex);
        }
    }

}
