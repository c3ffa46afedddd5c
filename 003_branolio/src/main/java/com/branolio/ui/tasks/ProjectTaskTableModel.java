/*
 * Presents the tasks of a single project as table rows and adds project-wide summaries. The
 * inherited FilteredTableModel drives the model: refresh, called from the constructor, pulls rows
 * from getAllObjects, and the create* methods describe the columns. getColumnValue turns one Task
 * into a row array whose positions must match the column ids, names and types. The summary getters
 * walk the inherited objects list and total the time or money across its tasks.
 */
package com.branolio.ui.tasks;

import com.branolio.common.I18nSupport;
import com.branolio.common.lang.DurationFormat;
import com.branolio.common.money.Money;
import com.branolio.common.money.MoneyBag;
import com.branolio.common.swing.columns.FilteredTableModel;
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

public class ProjectTaskTableModel extends FilteredTableModel {

    /**
     * Set only in the constructor. It must be assigned before refresh runs, because refresh reads
     * the project's tasks through getAllObjects.
     */
    private Project     project;

    public ProjectTaskTableModel(final Project project) {
        this.project = project;
        refresh();
    }
    
    public Project getProject() {
        return project;
    }

    /**
     * Copies the project's task collection into a new list, so the model's rows are held apart
     * from the project's own collection object.
     */
    protected List getAllObjects() {
        return new ArrayList<Task>(project.getTasks());
    }
    
    /**
     * Names the column that should receive the spare width, which is the task name.
     */
    public String getMaximumWidthColumnId() {
        return "task.name";
    }
    
