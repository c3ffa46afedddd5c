/*
 * Lets the user pull a client's uninvoiced project work into an invoice. The constructor lists the
 * client's projects that have uninvoiced elements. Checking projects or changing the period reruns
 * four find methods, which fill the task, expense, trip and product tables. Which sections are
 * shown is decided once, in the constructor, from every listed project over any date. On
 * confirmation, doInputAction turns what the four tables return into invoice items through the
 * DAOs, offers or applies task completion, and hands the period back to the owning InvoiceDialog.
 * The owner's titleText chooses which project starts checked, and it is cleared whether the dialog
 * is confirmed or cancelled.
 */
package com.branolio.ui.invoice;

import com.branolio.common.I18nSupport;
import com.branolio.common.swing.columns.StripedTable;
import com.branolio.data.Business;
import com.branolio.data.DateRange;
import com.branolio.data.Expense;
import com.branolio.data.Invoice;
import com.branolio.data.Item;
import com.branolio.data.Person;
import com.branolio.data.Product;
import com.branolio.data.Project;
import com.branolio.data.QuantityType;
import com.branolio.data.Task;
import com.branolio.data.TimeEntry;
import com.branolio.data.Trip;
import com.branolio.data.TripRate;
import com.branolio.repository.Repository;
import com.branolio.repository.dao.DAOAccess;
import com.branolio.timing.Interval;
import com.branolio.ui.BaseDialog;
import com.branolio.util.sort.ProjectNameComparator;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jidesoft.swing.CheckBoxList;

import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractListModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Modal dialog owned by an InvoiceDialog; the widgets are built in createContentPanel and the
 * candidate rows are recomputed from the checked projects and the chosen period.
 */
public class InvoiceProjectItemsDialog extends BaseDialog {
    
    /**
     * Period filter; every change of its "interval" property refreshes all four tables, and its
     * value at confirmation also decides which time entries are attached and what period the
     * editor gets.
     */
    private IntervalChooser intervalPanel;
    
    /**
     * Holds only the client's projects that have uninvoiced elements; its checked values are the
     * input of every refresh method.
     */
    private CheckBoxList projectList;
    
    private ProjectTaskTable taskList;
    private ProductListPanel productList;
    private ExpenseTable expenseList;
    private TripTable tripList;
    
    /**
     * Invoice that receives the new items; assigned after the initial project selection, which is
     * harmless because no refresh method reads it.
     */
    private Invoice invoice;
    private DAOAccess dao;
    
    /**
     * Owning dialog whose titleText preselects a project and whose period is set on confirmation.
     */
    private InvoiceDialog editor;

    public InvoiceProjectItemsDialog(InvoiceDialog editor, Invoice invoice, DAOAccess dao) {
        // projectList is assigned only in createContentPanel, yet it is used right after this
        // call, so the constructor depends on the content panel having been built during super.
        super(editor, I18nSupport.getString("invoice.action.addprojectitems"), true);
        
        this.editor = editor;
        
        /* Filter and sort projects list */
        final List<Project> projects = new ArrayList<Project>();
        // Projects without uninvoiced elements are dropped up front, so they can never be checked
        // and never contribute rows.
        for (Project p : invoice.getClient().getProjects()) {
            if (p.hasUninvoicedElements()) projects.add(p);
        }
        // Sorting the shared list before the model wraps it fixes the display order; the anonymous
        // model reads this same list, so it must not be changed afterwards.
        Collections.sort(projects, new ProjectNameComparator());
        
        projectList.setModel(new AbstractListModel() {

            public int getSize() {
                return projects.size();
            }

            public Object getElementAt(int index) {
                return projects.get(index);
            }
        });
        // A non-null titleText checks only the project whose UUID equals it; if no project
        // matches, nothing starts checked and every table stays empty until the user checks
        // something. Either branch fires the selection listener, which fills the tables before the
        // dialog is shown.
        if (this.editor.titleText != null) {
            for (Project p : projects) {
                if (this.editor.titleText.equals(p.getUuid())) {
                    projectList.setSelectedObjects(new Project[] {p});
                }
            }
        } else {
            projectList.selectAll();
        }
        
        /* Describes which sections are visible depending on 
         * the selected projects. 
         */
        updateSectionVisibility(projects);
        
        this.dao = dao;
        this.invoice = invoice;

        okButton.setText(I18nSupport.getString("common.action.add"));
    }

