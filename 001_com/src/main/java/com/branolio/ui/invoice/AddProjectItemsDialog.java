/*
 * Builds and runs a dialog that turns a client's uninvoiced project work into invoice items. The
 * constructor offers only the client's projects that still have uninvoiced elements, preselects
 * projects and people, and hides sections that have nothing to bill. Date-range, project and
 * person changes all go through refreshSelections, which filters tasks, expenses, trips and
 * products with the find methods and loads the four tables. When the user confirms, doInputAction
 * creates one item per selected task, expense and product, and one item per trip rate and project
 * pair. It attaches the source records through the DAOs, may complete fully invoiced tasks, and
 * passes the chosen range back to the owning editor.
 */
package com.branolio.ui.invoice;

import com.branolio.common.swing.columns.StripedTable;
import com.branolio.common.I18nSupport;
import com.branolio.common.money.Money;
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
import com.branolio.ui.OkCancelDialog;
import com.branolio.util.dialogs.DateRangeSelector;
import com.branolio.util.sort.PersonNameComparator;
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
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.AbstractListModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Dialog that collects billable project elements for one invoice. The widget fields are created in
 * createContentPanel, and the constructor reads them without checking, so they must already exist
 * when the constructor body starts.
 */
public class AddProjectItemsDialog extends OkCancelDialog {
    /**
     * Selector whose current range filters every section; its property listener calls
     * refreshSelections when the range changes.
     */
    private DateRangeSelector dateRangeSelector;
    private CheckBoxList projectList;
    private CheckBoxList peopleList;
    /**
     * Tables that show the filtered elements; doInputAction reads back what they hold to decide
     * which items to create.
     */
    private ProjectTaskTable taskList;
    private ProductTable productList;
    private ExpenseTable expenseList;
    private TripTable tripList;

    /**
     * Invoice that receives every created item; assigned at the end of the constructor and read
     * only in doInputAction.
     */
    private Invoice invoice;
    private DAOAccess dao;

    /**
     * Owning editor dialog: its uuid chooses the preselected project, and on OK it receives the
     * chosen period through fillPeriodFromRange.
     */
    private InvoiceEditorDialog editor;

    /**
     * Fills the project and people lists, applies the initial selection and section visibility,
     * then stores the invoice and DAO access used later by doInputAction.
     */
    public AddProjectItemsDialog(InvoiceEditorDialog editor, Invoice selectedInvoice, DAOAccess dao) {
        super(editor, I18nSupport.getString("invoice.action.addprojectitems"), true);
        this.editor = editor;

        // Only projects of the invoice's client that report uninvoiced elements are offered, so a
        // project with everything already invoiced never appears.
        final List<Project> billableProjects = new ArrayList<Project>();
        for (Project project : selectedInvoice.getClient().getProjects()) {
            if (project.hasUninvoicedElements()) {
                billableProjects.add(project);
            }
        }
        // Sorted by name so the check-box list shows a stable alphabetical order.
        Collections.sort(billableProjects, new ProjectNameComparator());
        // The model reads straight from the final list, which is not changed after this point, so
        // its size stays fixed for the life of the dialog.
        projectList.setModel(new AbstractListModel() {
            @Override
            public int getSize() {
                return billableProjects.size();
            }

            @Override
            public Object getElementAt(int index) {
                return billableProjects.get(index);
            }
        });

        // preselect only the editor's project, if it has one
        if (editor.uuid != null) {
            for (Project project : billableProjects) {
                if (editor.uuid.equals(project.getUuid())) {
                    // When no billable project has the editor's uuid, nothing is checked, so every
                    // table starts empty until the user picks a project.
                    projectList.setSelectedObjects(new Project[]{project});
                }
            }
        } else {
            // With no project chosen by the editor, every billable project starts checked.
            projectList.selectAll();
        }

        // set up the "billable people" component
        final List<Person> people = findBillablePeople(billableProjects);
        // The people offered are the creators of uninvoiced work in all billable projects, not
        // only the preselected ones.
        peopleList.setModel(new AbstractListModel() {
            @Override
            public int getSize() {
                return people.size();
            }

            @Override
            public Object getElementAt(int index) {
                return people.get(index);
            }
        });
        // Every person starts checked; with no person checked, every find method would return an
        // empty list because each one requires the creator to be in the people list.
        peopleList.selectAll();
        // The people controls are shown only when the repository holds more than one person; with
        // a single person they stay hidden but that person is still checked, so filtering still
        // matches their work.
        boolean peopleEnabled = Repository.getInstance().getData().getPeople().size() > 1;
        findComponentByName(getRootPane(), "people.label").setVisible(peopleEnabled);
        findComponentByName(getRootPane(), "people.panel").setVisible(peopleEnabled);
        findComponentByName(getRootPane(), "people.buttons").setVisible(peopleEnabled);

        // Uses all billable projects and all listed people, not the current check-box selection,
        // so a section is hidden only when nothing at all in it qualifies for the selector's
        // initial range.
        updateSectionVisibility(billableProjects, people);

        // Assigned after the widgets are set up; nothing before doInputAction reads these fields.
        this.dao = dao;
        this.invoice = selectedInvoice;

        // Relabels the confirm button as an add action.
        okButton.setText(I18nSupport.getString("common.action.add"));
    }