    /**
     * These are the last eleven ids of createColumnIds, returned as a group so a caller can show
     * or hide every billing column at once.
     */
    public String[] getBillingColumnIds() {
        return new String[] { 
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
     * The 25 ids here set the column order. createColumnNames, createColumnTypes and
     * getColumnValue must list their entries in exactly the same order, because the columns are
     * matched by position, not by id.
     */
    protected String[] createColumnIds() {
        return new String[] { 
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
     * A subset of the column ids that starts out hidden. A visible column must also appear in
     * createColumnIds to have any effect.
     */
    protected String[] createHiddenByDefaultColumnIds() {
        return new String[] {
                "task.reference",
                "task.description",
                "task.notes",
                "task.category",
                "task.tags",
                "task.duedate",
                "task.status.completed",
                "task.completeddate",
                "task.estimatedTime",
                "task.remainingTime",
                "task.progress", 
                "task.billabletime",
                "task.billedtime",
                "task.billedquantity",
                "task.quantity",
                "task.billedtotal"            
        };        
    }

    /**
     * Each header is looked up under the same key as its column id, so renaming an id also means
     * adding a matching resource entry.
     */
    protected String[] createColumnNames() {
        return new String[] { 
                I18nSupport.getString("task.name"), 
                I18nSupport.getString("task.reference"), 
                I18nSupport.getString("task.description"),
                I18nSupport.getString("task.notes"),
                I18nSupport.getString("task.category"),
                I18nSupport.getString("task.tags"),
                I18nSupport.getString("task.startdate"),
                I18nSupport.getString("task.duedate"),
                I18nSupport.getString("task.status.completed"),
                I18nSupport.getString("task.completeddate"),
                I18nSupport.getString("task.estimatedTime"),
                I18nSupport.getString("task.time"),
                I18nSupport.getString("task.remainingTime"),
                I18nSupport.getString("task.progress"),
                I18nSupport.getString("task.billing.billable"),
                I18nSupport.getString("task.price"),
                I18nSupport.getString("task.billabletime"),
                I18nSupport.getString("task.billedtime"),
                I18nSupport.getString("task.billablequantity"),
                I18nSupport.getString("task.billedquantity"),
                I18nSupport.getString("task.quantity"),
                I18nSupport.getString("task.unitofmeasure.short"),
                I18nSupport.getString("task.billabletotal"),
                I18nSupport.getString("task.billedtotal"),
                I18nSupport.getString("task.total")
        };
    }

    /**
     * These classes choose the cell renderers in TaskTable2. For example, the Interval columns are
     * drawn as clock durations and the Double progress column as a percentage.
     */
    protected Class[] createColumnTypes() {
        return new Class[] { 
                String.class, 
                String.class, 
                String.class,
                String.class,
                TaskCategory.class,
                Tags.class,
                Date.class, 
                Date.class, 
                Boolean.class,
                Date.class,
                Interval.class,
                Interval.class,
                Interval.class,
                Double.class, 
                Boolean.class,
                Money.class,
                Interval.class,
                Interval.class,
                BigDecimal.class,
                BigDecimal.class,
                BigDecimal.class,
                String.class,
                Money.class,
                MoneyBag.class,
                MoneyBag.class
        };
    }
    
    /**
     * Builds one row. Durations are wrapped as Interval objects that start at a common anchor
     * date, and progress is derived as elapsed time divided by estimated time.
     */
    protected Object[] getColumnValue(Object object) {
        final Task task = (Task) object;
        double elapseTime = task.getElapsedTime();
        double estimatedTime = task.getEstimatedTime();
        Double progress = null;
        // A zero estimate leaves progress null, which avoids a division by zero. The renderer
        // shows a null progress as "---". Example: 3600 elapsed over 7200 estimated gives 0.5,
        // which is displayed as 50%.
        if (estimatedTime != 0.0) {
            progress = new Double(elapseTime / estimatedTime);
        }
        
        Date startDate = task.getStartDate();
        // The current time is only an anchor for the intervals below. The start-date column itself
        // still receives the task's own start date, which may be null.
        if (startDate == null) {
            startDate = new Date();
        }
        // Each duration is multiplied by 1000 to form a millisecond offset for Date. For example,
        // an estimate of 5400 gives an interval of 5,400,000 ms, and the Interval renderer divides
        // that back to 5400.
        Interval estimatedTimeInterval = 
                new Interval(startDate, new Date(startDate.getTime() + task.getEstimatedTime() * 1000L))  ;
        Interval elapseTimeInterval = 
                new Interval(startDate, new Date(startDate.getTime() + task.getElapsedTime() * 1000L))  ;
        Interval remainingTimeInterval = 
                new Interval(startDate, new Date(startDate.getTime() + task.getRemainingTime() * 1000L))  ;
        Interval billableTimeInterval = 
                new Interval(startDate, new Date(startDate.getTime() + task.getUninvoicedTime() * 1000L))  ;
        Interval billedTimeInterval = 
                new Interval(startDate, new Date(startDate.getTime() + task.getInvoicedTime() * 1000L))  ;
        
        // The positions here follow createColumnIds. The billable total is the uninvoiced total,
        // and the billed total is the invoiced total.
        return new Object[] { 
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
                estimatedTimeInterval,
                elapseTimeInterval,
                remainingTimeInterval,
                progress,
                task.isBillable(),
                task.getPrice(),
                billableTimeInterval,
                billedTimeInterval,
                task.getUninvoicedQuantity(),
                task.getInvoicedQuantity(),
                task.getQuantity(),
                task.getUnitOfMeasure(),                
                task.getUninvoicedTotal(),
                task.getInvoicedTotal(),
                task.getTotal()
        };
    }

    /**
     * Returns the ratio of total elapsed time to total estimated time across all current rows, or
     * null when the estimates add up to zero. The two sums are taken in separate passes over the
     * same list.
     */
    public Double getProgress() {
        double elapseTime = 0;
        Iterator i = objects.iterator();
        while (i.hasNext()) {
            elapseTime += ((Task) i.next()).getElapsedTime();
        }

        double estimatedTime = 0;
        i = objects.iterator();
        while (i.hasNext()) {
            estimatedTime += ((Task) i.next()).getEstimatedTime();
        }

        Double progress = null;
        if (estimatedTime != 0.0) {
            progress = new Double(elapseTime / estimatedTime);
        }        
        return progress;
    }    
    
    /**
     * The total estimate minus the total elapsed time is shown as clock text.
     */
    public String getRemainingTimeText() {
        long elapseTime = 0;
        Iterator i = objects.iterator();
        while (i.hasNext()) {
            elapseTime += ((Task) i.next()).getElapsedTime();
        }

        long estimatedTime = 0;
        i = objects.iterator();
        while (i.hasNext()) {
            estimatedTime += ((Task) i.next()).getEstimatedTime();
        }

        long remainingTime = 0;
        // Overruns are clamped to zero. For example, an estimate of 3600 with 4000 elapsed leaves
        // remainingTime at 0 and does not go negative.
        if (elapseTime <= estimatedTime) {
            remainingTime = new Long(estimatedTime - elapseTime).longValue();
        }        
        return DurationFormat.formatClock(remainingTime, false);        
    }
    
    /**
     * The same elapsed-time sum as in getProgress, but it is accumulated in a long and formatted
     * with DurationFormat.formatClock.
     */
    public String getElapsedTimeText() {
        long elapseTime = 0;
        Iterator i = objects.iterator();
        while (i.hasNext()) {
            elapseTime += ((Task) i.next()).getElapsedTime();
        }

        return DurationFormat.formatClock(elapseTime, false);
    }
    
    public String getEstimatedTimeText() {
        long estimateTime = 0;
        Iterator i = objects.iterator();
        while (i.hasNext()) {
            estimateTime += ((Task) i.next()).getEstimatedTime();
        }
        
        return DurationFormat.formatClock(estimateTime, false);
    }

    /**
     * The billable time is the sum of each task's uninvoiced time, and getBilledTimeText below
     * sums the invoiced time in the same way.
     */
    public String getBillableTimeText() {
        long billableTime = 0;
        Iterator i = objects.iterator();
        while (i.hasNext()) {
            billableTime += ((Task) i.next()).getUninvoicedTime();
        }
        
        return DurationFormat.formatClock(billableTime, false);
    }

    public String getBilledTimeText() {
        long billedTime = 0;
        Iterator i = objects.iterator();
        while (i.hasNext()) {
            billedTime += ((Task) i.next()).getInvoicedTime();
        }
        
        return DurationFormat.formatClock(billedTime, false);
    }
    
    /**
     * Each total starts from a new MoneyBag, so an empty row list returns an empty bag rather than
     * null.
     */
    public MoneyBag getBillableTotal() {
        MoneyBag billableTotal = new MoneyBag();
        Iterator i = objects.iterator();
        while (i.hasNext()) {
            billableTotal.add(((Task) i.next()).getUninvoicedTotal());
        }    
        return billableTotal;
    }

    public MoneyBag getBilledTotal() {
        MoneyBag billedTotal = new MoneyBag();
        Iterator i = objects.iterator();
        while (i.hasNext()) {
            billedTotal.add(((Task) i.next()).getInvoicedTotal());
        }    
        return billedTotal;
    }

    public MoneyBag getTotal() {
        MoneyBag total = new MoneyBag();
        Iterator i = objects.iterator();
        while (i.hasNext()) {
            total.add(((Task) i.next()).getTotal());
        }
        return total;
    }
    
}
