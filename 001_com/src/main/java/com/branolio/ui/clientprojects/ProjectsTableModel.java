/*
 * Backs a filtered table of projects drawn from a list of clients, one row per project, with 23
 * columns whose ids, names, types and getValueAt cases share one order. Elapsed time, distance,
 * expense, invoiced and uninvoiced figures are computed once per project and stored in five maps
 * keyed by project UUID. refresh fills these maps for every row that passes the filter, and
 * addProject, updateProject and removeProject keep them in step. getValueAt and the total and
 * profit methods only read these maps, summing over the filtered rows held in objects, so a
 * project must be cached before its row is read.
 */
package com.branolio.ui.clientprojects;

import com.branolio.common.swing.columns.FilteredTableModel;
import com.branolio.common.I18nSupport;
import com.branolio.common.lang.CompositeDistance;
import com.branolio.common.lang.TimeFormats;
import com.branolio.common.money.MoneyBag;
import com.branolio.data.Client;
import com.branolio.data.Expense;
import com.branolio.data.Item;
import com.branolio.data.Person;
import com.branolio.data.Product;
import com.branolio.data.Project;
import com.branolio.data.ProjectStatus;
import com.branolio.data.Tags;
import com.branolio.data.Task;
import com.branolio.data.Trip;
import com.branolio.util.sort.PersonNameComparator;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.apache.commons.lang.StringUtils;

public class ProjectsTableModel extends FilteredTableModel
{
    /**
     * Source of every project row; setClients replaces it whole and then refreshes.
     */
    private List<Client> clients;
    /**
     * Sum of task elapsed times per project; getValueAt treats each value as seconds.
     */
    private Map<UUID, Integer> elapsedTimes = new HashMap<UUID, Integer>();
    private Map<UUID, CompositeDistance> distances = new HashMap<UUID, CompositeDistance>();
    private Map<UUID, MoneyBag> expenseTotals = new HashMap<UUID, MoneyBag>();
    private Map<UUID, MoneyBag> uninvoicedTotals = new HashMap<UUID, MoneyBag>();
    private Map<UUID, MoneyBag> invoicedTotals = new HashMap<UUID, MoneyBag>();

    public ProjectsTableModel()
    {
        setClients(new ArrayList<Client>());
    }

    public void setClients(List<Client> clients)
    {
        this.clients = clients;
        refresh();
    }

    private static int elapsedTime(Project project)
    {
        int total = 0;
        for (Task task : project.getTasks())
        {
            total += task.getElapsedTime();
        }
        return total;
    }

    private static CompositeDistance distance(Project project)
    {
        CompositeDistance distance = new CompositeDistance();
        for (Trip trip : project.getTrips())
        {
            distance.add(trip.getDistance());
        }
        return distance;
    }

    /**
     * The expense column and profit use each expense's getAmount, while the invoiced and
     * uninvoiced totals below use getTotal for expenses.
     */
    private static MoneyBag expensesTotal(Project project)
    {
        MoneyBag expenses = new MoneyBag();
        for (Expense expense : project.getExpenses())
        {
            expenses.add(expense.getAmount());
        }
        return expenses;
    }

    /**
     * Each task contributes its own invoiced part here and its uninvoiced part in uninvoicedTotal,
     * while each expense, trip and product counts whole in exactly one of the two, chosen by its
     * isInvoiced flag.
     */
    private static MoneyBag invoicedTotal(Project project)
    {
        MoneyBag invoiced = new MoneyBag();
        for (Task task : project.getTasks())
        {
            invoiced.add(task.getInvoicedTotal());
        }
        for (Expense expense : project.getExpenses())
        {
            if (expense.isInvoiced())
            {
                invoiced.add(expense.getTotal());
            }
        }
        for (Trip trip : project.getTrips())
        {
            if (trip.isInvoiced())
            {
                invoiced.add(trip.getTotal());
            }
        }
        for (Product product: project.getProducts())
        {
            if (product.isInvoiced())
            {
                invoiced.add(product.getTotal());
            }
        }
        return invoiced;
    }

