/*
 * Supplies task rows to a filtered Swing table, with one row for each task in every project of
 * every client of a business. The full row set comes from getAllObjects when refresh runs, and
 * tasks can also be added or removed one client or one project at a time. Columns are defined by
 * three parallel arrays of ids, localized names and types, plus a hidden-by-default subset of ids.
 * getValueAt maps each column index to a task property in that same order. Further id lists mark
 * which columns are summed, which hold taxes and which hold people.
 */
package com.branolio.ui.tasks;

import com.branolio.common.swing.columns.FilteredTableModel;
import com.branolio.common.I18nSupport;
import com.branolio.common.filter.Filter2;
import com.branolio.common.money.Money;
import com.branolio.common.money.MoneyBag;
import com.branolio.data.Business;
import com.branolio.data.Client;
import com.branolio.data.Item;
import com.branolio.data.Person;
import com.branolio.data.Project;
import com.branolio.data.Tags;
import com.branolio.data.Task;
import com.branolio.data.TaskCategory;

import java.math.BigDecimal;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * Table model for Tasks.
 * Combines all relevant data of tasks, projects and clients.
 */
public class TaskTableModel extends FilteredTableModel {

    /**
     * The business whose clients, projects and tasks make up the full set of rows.
     */
    private Business business;

    public TaskTableModel(Business business, Filter2 filter) {
        // Both fields are assigned before refresh so that the first load sees them. getAllObjects
        // reads business, so it must be non-null here.
        this.business = business;
        this.filter = filter;
        refresh();
    }

    /**
     * Adds every task of every project of the client, one at a time, through the inherited add.
     */
    public void addClientTasks(Client client) {
        for (Project project : client.getProjects())
            addProjectTasks(project);
    }

    /**
     * Removes exactly the tasks that addClientTasks would add for the same client.
     */
    public void removeClientTasks(Client client) {
        for (Project project : client.getProjects())
            removeProjectTasks(project);
    }

    public void addProjectTasks(Project project) {
        for (Task task : project.getTasks())
            add(task);
    }

    public void removeProjectTasks(Project project) {
        for (Task task : project.getTasks())
            remove(task);
    }

    /**
     * Collects tasks in client order, then project order, then task order. Clients and projects
     * without tasks add nothing.
     */
    @Override
    protected List<Task> getAllObjects() {
        List<Task> result = new ArrayList<Task>();
        for (Client client : this.business.getClients()) {
            for (Project project : client.getProjects()) {
                for (Task task : project.getTasks())
                    result.add(task);
            }
        }
        return result;
    }

    /**
     * Returns the description column's id as the maximum-width column.
     */
    @Override
    public String getMaximumWidthColumnId() {
        return "task.description";
    }

    public String[] getTaxColumnIds() {
        return new String[] { "taxes" };
    }

    /**
     * Every id here must also appear in createColumnIds. These are the billing columns from
     * billable through invoices, and the list includes the unit-of-measure and invoices columns
     * even though their values are Strings.
     */
    public String[] getSummableColumnIds() {
        return new String[] { "task.billing.billable", "task.price", "task.uninvoicedtime", "task.invoicedtime", "timeentry.billabletime", "task.uninvoicedquantity", "task.invoicedquantity", "task.quantity", "task.unitofmeasure.short", "task.uninvoicedtotal", "task.invoicedtotal", "task.total", "task.estimatedtotal", "invoices" };
    }

    /**
     * The creator column holds a Person, while the assignees column holds the assignee names as a
     * single String.
     */
    public String[] getPersonColumnIds() {
        return new String[] { "task.creator", "task.assignment.assignees" };
    }

    @Override
    protected String[] createColumnIds() {
        return new String[] {
                // Relation
                "client", "project",
                // Task Details
                "task.name",
                "task.creator",
                "task.assignment.assignees",
                "task.reference",
                "task.description",
                "task.notes",
                "task.category",
                "task.tags",
                // Time management
                "task.startdate",
                "task.duedate",
                "task.status.completed",
                "task.completeddate",
                "task.estimatedTime",
                "task.time",
                "task.remainingTime",
                "task.progress",
                // Billing
                "task.billing.billable",
                "task.price",
                "task.uninvoicedtime",
                "task.invoicedtime",
                "timeentry.billabletime",
                "task.uninvoicedquantity",
                "task.invoicedquantity",
                "task.quantity",
                "task.unitofmeasure.short",
                "task.uninvoicedtotal",
                "task.invoicedtotal",
                "task.total",
                "task.estimatedtotal",
                "invoices",
                "taxes" };
    }

    @Override
    protected String[] createHiddenByDefaultColumnIds() {
        return new String[] {
                // Task Details
                "task.creator",
                "task.assignment.assignees",
                "task.reference",
                "task.notes",
                "task.category",
                "task.tags",
                // Time management
                "task.duedate",
                "task.status.completed",
                "task.completeddate",
                "task.estimatedTime",
                "task.remainingTime",
                "task.progress",
                // Billing
                "task.uninvoicedtime",
                "task.invoicedtime",
                "timeentry.billabletime",
                "task.invoicedquantity",
                "task.quantity",
                "task.invoicedtotal",
                "task.estimatedtotal",
                "invoices",
                "taxes" };
    }

