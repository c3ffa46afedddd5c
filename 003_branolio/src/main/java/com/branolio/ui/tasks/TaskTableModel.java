/*
 * Table model of every task of every project of every client of one business, built on
 * FilteredTableModel. getAllObjects walks business, clients, projects and tasks to supply the
 * complete set. The add and remove helpers apply the same walk to one client or project through
 * the inherited add and remove. Four methods give the column ids, names, types and row values as
 * parallel 27-entry arrays, so index n in each refers to the same column. The summary methods
 * iterate the inherited objects list and total times in seconds and money in MoneyBags.
 */
package com.branolio.ui.tasks;

import com.branolio.common.I18nSupport;
import com.branolio.common.filter.Filter;
import com.branolio.common.lang.DurationFormat;
import com.branolio.common.money.Money;
import com.branolio.common.money.MoneyBag;
import com.branolio.common.swing.columns.FilteredTableModel;
import com.branolio.data.Business;
import com.branolio.data.Client;
import com.branolio.data.Project;
import com.branolio.data.Tags;
import com.branolio.data.Task;
import com.branolio.data.TaskCategory;
import com.branolio.timing.Interval;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * Table model of the tasks of all clients and projects of a business.
 */
public class TaskTableModel extends FilteredTableModel
{

    /**
     * Source of all rows; getAllObjects reads its clients anew on each call.
     */
    private Business business;

    /**
     * Both fields are set before refresh() so they are in place when the inherited refresh runs.
     */
    public TaskTableModel( Business business, Filter filter )
    {
        this.business = business;
        this.filter = filter;
        refresh();
    }

    /**
     * Adds every task of every project of the client, completed ones included, one add call per
     * task.
     */
    public void addClientTasks( Client client )
    {
        List projects = client.getProjects();
        for ( Iterator i = projects.iterator(); i.hasNext(); )
        {
            Project project = (Project) i.next();
            addProjectTasks( project );
        }
    }

    public void removeClientTasks( Client client )
    {
        List projects = client.getProjects();
        for ( Iterator i = projects.iterator(); i.hasNext(); )
        {
            Project project = (Project) i.next();
            removeProjectTasks( project );
        }
    }

    public void addProjectTasks( Project project )
    {
        List tasks = project.getTasks();
        for ( Iterator i = tasks.iterator(); i.hasNext(); )
        {
            Task task = (Task) i.next();
            add( task );
        }
    }

    /**
     * Mirror of addProjectTasks: each task of the project goes through the inherited remove.
     */
    public void removeProjectTasks( Project project )
    {
        List tasks = project.getTasks();
        for ( Iterator i = tasks.iterator(); i.hasNext(); )
        {
            Task task = (Task) i.next();
            remove( task );
        }
    }

    /** Overriden to provide the full list of tasks for all projects in this model */
    protected List getAllObjects()
    {
        // The nested walk puts tasks in client, then project, then task order.
        List tasks = new ArrayList();
        List clients = business.getClients();
        for ( Iterator i = clients.iterator(); i.hasNext(); )
        {
            Client c = (Client) i.next();
            List projects = c.getProjects();
            for ( Iterator j = projects.iterator(); j.hasNext(); )
            {
                Project p = (Project) j.next();
                List tasksToAdd = p.getTasks();
                for ( Iterator k = tasksToAdd.iterator(); k.hasNext(); )
                {
                    tasks.add( k.next() );
                }
            }
        }
        return tasks;
    }

    /**
     * Names the free-text description column as the one that gets the maximum width.
     */
    public String getMaximumWidthColumnId()
    {
        return "task.description";
    }

    /**
     * Each id also appears in createColumnIds; together they are the eleven columns from
     * task.billing.billable to the end.
     */
    public String[] getBillingColumnIds()
    {
        return new String[]
                       {
                           "task.billing.billable",
                           "task.price",
                           "task.billabletime",
                           "task.billedtime",
                           "task.billablequantity",
                           "task.billedquantity",
                           "task.quantity",
                           "task.unitofmeasure.short",
                           "task.billabletotal",
                           "task.billedtotal",
                           "task.total"
        };
    }

    /**
     * Positions must match createColumnNames, createColumnTypes and getColumnValue. A new column
     * has to be inserted at the same index in all four.
     */
    protected String[] createColumnIds()
    {
        return new String[]
                       {
                           "client",
                           "project",
                           "task.name",
                           "task.reference",
                           "task.description",
                           "task.notes",
                           "task.category",
                           "task.tags",
                           "task.startdate",
                           "task.duedate",
                           "task.status.completed",
                           "task.completeddate",
                           "task.estimatedTime",
                           "task.time",
                           "task.remainingTime",
                           "task.progress",
                           "task.billing.billable",
                           "task.price",
                           "task.billabletime",
                           "task.billedtime",
                           "task.billablequantity",
                           "task.billedquantity",
                           "task.quantity",
                           "task.unitofmeasure.short",
                           "task.billabletotal",
                           "task.billedtotal",
                           "task.total"
        };
    }