    /**
     * Hides a section's label, table and buttons when the given projects offer nothing for it. A
     * null interval is passed, so dates are ignored. Because only the constructor calls this, with
     * all listed projects rather than the checked ones, a section shown at opening stays shown
     * even when later filtering empties it.
     */
    public void updateSectionVisibility(List<Project> projects) {
        boolean visible = !(findBillableTasks(projects, null).isEmpty());
        // Each lookup relies on the names set in createContentPanel; a renamed or missing
        // component makes findComponentByName return null and this call throw.
        findComponentByName(getRootPane(), "tasks.label").setVisible(visible);
        findComponentByName(getRootPane(), "tasks.panel").setVisible(visible);
        findComponentByName(getRootPane(), "tasks.buttons").setVisible(visible);
        
        visible = !(findBillableExpenses(projects, null).isEmpty());
        findComponentByName(getRootPane(), "expenses.label").setVisible(visible);
        findComponentByName(getRootPane(), "expenses.panel").setVisible(visible);
        findComponentByName(getRootPane(), "expenses.buttons").setVisible(visible);
        
        visible = !(findBillableTrips(projects, null).isEmpty());
        findComponentByName(getRootPane(), "trips.label").setVisible(visible);
        findComponentByName(getRootPane(), "trips.panel").setVisible(visible);
        findComponentByName(getRootPane(), "trips.buttons").setVisible(visible);
        
        visible = !(findUninvoicedProducts(projects).isEmpty());
        findComponentByName(getRootPane(), "products.label").setVisible(visible);
        findComponentByName(getRootPane(), "products.panel").setVisible(visible);
        findComponentByName(getRootPane(), "products.buttons").setVisible(visible);
    }
    
    /**
     * Depth-first search over the component tree that returns the first component, in child order,
     * whose name matches, or null if there is none. A match that is not a JComponent would fail
     * the cast.
     */
    protected JComponent findComponentByName(Container c, String name) {
        for (Component comp : c.getComponents()) {
            if (comp.getName()!=null && comp.getName().equals(name)) {
                return (JComponent) comp;
            } else if (comp instanceof Container) {
                JComponent result = findComponentByName((Container) comp, name);
                if (result != null) return result;
            }
        }
        return null;
    }