    /**
     * Collects the distinct creators of uninvoiced work across the given projects, with no date
     * filter, and returns them sorted by name.
     */
    private List<Person> findBillablePeople(List<Project> projects) {
        // A set removes duplicates: a person who created ten entries in three projects appears
        // once.
        Set<Person> results = new HashSet<Person>();
        for (Project project : projects) {
            for (Product product : project.getProducts()) {
                // Products need only be uninvoiced; unlike expenses and trips, they are not
                // checked for billability.
                if (!product.isInvoiced()) {
                    results.add(product.getCreator());
                }
            }
            for (Expense expense : project.getExpenses()) {
                if (expense.isBillable() && !expense.isInvoiced()) {
                    results.add(expense.getCreator());
                }
            }
            for (Trip trip : project.getTrips()) {
                if (trip.isBillable() && !trip.isInvoiced()) {
                    results.add(trip.getCreator());
                }
            }
            // Only billable tasks count. Their time-entry creators count for any quantity type,
            // while the task creator counts only for unit tasks.
            for (Task task : project.getTasks()) {
                if (task.isBillable()) {
                    for (TimeEntry timeEntry : task.getTimeEntries()) {
                        if (timeEntry.isBillable() && !timeEntry.isInvoiced()) {
                            results.add(timeEntry.getCreator());
                        }
                    }
                    // Any nonzero uninvoiced unit count qualifies, including a negative one,
                    // because the test is compareTo against zero rather than greater than zero.
                    if (task.getQuantityType().equals(QuantityType.UNIT) &&
                            task.getUninvoicedUnits().compareTo(BigDecimal.ZERO) != 0) {
                        results.add(task.getCreator());
                    }
                }
            }
        }
        ArrayList<Person> listResults = new ArrayList<Person>(results);
        // PersonNameComparator gives the people list a name order; the HashSet itself has no
        // useful order.
        Collections.sort(listResults, new PersonNameComparator());
        return listResults;
    }