    /**
     * These ids start hidden; the rest of createColumnIds is shown by default.
     */
    protected String[] createHiddenByDefaultColumnIds()
    {
        return new String[]
                       {
                           "task.reference",
                           // info
                           "task.notes",
                           "task.category",
                           "task.tags",
                           "task.duedate",
                           "task.status.completed",
                           "task.completeddate",
                           // time tracking
                           "task.estimatedTime",
                           "task.remainingTime",
                           "task.progress",
                           "task.billabletime",
                           "task.billedtime",
                           // billing
                           "task.billedquantity",
                           "task.quantity",
                           "task.billedtotal"
        };
    }

    /**
     * Each heading is looked up with the same key as its column id, in the same order.
     */
    protected String[] createColumnNames()
    {
        return new String[]
                       {
                           I18nSupport.getString( "client" ),
                           I18nSupport.getString( "project" ),
                           I18nSupport.getString( "task.name" ),
                           I18nSupport.getString( "task.reference" ),
                           I18nSupport.getString( "task.description" ),
                           I18nSupport.getString( "task.notes" ),
                           I18nSupport.getString( "task.category" ),
                           I18nSupport.getString( "task.tags" ),
                           I18nSupport.getString( "task.startdate" ),
                           I18nSupport.getString( "task.duedate" ),
                           I18nSupport.getString( "task.status.completed" ),
                           I18nSupport.getString( "task.completeddate" ),
                           I18nSupport.getString( "task.estimatedTime" ),
                           I18nSupport.getString( "task.time" ),
                           I18nSupport.getString( "task.remainingTime" ),
                           I18nSupport.getString( "task.progress" ),
                           I18nSupport.getString( "task.billing.billable" ),
                           I18nSupport.getString( "task.price" ),
                           I18nSupport.getString( "task.billabletime" ),
                           I18nSupport.getString( "task.billedtime" ),
                           I18nSupport.getString( "task.billablequantity" ),
                           I18nSupport.getString( "task.billedquantity" ),
                           I18nSupport.getString( "task.quantity" ),
                           I18nSupport.getString( "task.unitofmeasure.short" ),
                           I18nSupport.getString( "task.billabletotal" ),
                           I18nSupport.getString( "task.billedtotal" ),
                           I18nSupport.getString( "task.total" )
        };
    }

    /**
     * These classes pick the TaskTable renderers, e.g. Interval cells show a clock duration and
     * Double shows a percentage.
     */
    protected Class[] createColumnTypes()
    {
        return new Class[]
                       {
                           Client.class, // client
                           Project.class, // project
                           java.lang.String.class, // task name
                           java.lang.String.class, // reference
                           java.lang.String.class, // description
                           java.lang.String.class, // notes
                           TaskCategory.class, // category
                           Tags.class, // tags
                           java.util.Date.class, // start
                           java.util.Date.class, // due
                           Boolean.class, // completed
                           java.util.Date.class, // completeddate
                           Interval.class, // estimated
                           Interval.class, // tracked
                           Interval.class, // remaining
                           Double.class, // progress
                           Boolean.class, // billable
                           Money.class, // price
                           Interval.class, // billable time
                           Interval.class, // billed time
                           BigDecimal.class, // billable qty
                           BigDecimal.class, // billed qty
                           BigDecimal.class, // quantity
                           String.class,  //uom
                           Money.class, // Billable Total
                           MoneyBag.class, // Billed Total
                           MoneyBag.class  // Total
        };
    }

    /** Creates a row array */
    protected Object[] getColumnValue( Object object )
    {
        // Although project and client are null-guarded, the elapsed time below is read
        // unconditionally, so the object must be a non-null Task.
        Task task = (Task) object;
        Project project = (task != null) ? task.getProject() : null;
        Client client = (project != null) ? project.getClient() : null;
        Double progress = null;

        // Progress is tracked over estimated seconds, e.g. 5400 of 7200 gives 0.75. With a zero
        // estimate it stays null and the table shows "---".
        double tracked = task.getElapsedTime().longValue();
        double estimated = task.getEstimatedTime().longValue();
        if ( estimated != 0 )
            progress = new Double( tracked / estimated );

        // Tasks without a start date use the current time as the interval anchor; only the length
        // of each interval is rendered.
        Date start = task.getStartDate();
        if ( start == null )
            start = new Date();

        // the times are in seconds, intervals take milliseconds
        Interval estimatedTime = new Interval( start, task.getEstimatedTime().longValue() * 1000 );
        Interval trackedTime = new Interval( start, task.getElapsedTime().longValue() * 1000 );
        Interval remainingTime = new Interval( start, task.getRemainingTime().longValue() * 1000 );
        Interval billableTime = new Interval( start, task.getBillableTime().longValue() * 1000 );
        Interval billedTime = new Interval( start, task.getBilledTime().longValue() * 1000 );

        // The row keeps the raw start date, which may be null, rather than the substitute used for
        // the intervals.
        return new Object[]
                        {
                            client,
                            project,
                            task.getName(),
                            task.getReference(),
                            task.getDescription(),
                            task.getNotes(),
                            task.getCategory(),
                            task.getTags(),
                            task.getStartDate(),
                            task.getDueDate(),
                            task.isCompleted(),
                            task.getCompletedDate(),
                            estimatedTime,
                            trackedTime,
                            remainingTime,
                            progress,
                            task.isBillable(),
                            task.getPrice(),
                            billableTime,
                            billedTime,
                            task.getBillableQuantity(),
                            task.getBilledQuantity(),
                            task.getQuantity(),
                            task.getUnitOfMeasure(),
                            task.getBillableTotal(),
                            task.getBilledTotal(),
                            task.getTotal()
        };
    }