    private static MoneyBag uninvoicedTotal(Project project)
    {
        MoneyBag uninvoiced = new MoneyBag();
        for (Task task : project.getTasks())
        {
            uninvoiced.add(task.getUninvoicedTotal());
        }
        for (Expense expense : project.getExpenses())
        {
            if (!expense.isInvoiced())
            {
                uninvoiced.add(expense.getTotal());
            }
        }
        for (Trip trip : project.getTrips())
        {
            if (!trip.isInvoiced())
            {
                uninvoiced.add(trip.getTotal());
            }
        }
        for (Product product: project.getProducts())
        {
            if (!product.isInvoiced())
            {
                uninvoiced.add(product.getTotal());
            }
        }
        return uninvoiced;
    }

    private void clearCache()
    {
        elapsedTimes.clear();
        distances.clear();
        expenseTotals.clear();
        uninvoicedTotals.clear();
        invoicedTotals.clear();
    }

    /**
     * Overwrites any earlier entry for the same UUID, so the same call serves new projects and
     * changed ones.
     */
    private void cacheProject(Project project)
    {
        elapsedTimes.put(project.getUuid(), elapsedTime(project));
        distances.put(project.getUuid(), distance(project));
        expenseTotals.put(project.getUuid(), expensesTotal(project));
        uninvoicedTotals.put(project.getUuid(), uninvoicedTotal(project));
        invoicedTotals.put(project.getUuid(), invoicedTotal(project));
    }

    /**
     * Sums only the rows left after filtering; elapsedTimes.get is unboxed, so a row whose project
     * was never cached would throw NullPointerException.
     */
    public String getTotalTime()
    {
        int total = 0;
        for (Project project : (List<Project>) objects)
        {
            total += elapsedTimes.get(project.getUuid());
        }
        return TimeFormats.formatClockDefault(total);
    }

    public CompositeDistance getTotalDistance()
    {
        CompositeDistance total = new CompositeDistance();
        for (Project project : (List<Project>) objects)
        {
            total.addAll(distances.get(project.getUuid()));
        }
        return total;
    }

    public MoneyBag getTotalExpenses()
    {
        MoneyBag total = new MoneyBag();
        for (Project project : (List<Project>) objects)
        {
            total.add(expenseTotals.get(project.getUuid()));
        }
        return total;
    }

    public MoneyBag getTotalUninvoiced()
    {
        MoneyBag total = new MoneyBag();
        for (Project project : (List<Project>) objects)
        {
            total.add(uninvoicedTotals.get(project.getUuid()));
        }
        return total;
    }

    public MoneyBag getTotalInvoiced()
    {
        MoneyBag total = new MoneyBag();
        for (Project project : (List<Project>) objects)
        {
            total.add(invoicedTotals.get(project.getUuid()));
        }
        return total;
    }

    public MoneyBag getTotal()
    {
        MoneyBag total = new MoneyBag();
        for (Project project : (List<Project>) objects)
        {
            total.add(uninvoicedTotals.get(project.getUuid()));
            total.add(invoicedTotals.get(project.getUuid()));
        }
        return total;
    }

    /**
     * For each row, adds uninvoiced plus invoiced and subtracts expenses, the same sum profit()
     * gives for one project; for example, 100 uninvoiced, 250 invoiced and 40 in expenses add 310.
     */
    public MoneyBag getProfit()
    {
        MoneyBag profit = new MoneyBag();
        for (Project project : (List<Project>) objects)
        {
            profit.add(uninvoicedTotals.get(project.getUuid()));
            profit.add(invoicedTotals.get(project.getUuid()));
            profit.subtract(expenseTotals.get(project.getUuid()));
        }
        return profit;
    }

    /**
     * Rebuilds objects from getAllObjects through the inherited filter, then clears the cache and
     * refills it only for rows that passed, so cells and totals never use values of hidden
     * projects; the table event fires last, once the cache is ready.
     */
    public void refresh()
    {
        List all = getAllObjects();
        objects = new ArrayList();
        for (Object object : all)
        {
            if (filter.matches(object))
            {
                objects.add(object);
            }
        }
        clearCache();
        for (Project project : (List<Project>) getObjects())
        {
            cacheProject(project);
        }
        fireTableDataChanged();
    }