    @Override
    protected String[] createColumnNames() {
        return new String[] {
                // Relation
                I18nSupport.getString("client"),
                I18nSupport.getString("project"),
                // Task Details
                I18nSupport.getString("task.name"),
                I18nSupport.getString("task.creator"),
                I18nSupport.getString("task.assignment.assignees"),
                I18nSupport.getString("task.reference"),
                I18nSupport.getString("task.description"),
                I18nSupport.getString("task.notes"),
                I18nSupport.getString("task.category"),
                I18nSupport.getString("task.tags"),
                // Time management
                I18nSupport.getString("task.startdate"),
                I18nSupport.getString("task.duedate"),
                I18nSupport.getString("task.status.completed"),
                I18nSupport.getString("task.completeddate"),
                I18nSupport.getString("task.estimatedTime"),
                I18nSupport.getString("task.time"),
                I18nSupport.getString("task.remainingTime"),
                I18nSupport.getString("task.progress"),
                // Billing
                I18nSupport.getString("task.billing.billable"),
                I18nSupport.getString("task.price"),
                I18nSupport.getString("task.uninvoicedtime"),
                I18nSupport.getString("task.invoicedtime"),
                I18nSupport.getString("timeentry.billabletime"),
                I18nSupport.getString("task.uninvoicedquantity.short"),
                I18nSupport.getString("task.invoicedquantity.short"),
                I18nSupport.getString("task.quantity"),
                I18nSupport.getString("task.unitofmeasure.short"),
                I18nSupport.getString("task.uninvoicedtotal"),
                I18nSupport.getString("task.invoicedtotal"),
                I18nSupport.getString("task.total"),
                I18nSupport.getString("task.estimatedtotal"),
                I18nSupport.getString("invoices"),
                I18nSupport.getString("taxes") };
    }

    @Override
    protected Class<?>[] createColumnTypes() {
        return new Class<?>[] {
                // Relation
                Client.class,
                Project.class,
                // Task Details
                String.class,
                Person.class,
                String.class,
                String.class,
                String.class,
                String.class,
                TaskCategory.class,
                Tags.class,
                // Time management
                Date.class,
                Date.class,
                Boolean.class,
                Date.class,
                Duration.class,
                Duration.class,
                Duration.class,
                Double.class,
                // Billing
                Boolean.class,
                Money.class,
                Duration.class,
                Duration.class,
                Duration.class,
                BigDecimal.class,
                BigDecimal.class,
                BigDecimal.class,
                String.class,
                Money.class,
                MoneyBag.class,
                MoneyBag.class,
                Money.class,
                String.class,
                String.class };
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        // Every row object is a Task, whether it came from getAllObjects or from the add methods.
        Task task = (Task) getRowValue(rowIndex);

        Date startDate = task.getStartDate() != null ? task.getStartDate() : new Date();

        switch (columnIndex) {
        case 0:
            // The client is reached through the task's project.
            return task.getProject().getClient();
        case 1:
            return task.getProject();
        case 2:
            return task.getName();
        case 3:
            return task.getCreator();
        case 4:
            return task.getAssigneesAsString();
        case 5:
            return task.getReference();
        case 6:
            return task.getDescription();
        case 7:
            return task.getNotes();
        case 8:
            return task.getCategory();
        case 9:
            return task.getTags();
        case 10:
            return task.getStartDate();
        case 11:
            return task.getDueDate();
        case 12:
            return task.isCompleted();
        case 13:
            return task.getCompletedDate();
        case 14:
            // Times are held as seconds and wrapped in a Duration, so 5400 becomes one hour thirty
            // minutes.
            return Duration.ofSeconds(task.getEstimatedTime());
        case 15:
            return Duration.ofSeconds(task.getElapsedTime());
        case 16:
            return Duration.ofSeconds(task.getRemainingTime());
        case 17:
            // Progress is elapsed time divided by estimated time, as a fraction rather than a
            // percentage. For example, 5400 of 7200 seconds gives 0.75, and 9000 gives 1.25. A
            // zero estimate returns null instead of dividing, which for doubles would give
            // infinity or NaN.
            return task.getEstimatedTime() != 0 ? ((double) task.getElapsedTime()) / ((double) task.getEstimatedTime()) : null;
        case 18:
            return task.isBillable();
        case 19:
            return task.getPrice();
        case 20:
            return Duration.ofSeconds(task.getUninvoicedTime());
        case 21:
            return Duration.ofSeconds(task.getInvoicedTime());
        case 22:
            return Duration.ofSeconds(task.getBillableTime());
        case 23:
            return task.getUninvoicedQuantity();
        case 24:
            return task.getInvoicedQuantity();
        case 25:
            return task.getQuantity();
        case 26:
            return task.getUnitOfMeasure();
        case 27:
            return task.getUninvoicedTotal();
        case 28:
            return task.getInvoicedTotal();
        case 29:
            return task.getTotal();
        case 30:
            return task.getEstimatedTotal();
        case 31:
            // The invoice numbers of all the task's items, joined into a single String.
            return getInvoiceNumbers(task);
        case 32:
            // Converted to text to match the String type of the taxes column. A missing tax group
            // gives null.
            return stringOrNull(task.getProjectRecordTaxGroup());
        }
        // Any index outside 0 to 32 gives null.
        return null;
    }

    private String stringOrNull(Object value) {
        return value != null ? value.toString() : null;
    }

    /**
     * Returns all invoice numbers associated to a task, as an ordered comma-separated String.
     *
     * @param task the task
     * @return the list of numbers
     */
    @SuppressWarnings("unchecked")
    private static String getInvoiceNumbers(Task task) {
        List<String> numbers = new ArrayList<String>();
        // Each item must have an invoice. One number is added per item, so two items on the same
        // invoice list that number twice.
        for (Item item : task.getItems())
            numbers.add(item.getInvoice().getNumber());
        // The sort is plain string order, so items on invoices 9 and 10 give "10, 9".
        Collections.sort(numbers);
        // An empty item list gives an empty string.
        return StringUtils.join(numbers, ", ");
    }

}
