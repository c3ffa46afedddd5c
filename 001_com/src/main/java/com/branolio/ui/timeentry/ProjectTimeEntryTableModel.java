/*
 * Table model that lists the time entries of every task in one project, one row per entry.
 * getAllObjects flattens the project's tasks into the row source. addTaskEntries and
 * removeTaskEntries pass a task's entries one by one to the inherited add and remove, and
 * getValueAt maps each row's entry to 21 columns. The column id, name and type arrays and the
 * cases in getValueAt are aligned by index, so a new column must go at the same position in all
 * four.
 */
package com.branolio.ui.timeentry;

import com.branolio.common.swing.columns.FilteredTableModel;
import com.branolio.common.I18nSupport;
import com.branolio.common.lang.DateCopy;
import com.branolio.common.money.Money;
import com.branolio.data.Invoice;
import com.branolio.data.Person;
import com.branolio.data.Project;
import com.branolio.data.Tags;
import com.branolio.data.Task;
import com.branolio.data.TimeEntry;

import java.math.BigDecimal;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * Time entries table containing all time entries from all tasks from current project.
 */
class ProjectTimeEntryTableModel extends FilteredTableModel {

    /**
     * May be null, in which case getAllObjects yields no rows.
     */
    private Project project;

    public ProjectTimeEntryTableModel(Project project) {
        super();
        this.project = project;
        // The project is assigned before the inherited rebuild and refresh are called, so any use
        // of getAllObjects during them sees this project.
        rebuild();
        refresh();
    }

    public Project getProject() {
        return project;
    }

    /**
     * Hands every entry of the task to the inherited add in the task's list order.
     * removeTaskEntries below mirrors it with remove.
     */
    public void addTaskEntries(Task task) {
        for (TimeEntry timeEntry : task.getTimeEntries())
            add(timeEntry);
    }

    public void removeTaskEntries(Task task) {
        for (TimeEntry timeEntry : task.getTimeEntries())
            remove(timeEntry);
    }

    /**
     * Builds a new list on each call by walking the project's tasks in iteration order and
     * appending each task's entries. Task A with 2 entries followed by task B with 3 entries gives
     * 5 rows, with A's entries first.
     */
    protected List getAllObjects() {
        if (project == null)
            return new ArrayList<TimeEntry>();

        List allEntries = new ArrayList<TimeEntry>();
        for (Iterator iterator = project.getTasks().iterator(); iterator.hasNext(); )
            for (TimeEntry timeEntry : ((Task) iterator.next()).getTimeEntries())
                allEntries.add(timeEntry);

        return allEntries;
    }

    /**
     * The description column is the one reported as taking the maximum width.
     */
    public String getMaximumWidthColumnId() {
        return "timeentry.description";
    }

    /**
     * These billing and invoicing ids are a subset of createColumnIds, at indexes 15 to 20.
     */
    public String[] getBillingColumnIds() {
        return new String[]{
                "timeentry.billing.billable",
                "timeentry.billabletime",
                "timeentry.billabletime.decimal",
                "timeentry.total",
                "timeentry.invoicedstatus.invoiced",
                "invoice"
        };
    }

    /**
     * Ids of the two Person-typed columns, which sit at indexes 1 and 2.
     */
    public String[] getPersonColumnIds() {
        return new String[]{
                "timeentry.creator",
                "timeentry.onbehalfof"
        };
    }

    /**
     * A column's position in this array is its index in createColumnNames, createColumnTypes and
     * getValueAt. For example, task.reference at index 3 is answered by case 3.
     */
    protected String[] createColumnIds() {
        return new String[]{
                "task",
                "timeentry.creator",                    // hidden by default
                "timeentry.onbehalfof",                 // hidden by default
                "task.reference",                       // hidden by default
                "timeentry.description",
                "timeentry.tags",                       // hidden by default
                "timeentry.date",
                "timeentry.start",
                "timeentry.finish",                     // hidden by default

                "timeentry.pause",                      // hidden by default

                "timeentry.time",
                "timeentry.time.decimal",               // hidden by default
                "timeentry.units",                      // hidden by default
                "timeentry.units.perhour",              // hidden by default
                "timeentry.units.unittime",             // hidden by default
                "timeentry.billing.billable",
                "timeentry.billabletime",
                "timeentry.billabletime.decimal",       // hidden by default
                "timeentry.total",                      // hidden by default
                "timeentry.invoicedstatus.invoiced",    // hidden by default
                "invoice"                               // hidden by default
        };
    }