    /**
     * Progress is the ratio of the totals, not an average of ratios. E.g. 3600 of 7200 plus 10800
     * of 7200 gives 14400/14400 = 1.0. It returns null when the total estimate is zero, including
     * an empty table.
     */
    public Double getTotalProgress()
    {
        double elapsed = 0;
        for ( Iterator it = objects.iterator(); it.hasNext(); )
        {
            Task task = (Task) it.next();
            elapsed += task.getElapsedTime().longValue();
        }

        double estimated = 0;
        for ( Iterator it = objects.iterator(); it.hasNext(); )
        {
            Task task = (Task) it.next();
            estimated += task.getEstimatedTime().longValue();
        }

        Double progress = null;
        if ( estimated != 0 )
            progress = new Double( elapsed / estimated );

        return progress;
    }

    /**
     * Remaining time is the total estimate minus the total elapsed time, floored at zero. E.g. an
     * estimate of 7200 with 9000 elapsed gives 0, not -1800.
     */
    public String getRemainingTimeText()
    {
        long elapsed = 0;
        for ( Iterator it = objects.iterator(); it.hasNext(); )
        {
            Task task = (Task) it.next();
            elapsed += task.getElapsedTime().longValue();
        }

        long estimated = 0;
        for ( Iterator it = objects.iterator(); it.hasNext(); )
        {
            Task task = (Task) it.next();
            estimated += task.getEstimatedTime().longValue();
        }

        long value = 0;
        if (elapsed <= estimated)
            value = new Long( estimated - elapsed );

        return DurationFormat.formatClock( value, false );
    }

    /**
     * Sums tracked seconds over the rows currently in the model and formats them as a clock.
     */
    public String getElapsedTimeText()
    {
        long elapsed = 0;
        for ( Iterator it = objects.iterator(); it.hasNext(); )
        {
            Task task = (Task) it.next();
            elapsed += task.getElapsedTime().longValue();
        }

        return DurationFormat.formatClock( elapsed, false );
    }

    public String getEstimatedTimeText()
    {
        long estimated = 0;
        for ( Iterator it = objects.iterator(); it.hasNext(); )
        {
            Task task = (Task) it.next();
            estimated += task.getEstimatedTime().longValue();
        }

        return DurationFormat.formatClock( estimated, false );
    }

    /**
     * Same summing as getElapsedTimeText, over billable seconds.
     */
    public String getBillableTimeText()
    {
        long billable = 0;
        for ( Iterator it = objects.iterator(); it.hasNext(); )
        {
            Task task = (Task) it.next();
            billable += task.getBillableTime().longValue();
        }

        return DurationFormat.formatClock( billable, false );
    }

    /**
     * Same summing again, over billed seconds.
     */
    public String getBilledTimeText()
    {
        long billed = 0;
        for ( Iterator it = objects.iterator(); it.hasNext(); )
        {
            Task task = (Task) it.next();
            billed += task.getBilledTime().longValue();
        }

        return DurationFormat.formatClock( billed, false );
    }

    /**
     * The bag starts empty, so a model with no rows gives an empty total. Each row's billable
     * total is added to the bag.
     */
    public MoneyBag getBillableTotal()
    {
        MoneyBag total = new MoneyBag();

        for ( Iterator it = objects.iterator(); it.hasNext(); )
        {
            Task task = (Task) it.next();
            total.add( task.getBillableTotal() );
        }

        return total;
    }

    /**
     * Same accumulation as getBillableTotal, over billed totals.
     */
    public MoneyBag getBilledTotal()
    {
        MoneyBag total = new MoneyBag();

        for ( Iterator it = objects.iterator(); it.hasNext(); )
        {
            Task task = (Task) it.next();
            total.add( task.getBilledTotal() );
        }

        return total;
    }

    /**
     * Same accumulation again, over each task's overall total.
     */
    public MoneyBag getTotal()
    {
        MoneyBag total = new MoneyBag();

        for ( Iterator it = objects.iterator(); it.hasNext(); )
        {
            Task task = (Task) it.next();
            total.add( task.getTotal() );
        }

        return total;
    }
}