    /**
     * Caching before super.add means the project's figures are already stored when its new row can
     * be drawn or totalled.
     */
    public void addProject(Project project)
    {
        cacheProject(project);
        super.add(project);
    }

    public void updateProject(Project project)
    {
        cacheProject(project);
        super.update(project);
    }

    /**
     * Drops the row first, then all five cache entries for its UUID.
     */
    public void removeProject(Project project)
    {
        super.remove(project);
        elapsedTimes.remove(project.getUuid());
        distances.remove(project.getUuid());
        expenseTotals.remove(project.getUuid());
        uninvoicedTotals.remove(project.getUuid());
        invoicedTotals.remove(project.getUuid());
    }

    /**
     * Flattens the projects client by client, following the order of the clients list and then
     * each client's getProjects order.
     */
    protected List getAllObjects()
    {
        List projects = new ArrayList();
        for (Client client : clients)
        {
            for (Project project : client.getProjects())
            {
                projects.add(project);
            }
        }
        return projects;
    }

    /**
     * These id getters return subsets of the ids in createColumnIds, so callers can treat related
     * columns as a group; each id matches an entry there.
     */
    public String[] getDistanceColumnIds()
    {
        return new String[]{"project.totaldistance"};
    }

    public String[] getExpensesColumnIds()
    {
        return new String[]{"project.totalexpenses"};
    }

    public String[] getProfitColumnIds()
    {
        return new String[]{"project.profit"};
    }

    public String[] getBillingColumnIds()
    {
        return new String[]{
            "project.billing.billable",
            "project.uninvoicedtotal",
            "project.invoicedtotal",
            "project.total",
            "invoices",
        };
    }

    public String[] getPeopleColumnIds()
    {
        return new String[]{"project.creator", "project.members"};
    }

    public String getMaximumWidthColumnId()
    {
        return "project.notes";
    }

    /**
     * Positions here match createColumnNames, createColumnTypes and the getValueAt cases, so
     * adding or moving a column means changing all four together.
     */
    protected String[] createColumnIds()
    {
        return new String[]{
            "client",
            "project.name",
            "project.creator",
            "project.members",
            "project.number",
            "project.reference",
            "project.startdate",
            "project.duedate",
            "project.totaltime",
            "project.totaldistance",
            "project.totalexpenses",
            "project.description",
            "project.notes",
            "project.tags",
            "project.location",
            "project.status",
            "project.finisheddate",
            "project.billing.billable",
            "project.uninvoicedtotal",
            "project.invoicedtotal",
            "project.total",
            "project.profit",
            "invoices",
        };
    }

    /**
     * Ids listed here start hidden; the rest, such as client, name, number, start date and total
     * time, show by default.
     */
    protected String[] createHiddenByDefaultColumnIds()
    {
        return new String[]{
            "project.creator", "project.members",
            "project.reference", "project.duedate",
            "project.totaldistance", "project.totalexpenses", "project.description", "project.tags", "project.location",
            "project.finisheddate",
            "project.total", "project.profit",
            "invoices",
        };
    }

    protected String[] createColumnNames()
    {
        return new String[]{
            I18nSupport.getString("client"),
            I18nSupport.getString("project"),
            I18nSupport.getString("project.creator"),
            I18nSupport.getString("project.members"),
            I18nSupport.getString("project.number"),
            I18nSupport.getString("project.reference"),
            I18nSupport.getString("project.startdate"),
            I18nSupport.getString("project.duedate"),
            I18nSupport.getString("project.totaltime"),
            I18nSupport.getString("project.totaldistance"),
            I18nSupport.getString("project.totalexpenses"),
            I18nSupport.getString("project.description"),
            I18nSupport.getString("project.notes"),
            I18nSupport.getString("project.tags"),
            I18nSupport.getString("project.location"),
            I18nSupport.getString("project.status"),
            I18nSupport.getString("project.finisheddate"),
            I18nSupport.getString("project.billing.billable"),
            I18nSupport.getString("project.uninvoicedtotal"),
            I18nSupport.getString("project.invoicedtotal"),
            I18nSupport.getString("project.total"),
            I18nSupport.getString("project.profit"),
            I18nSupport.getString("invoices"),
        };
    }