    /**
     * Every id here also appears in createColumnIds. That leaves task, description, date, start,
     * time, billable and billable time visible by default.
     */
    protected String[] createHiddenByDefaultColumnIds() {
        return new String[]{
                "timeentry.creator",                    // hidden by default
                "timeentry.onbehalfof",                 // hidden by default
                "task.reference",                       // hidden by default
                "timeentry.tags",                       // hidden by default
                "timeentry.finish",                     // hidden by default

                "timeentry.pause",                      // hidden by default

                "timeentry.time.decimal",               // hidden by default
                "timeentry.units",                      // hidden by default
                "timeentry.units.perhour",              // hidden by default
                "timeentry.units.unittime",             // hidden by default
                "timeentry.billabletime.decimal",       // hidden by default
                "timeentry.total",                      // hidden by default
                "timeentry.invoicedstatus.invoiced",    // hidden by default
                "invoice"                               // hidden by default
        };
    }

    /**
     * The reference header is built as the task label, a colon and then the reference label,
     * because the value comes from the entry's task rather than the entry itself.
     */
    protected String[] createColumnNames() {
        return new String[]{
                I18nSupport.getString("task"),
                I18nSupport.getString("timeentry.creator"),
                I18nSupport.getString("timeentry.onbehalfof"),
                I18nSupport.getString("task") + ": " + I18nSupport.getString("task.reference"),
                I18nSupport.getString("timeentry.description"),
                I18nSupport.getString("timeentry.tags"),
                I18nSupport.getString("timeentry.date"),
                I18nSupport.getString("timeentry.start"),
                I18nSupport.getString("timeentry.finish"),
                I18nSupport.getString("timeentry.pause"),
                I18nSupport.getString("timeentry.time"),
                I18nSupport.getString("timeentry.time.decimal"),
                I18nSupport.getString("timeentry.units"),
                I18nSupport.getString("timeentry.units.perhour"),
                I18nSupport.getString("timeentry.units.unittime"),
                I18nSupport.getString("timeentry.billing.billable"),
                I18nSupport.getString("timeentry.billabletime"),
                I18nSupport.getString("timeentry.billabletime.decimal"),
                I18nSupport.getString("timeentry.total"),
                I18nSupport.getString("timeentry.invoicedstatus.invoiced"),
                I18nSupport.getString("invoice")
        };
    }

    /**
     * Start and finish are typed DateCopy while the date column is a plain Date, and the pause,
     * time, unit time and billable time columns are java.time.Duration.
     */
    protected Class[] createColumnTypes() {
        return new Class[]{
                Task.class,
                Person.class,
                Person.class,
                String.class,
                String.class,
                Tags.class,
                Date.class,
                DateCopy.class,
                DateCopy.class,
                Duration.class,
                Duration.class,
                BigDecimal.class,
                Integer.class,
                BigDecimal.class,
                Duration.class,
                Boolean.class,
                Duration.class,
                BigDecimal.class,
                Money.class,
                Boolean.class,
                Invoice.class
        };
    }

    /**
     * Fetches the row's entry through the inherited getRowValue and then switches on the column
     * index.
     */
    public Object getValueAt(int rowIndex, int columnIndex) {
        TimeEntry timeEntry = (TimeEntry) getRowValue(rowIndex);
        switch (columnIndex) {
            case 0:
                return timeEntry.getTask();
            case 1:
                return timeEntry.getCreator();
            case 2:
                return timeEntry.getOnBehalfOf();
            case 3:
                return timeEntry.getTask().getReference();
            case 4:
                return timeEntry.getDescription();
            case 5:
                return timeEntry.getTags();
            case 6:
                return timeEntry.getDate();
            case 7:
                // Start and finish return DateCopy copies made from the entry's dates, whereas
                // column 6 returns the entry's Date object itself.
                return DateCopy.copyOf(timeEntry.getDate());
            case 8:
                return DateCopy.copyOf(timeEntry.getEndDate());
            case 9:
                // The paused time is read as a count of seconds, so 5400 becomes a Duration of 1 h
                // 30 min. Columns 10 and 16 convert elapsed and billable time the same way.
                return Duration.ofSeconds(timeEntry.getPausedTime());
            case 10:
                return Duration.ofSeconds(timeEntry.getElapsedTime());
            case 11:
                return timeEntry.getElapsedTimeAsDecimal();
            case 12:
                return timeEntry.getUnits();
            case 13:
                return timeEntry.getUnitsPerHour();
            case 14:
                return timeEntry.getTimePerUnit();
            case 15:
                return timeEntry.isBillable();
            case 16:
                return Duration.ofSeconds(timeEntry.getBillableTime());
            case 17:
                return timeEntry.getBillableTimeAsDecimal();
            case 18:
                return timeEntry.getTotal();
            case 19:
                return timeEntry.isInvoiced();
            case 20:
                // An entry without an item has no invoice, so the cell is null instead of
                // dereferencing a missing item.
                return timeEntry.getItem() != null ? timeEntry.getItem().getInvoice() : null;
            default:
                // Any index outside 0 to 20 gives an empty cell.
                return null;
        }
    }

}