    /**
     * Shows or hides each section's label, table and buttons depending on whether that category
     * has any element matching the given projects, people and the selector's current range.
     */
    public void updateSectionVisibility(List<Project> projects, List<Person> people) {
        DateRange dateRange = dateRangeSelector.getDateRange();

        // Each section runs the same find method that refreshSelections uses, so a visible section
        // is one that can actually receive rows.
        List<Task> billableTasks = findBillableTasks(projects, dateRange, people);
        boolean tasksEnabled = !billableTasks.isEmpty();
        findComponentByName(getRootPane(), "tasks.label").setVisible(tasksEnabled);
        findComponentByName(getRootPane(), "tasks.panel").setVisible(tasksEnabled);
        findComponentByName(getRootPane(), "tasks.buttons").setVisible(tasksEnabled);

        List<Expense> expenses = findBillableExpenses(projects, dateRange, people);
        boolean expensesEnabled = !expenses.isEmpty();
        findComponentByName(getRootPane(), "expenses.label").setVisible(expensesEnabled);
        findComponentByName(getRootPane(), "expenses.panel").setVisible(expensesEnabled);
        findComponentByName(getRootPane(), "expenses.buttons").setVisible(expensesEnabled);

        List<Trip> trips = findBillableTrips(projects, dateRange, people);
        boolean tripsEnabled = !trips.isEmpty();
        findComponentByName(getRootPane(), "trips.label").setVisible(tripsEnabled);
        findComponentByName(getRootPane(), "trips.panel").setVisible(tripsEnabled);
        findComponentByName(getRootPane(), "trips.buttons").setVisible(tripsEnabled);

        List<Product> products = findBillableProducts(projects, dateRange, people);
        boolean productsEnabled = !products.isEmpty();
        findComponentByName(getRootPane(), "products.label").setVisible(productsEnabled);
        findComponentByName(getRootPane(), "products.panel").setVisible(productsEnabled);
        findComponentByName(getRootPane(), "products.buttons").setVisible(productsEnabled);
    }

    /**
     * Depth-first search for the first descendant whose name equals the given one, in
     * getComponents order. It returns null when none matches. Names passed in must belong to
     * JComponent instances because the match is cast.
     */
    protected JComponent findComponentByName(Container container, String name) {
        for (Component child : container.getComponents()) {
            // Unnamed components return null from getName, so the null check comes before equals.
            if (child.getName() != null && child.getName().equals(name)) {
                return (JComponent) child;
            } else if (child instanceof Container) {
                JComponent childResult = findComponentByName((Container) child, name);
                if (childResult != null) {
                    return childResult;
                }
            }
        }
        return null;
    }