    @Override
    protected JComponent createContentPanel() {
        /* Interval */
        JLabel intervalLabel = new JLabel(I18nSupport.getStringWithColon("invoice.period"));
        intervalPanel = new IntervalChooser();
        // Changing the period reruns all four searches so the tables only show rows within the new
        // interval.
        intervalPanel.addPropertyChangeListener("interval", new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                refreshExpenses();
                refreshTasks();
                refreshTrips();
                refreshProducts();
            }
        });
        
        
        /* Projects */
        JLabel projectsLabel = new JLabel(I18nSupport.getStringWithColon("projects"));
        projectList = new CheckBoxList();
        projectList.setVisibleRowCount(5);
        // The listener is on the check-box selection model, so it reacts to ticking boxes rather
        // than to row highlighting. The select-all and select-none buttons below go through the
        // same path.
        projectList.getCheckBoxListSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                refreshExpenses();
                refreshTasks();
                refreshTrips();
                refreshProducts();
            }
        });
        
        JButton projectSelectAll = new JButton(I18nSupport.getString("common.action.select_all"));
        projectSelectAll.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                projectList.selectAll();
            }
        });
        JButton projectSelectNone = new JButton(I18nSupport.getString("common.action.select_none"));
        projectSelectNone.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                projectList.selectNone();
            }
        });
        
        // The same two-column button strip, a fixed 4dlu apart, is repeated for every section.
        JPanel projectSelectPanel = new JPanel(new FormLayout(
                "pref, 4dlu, pref",
                "center:pref:grow"));
        projectSelectPanel.add(projectSelectAll, new CellConstraints(1, 1));
        projectSelectPanel.add(projectSelectNone, new CellConstraints(3, 1));
        
        
        /* Tasks */
        JLabel tasksLabel = new JLabel(I18nSupport.getStringWithColon("tasks"));
        // The component names set here and on the scroll panes and button panels are the keys
        // updateSectionVisibility looks up.
        tasksLabel.setName("tasks.label");
        
        taskList = new ProjectTaskTable();
        JScrollPane taskListSP = StripedTable.createStripedScrollPane(taskList);
        taskListSP.setName("tasks.panel");
        
        JButton taskSelectAll = new JButton(I18nSupport.getString("common.action.select_all"));
        taskSelectAll.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                taskList.selectAll();
            }
        });
        JButton taskSelectNone = new JButton(I18nSupport.getString("common.action.select_none"));
        taskSelectNone.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                taskList.clearData();
            }
        });
        
        JPanel taskSelectPanel = new JPanel(new FormLayout(
                "pref, 4dlu, pref",
                "center:pref:grow"));
        taskSelectPanel.setName("tasks.buttons");
        taskSelectPanel.add(taskSelectAll, new CellConstraints(1, 1));
        taskSelectPanel.add(taskSelectNone, new CellConstraints(3, 1));
        
        /* Products */
        JLabel productsLabel = new JLabel(I18nSupport.getStringWithColon("item.type.products"));
        productsLabel.setName("products.label");
        
        productList = new ProductListPanel();
        JScrollPane productListSP = StripedTable.createStripedScrollPane(productList);
        productListSP.setName("products.panel");
        
        JButton productSelectAll = new JButton(I18nSupport.getString("common.action.select_all"));
        productSelectAll.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                productList.selectAll();
            }
        });
        JButton productSelectNone = new JButton(I18nSupport.getString("common.action.select_none"));
        productSelectNone.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                productList.removeSelectedProducts();
            }
        });
        
        JPanel productSelectPanel = new JPanel(new FormLayout(
                "pref, 4dlu, pref",
                "center:pref:grow"));
        productSelectPanel.setName("products.buttons");
        productSelectPanel.add(productSelectAll, new CellConstraints(1, 1));
        productSelectPanel.add(productSelectNone, new CellConstraints(3, 1));
        
        /* Expenses */
        JLabel expensesLabel = new JLabel(I18nSupport.getStringWithColon("expenses"));
        expensesLabel.setName("expenses.label");
        
        expenseList = new ExpenseTable();
        JScrollPane expenseListSP = StripedTable.createStripedScrollPane(expenseList);
        expenseListSP.setName("expenses.panel");

        JButton expenseSelectAll = new JButton(I18nSupport.getString("common.action.select_all"));
        expenseSelectAll.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                expenseList.selectAll();
            }
        });
        JButton expenseSelectNone = new JButton(I18nSupport.getString("common.action.select_none"));
        expenseSelectNone.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                expenseList.deselectAllExpenses();
            }
        });
        
        JPanel expenseSelectPanel = new JPanel(new FormLayout(
                "pref, 4dlu, pref",
                "center:pref:grow"));
        expenseSelectPanel.setName("expenses.buttons");
        expenseSelectPanel.add(expenseSelectAll, new CellConstraints(1, 1));
        expenseSelectPanel.add(expenseSelectNone, new CellConstraints(3, 1));
        
        /* Trips */
        JLabel tripsLabel = new JLabel(I18nSupport.getStringWithColon("trips"));
        tripsLabel.setName("trips.label");
        tripList = new TripTable();
        JScrollPane tripListSP = StripedTable.createStripedScrollPane(tripList);
        tripListSP.setName("trips.panel");
        
        JButton tripSelectAll = new JButton(I18nSupport.getString("common.action.select_all"));
        tripSelectAll.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                tripList.selectAll();
            }
        });
        JButton tripSelectNone = new JButton(I18nSupport.getString("common.action.select_none"));
        tripSelectNone.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                tripList.reload();
            }
        });
        
        JPanel tripSelectPanel = new JPanel(new FormLayout(
                "pref, 4dlu, pref",
                "center:pref:grow"));
        tripSelectPanel.setName("trips.buttons");
        tripSelectPanel.add(tripSelectAll, new CellConstraints(1, 1));
        tripSelectPanel.add(tripSelectNone, new CellConstraints(3, 1));
        
        /* Finishing up */
        JPanel main = new JPanel();
        // Column 0 holds the labels and column 1 holds the content. The four tables (rows 3, 5, 7
        // and 9) have weighty 1, so they share any extra height, while every other row keeps its
        // preferred height. Products are built before expenses but are placed last.
        main.setLayout(new GridBagLayout());
        
        main.add(intervalLabel, new GridBagConstraints(0, 0, 1, 1, 0, 0,
                        GridBagConstraints.EAST, GridBagConstraints.NONE,
                        new Insets(5, 5, 5, 5), 0, 0));
        main.add(intervalPanel, new GridBagConstraints(1, 0, 1, 1, 1, 0,
                        GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                        new Insets(5, 5, 5, 5), 0, 0));
        
        main.add(projectsLabel, new GridBagConstraints(0, 1, 1, 1, 0, 0,
                GridBagConstraints.NORTHEAST, GridBagConstraints.NONE,
                new Insets(5, 5, 5, 5), 0, 0));
        main.add(new JScrollPane(projectList), new GridBagConstraints(1, 1, 1, 1, 1, 0,
                GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                new Insets(5, 5, 5, 5), 0, 0));
        main.add(projectSelectPanel, new GridBagConstraints(1, 2, 1, 1, 1, 0,
                GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                new Insets(5, 5, 5, 5), 0, 0));
        
        main.add(tasksLabel, new GridBagConstraints(0, 3, 1, 1, 0, 0,
                GridBagConstraints.NORTHEAST, GridBagConstraints.NONE,
                new Insets(5, 5, 5, 5), 0, 0));
        main.add(taskListSP, new GridBagConstraints(1, 3, 1, 1, 1, 1,
                GridBagConstraints.WEST, GridBagConstraints.BOTH,
                new Insets(5, 5, 5, 5), 0, 0));
        main.add(taskSelectPanel, new GridBagConstraints(1, 4, 1, 1, 1, 0,
                GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                new Insets(5, 5, 5, 5), 0, 0));
        
        main.add(expensesLabel, new GridBagConstraints(0, 5, 1, 1, 0, 0,
                GridBagConstraints.NORTHEAST, GridBagConstraints.NONE,
                new Insets(5, 5, 5, 5), 0, 0));
        main.add(expenseListSP, new GridBagConstraints(1, 5, 1, 1, 1, 1,
                GridBagConstraints.WEST, GridBagConstraints.BOTH,
                new Insets(5, 5, 5, 5), 0, 0));
        main.add(expenseSelectPanel, new GridBagConstraints(1, 6, 1, 1, 1, 0,
                GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                new Insets(5, 5, 5, 5), 0, 0));
        
        main.add(tripsLabel, new GridBagConstraints(0, 7, 1, 1, 0, 0,
                GridBagConstraints.NORTHEAST, GridBagConstraints.NONE,
                new Insets(5, 5, 5, 5), 0, 0));
        main.add(tripListSP, new GridBagConstraints(1, 7, 1, 1, 1, 1,
                GridBagConstraints.WEST, GridBagConstraints.BOTH,
                new Insets(5, 5, 5, 5), 0, 0));
        main.add(tripSelectPanel, new GridBagConstraints(1, 8, 1, 1, 1, 0,
                GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                new Insets(5, 5, 5, 5), 0, 0));

        main.add(productsLabel, new GridBagConstraints(0, 9, 1, 1, 0, 0,
                GridBagConstraints.NORTHEAST, GridBagConstraints.NONE,
                new Insets(5, 5, 5, 5), 0, 0));
        main.add(productListSP, new GridBagConstraints(1, 9, 1, 1, 1, 1,
                GridBagConstraints.WEST, GridBagConstraints.BOTH,
                new Insets(5, 5, 5, 5), 0, 0));
        main.add(productSelectPanel, new GridBagConstraints(1, 10, 1, 1, 1, 0,
                GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                new Insets(5, 5, 5, 5), 0, 0));        
        
        return main;
    }
    
    /**
     * Gathers the checked projects, filters their tasks by the current period, and gives the table
     * those tasks, the period as a DateRange (ALL_DATES when unset) and a copy of all people.
     */
    private void refreshTasks() {
        Interval interval = intervalPanel.getInterval();
        List<Project> projects = new ArrayList<Project>();
        for (Object obj : projectList.getCheckBoxListSelectedValues()) {
            projects.add((Project) obj);
        }
        
        List<Task> tasks = findBillableTasks(projects, interval);
        taskList.setData(tasks, toDateRange(interval), new ArrayList<Person>(Repository.getInstance().getData().getPeople()));
    }
    
    /**
     * HOUR tasks qualify when at least one time entry is uninvoiced and falls inside the interval,
     * with any date allowed when the interval is null. UNIT tasks qualify when their
     * start-to-completed range overlaps the interval and their uninvoiced units are not zero.
     * Non-billable tasks and any other quantity type never qualify.
     */
    private List<Task> findBillableTasks(List<Project> projects, Interval interval) {
        if (projects == null) return new ArrayList<Task>();
        
        List<Task> result = new ArrayList<Task>();
        
        for (Project project : projects) {
            for (Task task : project.getTasks()) {
                if (task.isBillable()) {
                    if (task.getQuantityType().equals(QuantityType.HOUR)) {
                        boolean billableTimeEntryFound = false; 
                        // The loop keeps scanning after the first hit; only whether any entry
                        // passed matters, not how many did.
                        for (TimeEntry te : task.getTimeEntries()) {
                            if (te.isInvoiced()) continue;
                            if (interval != null && !interval.contains(te.getDate())) continue;

                            // Found: billable time entry
                            billableTimeEntryFound = true;
                        }
                        if (billableTimeEntryFound) result.add(task);
                        
                    } else if (task.getQuantityType().equals(QuantityType.UNIT)) {
                        DateRange interval2 = DateRange.ALL_DATES;
                        if (interval != null) {
                            interval2 = DateRange.createDateRange(interval.getStart(), interval.getStop());
                        }
                        
                        // Example: a period covering one month and a UNIT task started the month
                        // before and completed the month after overlap, so the task is listed if
                        // it has, say, 3 uninvoiced units. With 0 or 0.00 units it is not listed,
                        // because compareTo ignores scale.
                        if (interval2.isOverlapping(DateRange.createDateRange(task.getStartDate(), task.getCompletedDate())) &&
                                task.getUninvoicedUnits().compareTo(BigDecimal.ZERO)!=0) {
                            result.add(task);
                        }
                    }
                }
            }
        }
        
        return result;
    }
    
    /**
     * Shared conversion so that a missing interval means "all dates" both for the task table and
     * for task completion.
     */
    private static DateRange toDateRange(Interval interval) {
        return interval == null ? DateRange.ALL_DATES : DateRange.createDateRange(interval.getStart(), interval.getStop());
    }
    
    private void refreshProducts() {
        List<Project> projects = new ArrayList<Project>();
        for (Object obj : projectList.getCheckBoxListSelectedValues()) {
            projects.add((Project) obj);
        }
        
        List<Product> products = findUninvoicedProducts(projects);
        productList.setProducts(products);
    }
    
    /**
     * Unlike the other finders, this one has no period or billable filter; every product not yet
     * invoiced is offered.
     */
    private List<Product> findUninvoicedProducts(List<Project> projects) {
        if (projects == null) return new ArrayList<Product>();
        
        List<Product> result = new ArrayList<Product>();
        
        for (Project project : projects) {
            for (Product product : project.getProducts()) {
                if (product.isInvoiced()) continue;
                result.add(product);
            }
        }
        
        return result;
    }
    
    private void refreshExpenses() {
        Interval interval = intervalPanel.getInterval();
        List<Project> projects = new ArrayList<Project>();
        
        for (Object obj : projectList.getCheckBoxListSelectedValues()) {
            projects.add((Project) obj);
        }

        List<Expense> expenses = findBillableExpenses(projects, interval);        
        expenseList.setExpenses(expenses);
    }
    
    /**
     * Keeps expenses that are billable, not yet invoiced, and dated inside the interval; a null
     * interval accepts any date.
     */
    private static List<Expense> findBillableExpenses(List<Project> projects, Interval interval) {
        if (projects == null) return new ArrayList<Expense>();
        
        List<Expense> result = new ArrayList<Expense>();
        
        for (Project project : projects) {
            for (Expense expense : project.getExpenses()) {
                if (!expense.isBillable()) continue;
                if (expense.isInvoiced()) continue;
                if (interval != null && !interval.contains(expense.getDate())) continue;
                
                result.add(expense);
            }
        }
        
        return result;
    }    
    
    private void refreshTrips() {
        Interval interval = intervalPanel.getInterval();
        List<Project> projects = new ArrayList<Project>();
        
        for (Object obj : projectList.getCheckBoxListSelectedValues()) {
            projects.add((Project) obj);
        }

        List<Trip> trips = findBillableTrips(projects, interval);        
        tripList.setTrips(trips);
    }
    
    /**
     * Same rules as for expenses, except that a trip is placed in the period by its start time
     * only.
     */
    private static List<Trip> findBillableTrips(List<Project> projects, Interval interval) {
        if (projects == null) return new ArrayList<Trip>();
        
        List<Trip> result = new ArrayList<Trip>();
        
        for (Project project : projects) {
            for (Trip trip : project.getTrips()) {
                if (!trip.isBillable()) continue;
                if (trip.isInvoiced()) continue;
                if (interval != null && !interval.contains(trip.getStartTime())) continue;
                
                result.add(trip);
            }
        }
        
        return result;
    }
    
    /**
     * Buckets trips by rate, keeping the input order within each bucket. Equal rates share one
     * bucket through TripRate's equals and hashCode, and HashMap gives no order across buckets.
     */
    private Map<TripRate, List<Trip>> groupTripsByRate(List<Trip> trips) {
        Map<TripRate, List<Trip>> result = new HashMap<TripRate, List<Trip>>();
        
        for (Trip trip : trips) {
            List<Trip> ratesTrips = result.get(trip.getRate());
            
            if(ratesTrips==null) {
                ratesTrips = new ArrayList<Trip>();
                result.put(trip.getRate(), ratesTrips);
            }
            
            ratesTrips.add(trip);
        }
        
        return result;
    }
    
    /**
     * Same bucketing keyed by project; used on each rate bucket to split it further.
     */
    private Map<Project, List<Trip>> groupTripsByProject(List<Trip> trips) {
        Map<Project, List<Trip>> result = new HashMap<Project, List<Trip>>();
        
        for (Trip trip : trips) {
            List<Trip> projectTrips = result.get(trip.getProject());
            
            if(projectTrips==null) {
                projectTrips = new ArrayList<Trip>();
                result.put(trip.getProject(), projectTrips);
            }
            
            projectTrips.add(trip);
        }
        
        return result;
    }
    
    @Override
    protected void doInputAction() {
        // Read once so that the attached time entries, the completion dates and the editor's
        // period all use the same interval.
        Interval interval = intervalPanel.getInterval();
        
        /* Add tasks items */
        List<Task> tasks = taskList.getTasks();
        // Each task becomes one item. Only time entries that pass the same
        // uninvoiced-and-in-period test as findBillableTasks are attached, so the item covers the
        // hours the table was offering.
        for (Task task : tasks) {
            Item item = Item.createItem(task);
            for (TimeEntry te : task.getTimeEntries()) {
                if (te.isInvoiced()) continue;
                if (interval != null && !interval.contains(te.getDate())) continue;
                
                dao.getTimeEntryDAO().attachTimeEntry(item, te);
            }
            dao.getItemDAO().addItem(invoice, item);
            dao.getItemDAO().attachItem(task, item);
            // Zeroing the units and persisting keeps a UNIT task from being offered again, because
            // findBillableTasks requires nonzero uninvoiced units.
            if (task.getQuantityType().equals(QuantityType.UNIT)) {
                task.setUninvoicedUnits(new BigDecimal("0.0"));
                task.setUpdated(new Date());
                dao.getTaskDAO().persist(task);
            }
        }
        
        /* Check if any of the selected tasks could be completed */
        List<Task> tasksCouldBeCompletedList = new ArrayList<Task>();
        // This check runs after the items and entries above are attached, so the regular
        // uninvoiced quantity it reads is taken after that step; tasks that are already completed
        // are skipped.
        for (Task task : tasks) {
            if (!task.isCompleted() && task.getRegularUninvoicedQuantity().compareTo(BigDecimal.ZERO)==0) {
                tasksCouldBeCompletedList.add(task);
            }
        }
        if (!tasksCouldBeCompletedList.isEmpty()) {
            /* Prompt the user if tasks are to be completed */
            Business.CompleteTasksMode mode = Repository.getInstance().getData().getCompleteTasksMode();
            // The business setting decides the outcome: PROMPT lets the user choose in a separate
            // dialog, AUTOMATICALLY completes every candidate with a date computed from the
            // period, and any other mode leaves tasks untouched.
            if (mode.equals(Business.CompleteTasksMode.PROMPT)) {
                CompleteTasksDialog dlg = new CompleteTasksDialog(this, tasksCouldBeCompletedList, dao, toDateRange(interval));
                dlg.pack();
                dlg.setLocationRelativeTo(this);
                dlg.setVisible(true);
            } else if (mode.equals(Business.CompleteTasksMode.AUTOMATICALLY)) {
                for (Task task : tasksCouldBeCompletedList) {
                    task.setCompleted(true);
                    task.setCompletedDate(Task.calculateCompletedDate(task, toDateRange(interval)));
                    task.setUpdated(new Date());
                    dao.getTaskDAO().persist(task);
                }
            } // else: Do nothing
        }
        
        /* Add expenses items */
        List<Expense> expenses = expenseList.getSelectedExpenses();
        // One item per expense, attached to its expense before it is added to the invoice.
        for (Expense expense : expenses) {
            Item item = Item.createItem(expense);
            dao.getExpenseDAO().attachExpense(item, expense);
            dao.getItemDAO().addItem(invoice, item);
        }
        
        /* Add trip items, one per rate and project */
        List<Trip> trips = tripList.getTrips();
        // Trips become one item per rate and project pair. Example: A (rate R1, project P), B (R1,
        // P), C (R1, Q) and D (R2, P) give three items: R1/P holding A and B, R1/Q holding C, and
        // R2/P holding D.
        Map<TripRate, List<Trip>> tripsRate = groupTripsByRate(trips);

        for (TripRate rate : tripsRate.keySet()) {
            Map<Project, List<Trip>> tripsProject = groupTripsByProject(tripsRate.get(rate));

            for (Project project : tripsProject.keySet()){
                //Item with same rate and project
                Item item = Item.createItem(rate);

                // Attach all trips 
                for (Trip trip : tripsProject.get(project)) {
                    dao.getTripDAO().attachTrip(item, trip);
                }

                //Add item to invoice
                dao.getItemDAO().addItem(invoice, item);
            }
        }
                
        /* Add product items */
        List<Product> products = productList.getProducts();
        for (Product product : products) {
            // One item per product, attached before it is added, as with expenses.
            Item item = Item.createItem(product);
            dao.getProductDAO().attachProduct(item, product);
            dao.getItemDAO().addItem(invoice, item);
        }        
        
        /* Set invoice period based on the chosen interval */
        editor.setPeriodFromInterval(interval);
        
        // Clearing titleText stops the next opening of this dialog from preselecting the same
        // project again.
        editor.titleText = null;
    }

    @Override
    protected void cancelHandler() {
        // Cancelling also clears the preselection, so a later dialog falls back to checking every
        // project.
        editor.titleText = null;
        super.cancelHandler();
    }
}
