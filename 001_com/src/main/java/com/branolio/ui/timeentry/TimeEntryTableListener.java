/*
 * Keeps a TimeEntryTableModel in step with DAO events. Time-entry events add, remove or refresh
 * single rows. Task, project and client additions and removals add or remove all the entries under
 * that object. Business changes show or hide the billing columns. The table is used only to select
 * a newly added entry, and project or client changes and moves leave the model as it is.
 */
package com.branolio.ui.timeentry;

import com.branolio.common.swing.columns.StripedTable;
import com.branolio.common.swing.table.ColumnVisibilityManager;
import com.branolio.data.Client;
import com.branolio.data.Project;
import com.branolio.data.Task;
import com.branolio.data.TimeEntry;
import com.branolio.repository.dao.event.BusinessDAOEvent;
import com.branolio.repository.dao.event.BusinessDAOListener;
import com.branolio.repository.dao.event.ClientDAOEvent;
import com.branolio.repository.dao.event.ClientDAOListener;
import com.branolio.repository.dao.event.ProjectDAOEvent;
import com.branolio.repository.dao.event.ProjectDAOListener;
import com.branolio.repository.dao.event.TaskDAOEvent;
import com.branolio.repository.dao.event.TaskDAOListener;
import com.branolio.repository.dao.event.TimeEntryDAOEvent;
import com.branolio.repository.dao.event.TimeEntryDAOListener;

public class TimeEntryTableListener implements TimeEntryDAOListener, TaskDAOListener, ProjectDAOListener, ClientDAOListener, BusinessDAOListener {

    /**
     * Used only to select an entry after it is added.
     */
    private StripedTable table;

    private TimeEntryTableModel model;

    /**
     * The manager built by TimeEntryTable.bind; business events toggle billing columns through it.
     */
    private ColumnVisibilityManager columnVisibility;

    public TimeEntryTableListener(StripedTable table, TimeEntryTableModel model, ColumnVisibilityManager columnVisibility) {
        this.table = table;
        this.model = model;
        this.columnVisibility = columnVisibility;
    }

    // TimeEntries DAO Listener
    public void timeEntryChanged(TimeEntryDAOEvent e) {
        TimeEntry entry = e.getTimeEntry();
        model.update(entry);
    }

    public void timeEntryAdded(TimeEntryDAOEvent e) {
        TimeEntry entry = e.getTimeEntry();
        model.add(entry);
        // The new entry is selected after it reaches the model, so the row just created is
        // highlighted.
        table.setSelectedValue(entry);
    }

    public void timeEntryRemoved(TimeEntryDAOEvent e) {
        TimeEntry entry = e.getTimeEntry();
        model.remove(entry);
    }

    /**
     * Moving, attaching and detaching an entry keep its row and only refresh it.
     */
    public void timeEntryMoved(TimeEntryDAOEvent e) {
        TimeEntry entry = e.getTimeEntry();
        model.update(entry);
    }

    public void timeEntryAttached(TimeEntryDAOEvent e) {
        TimeEntry entry = e.getTimeEntry();
        model.update(entry);
    }

    public void timeEntryDetached(TimeEntryDAOEvent e) {
        TimeEntry entry = e.getTimeEntry();
        model.update(entry);
    }

    // Tasks DAO Listener
    public void taskChanged(TaskDAOEvent e) {
        // Entry rows show their task, so a changed or moved task refreshes every entry that
        // belongs to it.
        Task task = e.getTask();
        model.updateTaskEntries(task);
    }

    public void taskMoved(TaskDAOEvent e) {
        Task task = e.getTask();
        model.updateTaskEntries(task);
    }

    /**
     * A new task brings its existing entries into the model, and a removed task takes them all
     * out.
     */
    public void taskAdded(TaskDAOEvent e) {
        Task task = e.getTask();
        model.addTaskEntries(task);
    }

    public void taskRemoved(TaskDAOEvent e) {
        Task task = e.getTask();
        model.removeTaskEntries(task);
    }

    // Projects DAO Listener
    public void projectChanged(ProjectDAOEvent e) {
    }

    /**
     * Project moves, like project changes, leave the rows untouched.
     */
    public void projectMoved(ProjectDAOEvent e) {
    }

    /**
     * Adding or removing a project adds or removes all of its entries at once.
     */
    public void projectAdded(ProjectDAOEvent e) {
        Project project = e.getProject();
        model.addProjectEntries(project);
    }

    public void projectRemoved(ProjectDAOEvent e) {
        Project project = e.getProject();
        model.removeProjectEntries(project);
    }
    
    // Clients DAO Listener
    public void clientChanged(ClientDAOEvent e) {
    }

    /**
     * Adding or removing a client adds or removes all of its entries at once.
     */
    public void clientAdded(ClientDAOEvent e) {
        Client client = e.getClient();
        model.addClientEntries(client);
    }

    public void clientRemoved(ClientDAOEvent e) {
        Client client = e.getClient();
        model.removeClientEntries(client);
    }

    // Business DAO Listener
    public void businessChanged(BusinessDAOEvent e) {
        // Billing columns follow the billing flag of the business carried by the event.
        columnVisibility.setColumnsShown(model.getBillingColumnIds(), e.getBusiness().isBillingEnabled());
    }

}