    /**
     * Creates every widget and lays them out on a GridBagLayout. The names set on the label,
     * scroll-pane and button-panel components are the keys that the constructor and
     * updateSectionVisibility look up.
     */
    @Override
    protected JComponent createContentPanel() {
        // Ranges offered by the selector, in display order; the null entries are passed through to
        // the selector between groups.
        List<DateRange> ranges = new ArrayList<DateRange>();
        ranges.add(DateRange.ALL_DATES);
        ranges.add(null);
        ranges.add(DateRange.THIS_WEEK);
        ranges.add(DateRange.THIS_MONTH);
        ranges.add(null);
        ranges.add(DateRange.LAST_WEEK);
        ranges.add(DateRange.LAST_TWO_WEEKS);
        ranges.add(DateRange.LAST_HALF_MONTH);
        ranges.add(DateRange.LAST_MONTH);

        JLabel periodLabel = new JLabel(I18nSupport.getStringWithColon("invoice.period"));
        dateRangeSelector = new DateRangeSelector();
        dateRangeSelector.setNavigationVisible(false);
        dateRangeSelector.setRanges(ranges);
        // Starts with all dates, which is also the range updateSectionVisibility sees during
        // construction.
        dateRangeSelector.setDateRange(DateRange.ALL_DATES);
        // Any range change refilters all four tables.
        dateRangeSelector.addPropertyChangeListener("dateRange", new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                refreshSelections();
            }
        });

        JLabel projectsLabel = new JLabel(I18nSupport.getStringWithColon("projects"));
        projectList = new CheckBoxList();
        projectList.setVisibleRowCount(5);
        // The listener is on the check-box selection model, so checking or unchecking a project,
        // including through the two buttons below, refreshes every table.
        projectList.getCheckBoxListSelectionModel().addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent e) {
                refreshSelections();
            }
        });
        JButton projectsListAllButton = new JButton(I18nSupport.getString("common.action.select_all"));
        projectsListAllButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                projectList.selectAll();
            }
        });
        JButton projectsListNoneButton = new JButton(I18nSupport.getString("common.action.select_none"));
        projectsListNoneButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                projectList.selectNone();
            }
        });
        JPanel projectsListButtonsPanel = new JPanel(new FormLayout(
                "pref, 4dlu, pref",
                "center:pref:grow"));
        projectsListButtonsPanel.add(projectsListAllButton, new CellConstraints(1, 1));
        projectsListButtonsPanel.add(projectsListNoneButton, new CellConstraints(3, 1));

        JLabel peopleLabel = new JLabel(I18nSupport.getStringWithColon("people"));
        // This name and the other names below must match the strings passed to findComponentByName
        // exactly. A mismatch makes the lookup return null.
        peopleLabel.setName("people.label");
        peopleList = new CheckBoxList();
        peopleList.setVisibleRowCount(5);
        // People changes refresh the tables just as project changes do.
        peopleList.getCheckBoxListSelectionModel().addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent e) {
                refreshSelections();
            }
        });
        JScrollPane peopleListScrollPane = new JScrollPane(peopleList);
        peopleListScrollPane.setName("people.panel");
        JButton peopleListAllButton = new JButton(I18nSupport.getString("common.action.select_all"));
        peopleListAllButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                peopleList.selectAll();
            }
        });
        JButton peopleListNoneButton = new JButton(I18nSupport.getString("common.action.select_none"));
        peopleListNoneButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                peopleList.selectNone();
            }
        });
        JPanel peopleListButtonsPanel = new JPanel(new FormLayout(
                "pref, 4dlu, pref",
                "center:pref:grow"));
        peopleListButtonsPanel.setName("people.buttons");
        peopleListButtonsPanel.add(peopleListAllButton, new CellConstraints(1, 1));
        peopleListButtonsPanel.add(peopleListNoneButton, new CellConstraints(3, 1));

        JLabel tasksLabel = new JLabel(I18nSupport.getStringWithColon("tasks"));
        tasksLabel.setName("tasks.label");
        // Task rows are loaded through setData, which also receives the range and people, unlike
        // the other three tables.
        taskList = new ProjectTaskTable();
        JScrollPane tasksPanel = StripedTable.createStripedScrollPane(taskList);
        tasksPanel.setName("tasks.panel");
        JButton tasksAllButton = new JButton(I18nSupport.getString("common.action.select_all"));
        tasksAllButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                taskList.selectAll();
            }
        });
        JButton tasksNoneButton = new JButton(I18nSupport.getString("common.action.select_none"));
        tasksNoneButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                taskList.clearData();
            }
        });
        JPanel tasksListButtonsPanel = new JPanel(new FormLayout(
                "pref, 4dlu, pref",
                "center:pref:grow"));
        tasksListButtonsPanel.setName("tasks.buttons");
        tasksListButtonsPanel.add(tasksAllButton, new CellConstraints(1, 1));
        tasksListButtonsPanel.add(tasksNoneButton, new CellConstraints(3, 1));

        JLabel productsLabel = new JLabel(I18nSupport.getStringWithColon("item.type.products"));
        productsLabel.setName("products.label");
        productList = new ProductTable();
        JScrollPane productPanel = StripedTable.createStripedScrollPane(productList);
        productPanel.setName("products.panel");
        JButton productsAllButton = new JButton(I18nSupport.getString("common.action.select_all"));
        productsAllButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                productList.selectAll();
            }
        });
        JButton productsNoneButton = new JButton(I18nSupport.getString("common.action.select_none"));
        productsNoneButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                productList.removeSelected();
            }
        });
        JPanel productsListButtonsPanel = new JPanel(new FormLayout(
                "pref, 4dlu, pref",
                "center:pref:grow"));
        productsListButtonsPanel.setName("products.buttons");
        productsListButtonsPanel.add(productsAllButton, new CellConstraints(1, 1));
        productsListButtonsPanel.add(productsNoneButton, new CellConstraints(3, 1));

        JLabel expenseLabel = new JLabel(I18nSupport.getStringWithColon("expenses"));
        expenseLabel.setName("expenses.label");
        expenseList = new ExpenseTable();
        JScrollPane expensePanel = StripedTable.createStripedScrollPane(expenseList);
        expensePanel.setName("expenses.panel");
        JButton expenseAllButton = new JButton(I18nSupport.getString("common.action.select_all"));
        expenseAllButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                expenseList.selectAll();
            }
        });
        JButton expenseNoneButton = new JButton(I18nSupport.getString("common.action.select_none"));
        expenseNoneButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                expenseList.deselectAllExpenses();
            }
        });
        JPanel expenseListButtonsPanel = new JPanel(new FormLayout(
                "pref, 4dlu, pref",
                "center:pref:grow"));
        expenseListButtonsPanel.setName("expenses.buttons");
        expenseListButtonsPanel.add(expenseAllButton, new CellConstraints(1, 1));
        expenseListButtonsPanel.add(expenseNoneButton, new CellConstraints(3, 1));

        JLabel tripLabel = new JLabel(I18nSupport.getStringWithColon("trips"));
        tripLabel.setName("trips.label");
        tripList = new TripTable();
        JScrollPane tripPanel = StripedTable.createStripedScrollPane(tripList);
        tripPanel.setName("trips.panel");
        JButton tripAllButton = new JButton(I18nSupport.getString("common.action.select_all"));
        tripAllButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                tripList.selectAll();
            }
        });
        JButton tripNoneButton = new JButton(I18nSupport.getString("common.action.select_none"));
        tripNoneButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                tripList.reload();
            }
        });
        JPanel tripListButtonsPanel = new JPanel(new FormLayout(
                "pref, 4dlu, pref",
                "center:pref:grow"));
        tripListButtonsPanel.setName("trips.buttons");
        tripListButtonsPanel.add(tripAllButton, new CellConstraints(1, 1));
        tripListButtonsPanel.add(tripNoneButton, new CellConstraints(3, 1));

        // Column 0 holds section labels, columns 1 and 3 hold the project and people lists, and
        // each table spans columns 1 to 3. Only the tables have a nonzero weighty, so extra height
        // is shared among them.
        JPanel panel = new JPanel();
        panel.setLayout(new GridBagLayout());
        panel.add(periodLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        panel.add(dateRangeSelector, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));

        // projects & people selectors, for everything to be filtered with
        panel.add(projectsLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
                GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        JScrollPane projectListScrollPane = new JScrollPane(projectList);
        panel.add(projectListScrollPane, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
        panel.add(projectsListButtonsPanel, new GridBagConstraints(1, 2, 1, 1, 1.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
        panel.add(peopleLabel, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0,
                GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        panel.add(peopleListScrollPane, new GridBagConstraints(3, 1, 1, 1, 1.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
        panel.add(peopleListButtonsPanel, new GridBagConstraints(3, 2, 1, 1, 1.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));

        // frames for tasks, expenses, trips & products
        panel.add(tasksLabel, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0,
                GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        // The width of 3 lets the task table run under both the project and the people columns.
        panel.add(tasksPanel, new GridBagConstraints(1, 3, 3, 1, 1.0, 1.0,
                GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
        panel.add(tasksListButtonsPanel, new GridBagConstraints(1, 4, 1, 1, 1.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
        panel.add(expenseLabel, new GridBagConstraints(0, 5, 1, 1, 0.0, 0.0,
                GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        panel.add(expensePanel, new GridBagConstraints(1, 5, 3, 1, 1.0, 1.0,
                GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
        panel.add(expenseListButtonsPanel, new GridBagConstraints(1, 6, 1, 1, 1.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
        panel.add(tripLabel, new GridBagConstraints(0, 7, 1, 1, 0.0, 0.0,
                GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        panel.add(tripPanel, new GridBagConstraints(1, 7, 3, 1, 1.0, 1.0,
                GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
        panel.add(tripListButtonsPanel, new GridBagConstraints(1, 8, 1, 1, 1.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
        panel.add(productsLabel, new GridBagConstraints(0, 9, 1, 1, 0.0, 0.0,
                GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        panel.add(productPanel, new GridBagConstraints(1, 9, 3, 1, 1.0, 1.0,
                GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
        panel.add(productsListButtonsPanel, new GridBagConstraints(1, 10, 1, 1, 1.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));

        return panel;
    }

    /**
     * Returns the checked people in list-model order as a new list; an empty list means nobody is
     * checked.
     */
    private List<Person> getSelectedPeople() {
        List<Person> selectedPeople = new ArrayList<Person>();
        Object[] peopleObjects = peopleList.getCheckBoxListSelectedValues();
        for (Object peopleObject : peopleObjects) {
            selectedPeople.add((Person) peopleObject);
        }
        return selectedPeople;
    }

    /**
     * Returns the checked projects in list-model order as a new list.
     */
    private List<Project> getSelectedProjects() {
        List<Project> selectedProjects = new ArrayList<Project>();
        Object[] projectObjects = projectList.getCheckBoxListSelectedValues();
        for (Object projectObject : projectObjects) {
            selectedProjects.add((Project) projectObject);
        }
        return selectedProjects;
    }

    /**
     * Reloads all four tables from the current range, checked projects and checked people; the
     * three selection listeners all call this.
     */
    private void refreshSelections() {
        DateRange dateRange = dateRangeSelector.getDateRange();
        List<Project> projects = getSelectedProjects();
        List<Person> people = getSelectedPeople();

        List<Task> tasks = findBillableTasks(projects, dateRange, people);
        // The task table also receives the range and people, so it gets the same filter inputs
        // that select its tasks.
        taskList.setData(tasks, dateRange, people);

        List<Expense> expenses = findBillableExpenses(projects, dateRange, people);
        expenseList.setExpenses(expenses);

        List<Trip> trips = findBillableTrips(projects, dateRange, people);
        tripList.setTrips(trips);

        List<Product> products = findBillableProducts(projects, dateRange, people);
        productList.setProducts(products);
    }

    /**
     * Returns the billable tasks that have something uninvoiced within the range for the given
     * people. Hour tasks and unit tasks are tested differently, and tasks of any other quantity
     * type are never returned.
     */
    private List<Task> findBillableTasks(List<Project> projects, DateRange dateRange, List<Person> people) {
        if (projects == null) {
            return new ArrayList<Task>();
        }

        List<Task> result = new ArrayList<Task>();
        for (Project project : projects) {
            for (Task task : project.getTasks()) {
                if (task.isBillable()) {
                    // An hour task qualifies when at least one time entry is billable, uninvoiced,
                    // dated inside the range and created by a listed person. For example, a task
                    // with one invoiced entry and one uninvoiced entry by a checked person inside
                    // the range is included.
                    if (task.getQuantityType().equals(QuantityType.HOUR)) {
                        boolean isUninvoiced = false;
                        for (TimeEntry timeEntry : task.getTimeEntries()) {
                            if (timeEntry.isBillable() && !timeEntry.isInvoiced()) {
                                if (dateRange.contains(timeEntry.getDate())) {
                                    if (people.contains(timeEntry.getCreator())) {
                                        isUninvoiced = true;
                                    }
                                }
                            }
                        }
                        // The task is added once at most, however many of its entries match.
                        if (isUninvoiced) {
                            result.add(task);
                        }
                    } else if (task.getQuantityType().equals(QuantityType.UNIT)) {
                        // A unit task qualifies when its start-to-completion span overlaps the
                        // range. For example, a task running from the 3rd to the 20th of a month
                        // overlaps a range covering the 15th to the 31st. It also needs a nonzero
                        // uninvoiced unit count and a listed creator.
                        if (dateRange.isOverlapping(DateRange.createDateRange(task.getStartDate(), task.getCompletedDate()))) {
                            if (task.getUninvoicedUnits().compareTo(BigDecimal.ZERO) != 0) {
                                if (people.contains(task.getCreator())) {
                                    result.add(task);
                                }
                            }
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Returns uninvoiced products dated inside the range and created by a listed person;
     * billability is not tested for products.
     */
    private List<Product> findBillableProducts(List<Project> projects, DateRange dateRange, List<Person> people) {
        if (projects == null) {
            return new ArrayList<Product>();
        }

        List<Product> result = new ArrayList<Product>();
        for (Project project : projects) {
            for (Product product : project.getProducts()) {
                if (!product.isInvoiced() && dateRange.contains(product.getDate(), false) &&
                        people.contains(product.getCreator())) {
                    result.add(product);
                }
            }
        }
        return result;
    }

    /**
     * Returns billable, uninvoiced expenses dated inside the range and created by a listed person.
     */
    private static List<Expense> findBillableExpenses(List<Project> projects, DateRange dateRange, List<Person> people) {
        if (projects == null) {
            return new ArrayList<Expense>();
        }

        List<Expense> result = new ArrayList<Expense>();
        for (Project project : projects) {
            for (Expense expense : project.getExpenses()) {
                if (expense.isBillable() && !expense.isInvoiced() && dateRange.contains(expense.getDate(), false) &&
                        people.contains(expense.getCreator())) {
                    result.add(expense);
                }
            }
        }
        return result;
    }

    /**
     * Returns billable, uninvoiced trips whose start time lies in the range and whose creator is
     * listed.
     */
    private static List<Trip> findBillableTrips(List<Project> projects, DateRange dateRange, List<Person> people) {
        if (projects == null) {
            return new ArrayList<Trip>();
        }

        List<Trip> result = new ArrayList<Trip>();
        for (Project project : projects) {
            for (Trip trip : project.getTrips()) {
                if (trip.isBillable() && !trip.isInvoiced() && dateRange.contains(trip.getStartTime()) &&
                        people.contains(trip.getCreator())) {
                    result.add(trip);
                }
            }
        }
        return result;
    }

    /**
     * Groups trips by their rate, keeping each trip's list order within its group; the map's own
     * key order is that of a HashMap and is not defined.
     */
    private Map<TripRate, List<Trip>> groupTripsByRate(List<Trip> trips) {
        Map<TripRate, List<Trip>> result = new HashMap<TripRate, List<Trip>>();
        for (Trip trip : trips) {
            List<Trip> tripsByRate = result.get(trip.getRate());
            if (tripsByRate == null) {
                tripsByRate = new ArrayList<Trip>();
                result.put(trip.getRate(), tripsByRate);
            }
            tripsByRate.add(trip);
        }
        return result;
    }

    /**
     * Groups trips by their project in the same way, so doInputAction can split each rate group
     * per project.
     */
    private Map<Project, List<Trip>> groupTripsByProject(List<Trip> trips) {
        Map<Project, List<Trip>> result = new HashMap<Project, List<Trip>>();
        for (Trip trip : trips) {
            List<Trip> tripsByProject = result.get(trip.getProject());
            if (tripsByProject == null) {
                tripsByProject = new ArrayList<Trip>();
                result.put(trip.getProject(), tripsByProject);
            }
            tripsByProject.add(trip);
        }
        return result;
    }

    /**
     * Turns the table contents into invoice items. The item creator is always the repository's
     * current person, and each source record is attached to its item through the DAOs. At the end
     * the editor's uuid is cleared.
     */
    @Override
    protected void doInputAction() {
        DateRange dateRange = dateRangeSelector.getDateRange();
        List<Person> people = getSelectedPeople();

        List<Task> selectedTasks = taskList.getTasks();
        for (Task task : selectedTasks) {
            // One item per task; its regular price is the amount the task table computed for that
            // task.
            Item item = Item.createItem(task);
            Money taskMoney = taskList.getTaskMoney(task);
            item.setRegularPrice(taskMoney);
            item.setCreator(Repository.getInstance().getPerson());
            for (TimeEntry timeEntry : task.getTimeEntries()) {
                // Attaches the time entries that match the same rule as in findBillableTasks. A
                // null range accepts every date here.
                if (timeEntry.isBillable() && !timeEntry.isInvoiced() &&
                        (dateRange == null || dateRange.contains(timeEntry.getDate()))) {
                    if (people.contains(timeEntry.getCreator())) {
                        dao.getTimeEntryDAO().attachTimeEntry(item, timeEntry);
                    }
                }
            }
            // The item is added to the invoice first and then linked back to its task.
            dao.getItemDAO().addItem(invoice, item);
            dao.getItemDAO().attachItem(task, item);
        }

        // Fully invoiced tasks that are not completed yet get completed, by prompt or automatically.
        List<Task> unfinishedtasks = new ArrayList<Task>();
        for (Task selectedTask : selectedTasks) {
            // Collects selected tasks that are still open but have nothing left to invoice once
            // the new items exist.
            if (!selectedTask.isCompleted() && !selectedTask.isUninvoiced(false)) {
                unfinishedtasks.add(selectedTask);
            }
        }
        if (!unfinishedtasks.isEmpty()) {
            // The business setting decides what happens to those tasks: PROMPT opens a dialog,
            // AUTOMATICALLY completes them here, and any other mode leaves them open.
            Business.CompleteTasksMode completeTasksMode = Repository.getInstance().getData().getCompleteTasksMode();
            if (completeTasksMode.equals(Business.CompleteTasksMode.PROMPT)) {
                // The dialog receives the chosen range so that completion dates can be derived
                // from it.
                CompleteTasksDialog completeTasksDialog = new CompleteTasksDialog(this, unfinishedtasks, dao, dateRange);
                completeTasksDialog.pack();
                completeTasksDialog.setLocationRelativeTo(this);
                completeTasksDialog.setVisible(true);
            } else if (completeTasksMode.equals(Business.CompleteTasksMode.AUTOMATICALLY)) {
                for (Task unfinishedtask : unfinishedtasks) {
                    unfinishedtask.setCompleted(true);
                    // Each task is marked completed, given a date computed from the task and
                    // range, stamped as updated now, and persisted one by one.
                    unfinishedtask.setCompletedDate(Task.calculateCompletedDate(unfinishedtask, dateRange));
                    unfinishedtask.setUpdated(new Date());
                    dao.getTaskDAO().persist(unfinishedtask);
                }
            }
        }

        // One item per selected expense, with the expense attached before the item is added to the
        // invoice.
        List<Expense> selectedExpenses = expenseList.getSelectedExpenses();
        for (Expense expense : selectedExpenses) {
            Item item = Item.createItem(expense);
            item.setCreator(Repository.getInstance().getPerson());
            dao.getExpenseDAO().attachExpense(item, expense);
            dao.getItemDAO().addItem(invoice, item);
        }

        // Trips become one item per rate and project pair. For example, trips A and B at rate R1
        // in project P1, C at R1 in P2 and D at R2 in P1 give three items: R1/P1 with A and B,
        // R1/P2 with C, and R2/P1 with D.
        Map<TripRate, List<Trip>> tripRates = groupTripsByRate(tripList.getTrips());
        for (TripRate tripRate : tripRates.keySet()) {
            Map<Project, List<Trip>> projects = groupTripsByProject(tripRates.get(tripRate));
            for (Project project : projects.keySet()) {
                Item item = Item.createItem(tripRate);
                item.setCreator(Repository.getInstance().getPerson());
                for (Trip trip : projects.get(project)) {
                    dao.getTripDAO().attachTrip(item, trip);
                }
                dao.getItemDAO().addItem(invoice, item);
            }
        }

        // One item for each product the product table returns.
        for (Product product : productList.getProducts()) {
            Item item = Item.createItem(product);
            item.setCreator(Repository.getInstance().getPerson());
            dao.getProductDAO().attachProduct(item, product);
            dao.getItemDAO().addItem(invoice, item);
        }
        // Fill the period with the selected date range.
        editor.fillPeriodFromRange(dateRange);

        // Clearing the uuid means a later dialog opened from this editor checks all billable
        // projects unless the editor sets a uuid again.
        editor.uuid = null;
    }

    @Override
    protected void cancelHandler() {
        editor.uuid = null;
        super.cancelHandler();
    }
}
