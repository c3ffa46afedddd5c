/*
 * Table model whose rows are the business's time entries, gathered by walking clients, projects,
 * tasks and their entries, and which turns each entry into fifteen column values. The column id,
 * name, type and value arrays are parallel: position n in each describes the same column, so a
 * column added or moved in one must be changed in all four. The add and remove methods for
 * clients, projects and tasks cascade down to the inherited add and remove for each time entry.
 * Totals are summed over the entries the model currently holds in objects.
 */
package com.branolio.ui.timeentry;

import com.branolio.common.I18nSupport;
import com.branolio.common.swing.columns.FilteredTableModel;
import com.branolio.common.filter.Filter;
import com.branolio.common.lang.DateCopy;
import com.branolio.common.lang.DurationFormat;
import com.branolio.data.Business;
import com.branolio.data.Client;
import com.branolio.data.Invoice;
import com.branolio.data.Project;
import com.branolio.data.Tags;
import com.branolio.data.Task;
import com.branolio.data.TimeEntry;
import com.branolio.timing.Interval;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

class TimeEntryTableModel extends FilteredTableModel
{
    private Business business;

    public TimeEntryTableModel(Business business, Filter<TimeEntry> filter)
    {
        this.business = business;
        // The filter is stored before refresh() so it is already in place when the initial load
        // runs.
        this.filter = filter;
        refresh();
    }

    /**
     * Each cascade goes one level down, so removing a client removes every entry of every task of
     * its projects.
     */
    public void addClient(Client client)
    {
        for (Project project : client.getProjects())
            addProject(project);
    }

    public void removeClient(Client client)
    {
        for (Project project : client.getProjects())
            removeProject(project);
    }

    public void addProject(Project project)
    {
        for (Task task : project.getTasks())
            addTask(task);
    }

    public void removeProject(Project project)
    {
        for (Task task : project.getTasks())
            removeTask(task);
    }

    public void addTask(Task task)
    {
        for (TimeEntry timeEntry : task.getTimeEntries())
            add(timeEntry);
    }

    public void removeTask(Task task)
    {
        for (TimeEntry timeEntry : task.getTimeEntries())
            remove(timeEntry);
    }

    /**
     * Collects entries from every task of every project of every client, in that nesting order.
     */
    protected List getAllObjects()
    {
        List objects = new ArrayList();
        for (Client client : (List<Client>) business.getClients())
            for (Project project : client.getProjects())
                for (Task task : project.getTasks())
                    for (TimeEntry timeEntry : task.getTimeEntries())
                        objects.add(timeEntry);
        return objects;
    }

    public String getTotalTimeText()
    {
        long totalInSeconds = 0;
        // Sums elapsed seconds; for example, entries of 3600 and 1800 give 5400, which formatClock
        // then renders.
        for (TimeEntry entry : (List<TimeEntry>) objects)
            totalInSeconds += entry.getElapsedTime();

        return DurationFormat.formatClock(totalInSeconds, false);
    }

    public BigDecimal getTotalDecimalTime()
    {
        long totalInSeconds = 0;
        for (TimeEntry entry : (List<TimeEntry>) objects)
            totalInSeconds += entry.getElapsedTime();

        return TimeEntry.getTimeAsDecimal(totalInSeconds, true, false);
    }

    public String getMaximumWidthColumnId()
    {
        return "timeentry.description";
    }

    /**
     * Used by the timesheet export to show or hide these columns according to the business's
     * billing switch.
     */
    public String[] getBillingColumnIds()
    {
        return new String[]
        { "timeentry.billing.billable", "timeentry.invoicedstatus.invoiced", "invoice" };
    }

    protected String[] createColumnIds()
    {
        return new String[]
        { "client", "project", "task", "task.reference", "timeentry.description", "timeentry.billing.billable",
                "timeentry.invoicedstatus.invoiced", "invoice", "timeentry.tags", "timeentry.date", "timeentry.start",
                "timeentry.finish", "timeentry.pause", "timeentry.time", "timeentry.time.decimal" };
    }

    /**
     * Every id here must also appear in createColumnIds; the export makes all of them visible
     * before applying the billing switch.
     */
    protected String[] createHiddenByDefaultColumnIds()
    {
        return new String[]
        { "task.reference", "timeentry.invoicedstatus.invoiced", "invoice", "timeentry.tags", "timeentry.finish",
                "timeentry.pause", "timeentry.time.decimal" };
    }

    protected String[] createColumnNames()
    {
        return new String[]
        { I18nSupport.getString("client"), I18nSupport.getString("project"), I18nSupport.getString("task"),
                I18nSupport.getString("task") + ": " + I18nSupport.getString("task.reference"),
                I18nSupport.getString("timeentry.description"), I18nSupport.getString("timeentry.billing.billable"),
                I18nSupport.getString("timeentry.invoicedstatus.invoiced"), I18nSupport.getString("invoice"),
                I18nSupport.getString("timeentry.tags"), I18nSupport.getString("timeentry.date"),
                I18nSupport.getString("timeentry.start"), I18nSupport.getString("timeentry.finish"),
                I18nSupport.getString("timeentry.pause"), I18nSupport.getString("timeentry.time"),
                I18nSupport.getString("timeentry.time.decimal") };
    }

    protected Class[] createColumnTypes()
    {
        // Start and finish are DateCopy while the date column is a plain Date, and pause and time
        // are both Interval.
        return new Class[]
        { Client.class, Project.class, Task.class, String.class, String.class, Boolean.class, Boolean.class,
                Invoice.class, Tags.class, Date.class, DateCopy.class, DateCopy.class, Interval.class,
                Interval.class, BigDecimal.class };
    }

    protected Object[] getColumnValue(Object object)
    {
        TimeEntry entry = (TimeEntry) object;
        Task task = entry != null ? entry.getTask() : null;
        Project project = task != null ? task.getProject() : null;
        Client client = project != null ? project.getClient() : null;
        // Seconds are scaled to milliseconds for Interval; for example, 90 seconds of work becomes
        // 90000.
        Interval interval = new Interval(entry.getDate(), entry.getElapsedTime() * 1000);
        Interval interval2 = new Interval(entry.getDate(), entry.getPausedTime() * 1000);

        // Pause at position 12 takes the paused-time interval and time at 13 takes the elapsed
        // one. The decimal column divides the elapsed interval back by 1000, so 90000 returns to
        // 90 seconds. Billable comes from the task, and the invoice is looked up only for invoiced
        // entries and is null otherwise.
        return new Object[]
        { client, project, task, task.getReference(), entry.getDescription(), task.isBillable(), entry.isInvoiced(),
                entry.isInvoiced() ? entry.getItem().getInvoice() : null, entry.getTags(), entry.getDate(),
                DateCopy.copyOf(entry.getDate()), DateCopy.copyOf(entry.getEndDate()), interval2, interval,
                TimeEntry.getTimeAsDecimal(interval.getElapsedTime() / 1000, true, false) };
    }
}