    /**
     * Duration for total time matches getValueAt, which wraps the cached seconds; money columns
     * are MoneyBag and billable is Boolean.
     */
    protected Class[] createColumnTypes()
    {
        return new Class[]{
            Client.class,
            String.class,
            Person.class,
            String.class,
            String.class,
            String.class,
            Date.class,
            Date.class,
            Duration.class,
            CompositeDistance.class,
            MoneyBag.class,
            String.class,
            String.class,
            Tags.class,
            String.class,
            ProjectStatus.class,
            Date.class,
            Boolean.class,
            MoneyBag.class,
            MoneyBag.class,
            MoneyBag.class,
            MoneyBag.class,
            String.class,
        };
    }

    public Object getValueAt(int rowIndex, int columnIndex)
    {
        Project project = (Project) getRowValue(rowIndex);
        switch (columnIndex)
        {
            case 0:  return project.getClient();
            case 1:  return project.getName();
            case 2:  return project.getCreator();
            case 3:  return membersText(project);
            case 4:  return project.getNumber();
            case 5:  return project.getReference();
            case 6:  return project.getStartDate();
            case 7:  return project.getDueDate();
            // The cached elapsed time is read as seconds: 5400 gives a Duration of 1 hour 30
            // minutes.
            case 8:  return Duration.ofSeconds(elapsedTimes.get(project.getUuid()));
            case 9:  return distances.get(project.getUuid());
            case 10: return expenseTotals.get(project.getUuid());
            case 11: return project.getDescription();
            case 12: return project.getNotes();
            case 13: return project.getTags();
            case 14: return project.getLocation();
            case 15: return project.getStatus();
            case 16: return project.getFinishedDate();
            case 17: return project.isBillable();
            case 18: return uninvoicedTotals.get(project.getUuid());
            case 19: return invoicedTotals.get(project.getUuid());
            // Columns 20 and 21 are worked out from the cached maps on each call rather than
            // stored.
            case 20: return totalAmount(project);
            case 21: return profit(project);
            case 22: return invoiceNumbers(project);
            default: return null;
        }
    }

    private String membersText(Project project)
    {
        List<Person> members = project.getMembers();
        // Sorts the list returned by getMembers before joining it with commas; the join uses each
        // person's string form.
        Collections.sort(members, new PersonNameComparator());
        return StringUtils.join(members, ", ");
    }

    private MoneyBag totalAmount(Project project)
    {
        MoneyBag uninvoiced = uninvoicedTotals.get(project.getUuid());
        MoneyBag invoiced = invoicedTotals.get(project.getUuid());
        MoneyBag total = new MoneyBag();
        total.add(uninvoiced);
        total.add(invoiced);
        return total;
    }

    private MoneyBag profit(Project project)
    {
        MoneyBag expenses = expenseTotals.get(project.getUuid());
        MoneyBag uninvoiced = uninvoicedTotals.get(project.getUuid());
        MoneyBag invoiced = invoicedTotals.get(project.getUuid());
        MoneyBag result = new MoneyBag();
        result.add(uninvoiced);
        result.add(invoiced);
        result.subtract(expenses);
        return result;
    }

    /**
     * Collects invoice numbers into a set, so a number shared by several items appears once, then
     * sorts them as strings, so 10 comes before 9. Every task item is read as linked to an
     * invoice, while expenses, trips and products count only when getItem is not null.
     */
    private static String invoiceNumbers(Project project)
    {
        Set<String> numbers = new HashSet<String>();
        for (Task task : project.getTasks())
        {
            for (Item item : task.getItems())
            {
                numbers.add(item.getInvoice().getNumber());
            }
        }
        for (Expense expense : project.getExpenses())
        {
            if (expense.getItem() != null)
            {
                numbers.add(expense.getItem().getInvoice().getNumber());
            }
        }
        for (Trip trip : project.getTrips())
        {
            if (trip.getItem() != null)
            {
                numbers.add(trip.getItem().getInvoice().getNumber());
            }
        }
        for (Product product : project.getProducts())
        {
            if (product.getItem() != null)
            {
                numbers.add(product.getItem().getInvoice().getNumber());
            }
        }
        List<String> list = new ArrayList<String>(numbers);
        Collections.sort(list);
        return StringUtils.join(list, ", ");
    }
}
