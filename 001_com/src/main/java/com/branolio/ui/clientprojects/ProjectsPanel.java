/*
 * Shows the business's projects in a filtered table, with the selected client, a filter bar above
 * the table and a totals toolbar below it. Any change to the status, start-date, billing, invoiced
 * or text-search filter rebuilds one AND filter for the table and writes each choice to the app
 * settings. The constructor reads those saved choices back at startup. Table selection is
 * forwarded to the presenter, and table model or column changes rebuild the totals text. A
 * business listener hides the billing filters when billing is off; dispose must be called to
 * unregister it and release the table's listeners.
 */
package com.branolio.ui.clientprojects;

import com.branolio.common.swing.action.ActionManager;
import com.branolio.common.swing.columns.StripedTable;
import com.explodingpixels.macwidgets.MacIcons;
import com.branolio.actions.ActionIds;
import com.branolio.common.I18nSupport;
import com.branolio.common.filter.AndFilter;
import com.branolio.common.filter.Filter2;
import com.branolio.common.filter.FilterConfiguration;
import com.branolio.common.lang.CompositeDistance;
import com.branolio.common.money.MoneyBag;
import com.branolio.common.settings.AppSettings;
import com.branolio.common.swing.BottomBarPanel;
import com.branolio.common.swing.ChoiceLinkPanel;
import com.branolio.common.swing.ChoiceLinkPanel.LabelFormatter;
import com.branolio.common.swing.ComponentUtils;
import com.branolio.common.swing.PaddedIcon;
import com.branolio.common.swing.SearchField;
import com.branolio.common.swing.SearchField.SearchItem;
import com.branolio.common.swing.SolidBorder;
import com.branolio.common.swing.table.EdtTableModelListener;
import com.branolio.data.Business;
import com.branolio.data.Client;
import com.branolio.data.DateRange;
import com.branolio.data.Project;
import com.branolio.repository.Repository;
import com.branolio.repository.dao.event.BusinessDAOEvent;
import com.branolio.repository.dao.event.BusinessDAOListener;
import com.branolio.ui.RunMode;
import com.branolio.ui.project.ProjectContainerPanel;
import com.branolio.util.FilterRegistry;
import com.branolio.util.dialogs.DateRangeSelector;
import com.branolio.util.dialogs.FilterBar;
import com.branolio.util.dialogs.SwingUtils;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.event.TableModelEvent;

public class ProjectsPanel extends JPanel {

    private ProjectTable projectTable;
    protected JButton addButton;
    private JLabel totalsLabel;
    private FilterBar filterGroup;
    private JLabel billingLabel;
    private ChoiceLinkPanel billingFilter;
    private JLabel invoicedLabel;
    private ChoiceLinkPanel invoicedFilter;
    private ChoiceLinkPanel statusFilter;
    private DateRangeSelector startDatePicker;
    private SearchField searchFilter;
    private BusinessDAOListener businessListener;

    /**
     * Each search item pairs a translated label with a key. The key is stored as the project
     * search type and restored through setSelectedKey, so keys must stay stable.
     */
    private static final SearchItem creatorColumn = new SearchItem(I18nSupport.getString("project.creator"), "creator");
    private static final SearchItem membersColumn = new SearchItem(I18nSupport.getString("project.members"), "members");
    private static final SearchItem nameColumn = new SearchItem(I18nSupport.getString("project.name"), "name");
    private static final SearchItem numberColumn = new SearchItem(I18nSupport.getString("project.number"), "number");
    private static final SearchItem referenceColumn = new SearchItem(I18nSupport.getString("project.reference"), "reference");
    private static final SearchItem locationColumn = new SearchItem(I18nSupport.getString("project.location"), "location");
    private static final SearchItem descriptionColumn = new SearchItem(I18nSupport.getString("project.description"), "description");
    private static final SearchItem tagsColumn = new SearchItem(I18nSupport.getString("project.tags"), "tags");
    private static final SearchItem notesColumn = new SearchItem(I18nSupport.getString("project.notes"), "notes");

    private ProjectContainerPanel presenter;
    private JLabel clientLabel;

    /**
     * Builds the search field's choices in a fixed order: seven project fields always, plus
     * creator and members when the mode is not STANDALONE, giving nine.
     */
    private static List<SearchItem> buildColumns(RunMode mode) {
        List<SearchItem> columns = new ArrayList<SearchItem>();
        columns.add(ProjectsPanel.nameColumn);
        columns.add(ProjectsPanel.numberColumn);
        columns.add(ProjectsPanel.referenceColumn);
        columns.add(ProjectsPanel.locationColumn);
        columns.add(ProjectsPanel.descriptionColumn);
        columns.add(ProjectsPanel.tagsColumn);
        columns.add(ProjectsPanel.notesColumn);
        if (!mode.equals(RunMode.STANDALONE)) {
            columns.add(ProjectsPanel.creatorColumn);
            columns.add(ProjectsPanel.membersColumn);
        }
        return columns;
    }

    public ProjectsPanel(ProjectContainerPanel presenter) {
        this.presenter = presenter;
        // initTable must run first: it creates the table and the filter widgets that the listeners
        // and settings restoration below dereference.
        this.initTable();

        this.projectTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent e) {
                // Adjusting events during a drag are skipped, so the presenter is called once for
                // the final selection, and is cleared when no row is selected.
                if (!e.getValueIsAdjusting()) {
                    Project project = (Project) ProjectsPanel.this.projectTable.getSelectedRowValue();
                    if (project != null)
                        ProjectsPanel.this.presenter.showProject(project);
                    else
                        ProjectsPanel.this.presenter.clearProject();
                }
            }
        });

        this.businessListener = new BusinessDAOListener() {

            @Override
            public void businessChanged(BusinessDAOEvent e) {
                // Acts only when the billing filter's visibility disagrees with the business's
                // billing flag, so unrelated business changes leave the filters alone.
                if (ProjectsPanel.this.billingFilter.isVisible() != e.getBusiness().isBillingEnabled()) {
                    ProjectsPanel.this.updateBillingVisibility(e.getBusiness());
                }
            }

        };
        Repository.getInstance().getDAOAccess().getBusinessDAO().addBusinessDAOListener(this.businessListener);

        // Restore filter settings
        String searchFilterValue = AppSettings.getInstance().getString(com.branolio.config.AppSettings.projectSearchType);
        // The raw setting values are cast back to the Filter2 and DateRange objects that
        // applyFilters stores.
        Filter2 billingFilterValue = (Filter2) AppSettings.getInstance().getRawValue(com.branolio.config.AppSettings.projectBillingFilter);
        Filter2 invoicedFilterValue = (Filter2) AppSettings.getInstance().getRawValue(com.branolio.config.AppSettings.projectInvoicedFilter);
        Filter2 statusFilterValue = (Filter2) AppSettings.getInstance().getRawValue(com.branolio.config.AppSettings.projectStatusFilter);
        DateRange startDateValue = (DateRange) AppSettings.getInstance().getRawValue(com.branolio.config.AppSettings.projectStartDateRange);

        // The restored search key and filter values are pushed into the widgets; the explicit
        // applyFilters call at the end makes the table reflect them either way.
        this.searchFilter.setSelectedKey(searchFilterValue);
        this.billingFilter.setValue(billingFilterValue);
        this.invoicedFilter.setValue(invoicedFilterValue);
        this.statusFilter.setValue(statusFilterValue);
        this.startDatePicker.setDateRange(startDateValue);

        // Restore custom filters
        this.filterGroup.setSavedFilters(AppSettings.getInstance().getValueCopy(com.branolio.config.AppSettings.projectFilterConfigurations));

        // Runs after restoration so that, if billing is disabled, the restored billing and
        // invoiced choices are reset to ANY and hidden.
        updateBillingVisibility(Repository.getInstance().getData());

        // Builds the initial table filter from the restored widgets and writes the current choices
        // back to settings.
        this.applyFilters();
    }

    /**
     * When billing is off, both billing-related filters are reset to ANY before they are hidden,
     * so a hidden choice cannot keep narrowing the table.
     */
    private void updateBillingVisibility(Business business) {
        if (!business.isBillingEnabled()) {
            this.billingFilter.setValue(Filter2.ANY);
            this.invoicedFilter.setValue(Filter2.ANY);
        }
        this.billingFilter.setVisible(business.isBillingEnabled());
        this.billingLabel.setVisible(business.isBillingEnabled());
        this.invoicedFilter.setVisible(business.isBillingEnabled());
        this.invoicedLabel.setVisible(business.isBillingEnabled());
    }

    /**
     * The label names the client when exactly one is given; an empty list or several clients show
     * the "all clients" text instead.
     */
    public void setClients(List<Client> clients) {
        projectTable.setClients(clients);
		String clientName = I18nSupport.getString("client.all");
		if (clients.size() == 1) {
			clientName = clients.get(0).getName();
		}
		clientLabel.setText(I18nSupport.getStringWithFormat("projects.selectedclient", clientName));
    }

    /**
     * Undoes the registrations made at construction; without the DAO listener removal, business
     * changes would still reach this panel after it is discarded.
     */
    public void dispose() {
        this.projectTable.releaseListeners();
        Repository.getInstance().getDAOAccess().getBusinessDAO().removeBusinessDAOListener(this.businessListener);
    }

    private void initTable() {
        projectTable = new ProjectTable();
        // Admins get the new, edit and delete actions on the table, managers only edit, and other
        // users none.
        if (Repository.getInstance().getPerson().isAdmin()) {
            projectTable.setNewAction(ActionManager.getInstance().getAction(ActionIds.PROJECT_NEW));
            projectTable.setEditAction(ActionManager.getInstance().getAction(ActionIds.PROJECT_EDIT));
            projectTable.setDeleteAction(ActionManager.getInstance().getAction(ActionIds.PROJECT_DELETE));
        } else if (Repository.getInstance().getPerson().isManager()) {
            projectTable.setEditAction(ActionManager.getInstance().getAction(ActionIds.PROJECT_EDIT));
        }

        // Any model change, such as filtering or data updates, can alter the row count and sums,
        // so the totals are rebuilt.
        projectTable.getModel().addTableModelListener(new EdtTableModelListener() {

            @Override
            public void onTableModelChanged(TableModelEvent e) {
                updateTotals();
            }

        });

        // updateTotals only lists totals for visible columns, so adding or removing a column
        // changes its output; moves, margins and column selection do not.
        projectTable.getColumnModel().addColumnModelListener(new TableColumnModelListener() {
            @Override
            public void columnAdded(TableColumnModelEvent e) {
                updateTotals();
            }

            @Override
            public void columnRemoved(TableColumnModelEvent e) {
                updateTotals();
            }

            @Override
            public void columnMoved(TableColumnModelEvent e) {
            }

            @Override
            public void columnMarginChanged(ChangeEvent e) {
            }

            @Override
            public void columnSelectionChanged(ListSelectionEvent e) {
            }
        });

        this.setOpaque(false);
        this.clientLabel = new JLabel();
        JScrollPane scrollPane = StripedTable.createStripedScrollPane(projectTable);
        scrollPane.setBorder(new SolidBorder(1, 1, 1, 1));
        // Rows from top to bottom: client label, gap, filter panel, the growing table, gap,
        // toolbar.
        setLayout(new FormLayout("min:grow", "fill:pref, 6dlu, fill:pref, fill:pref:grow, 6dlu, fill:pref"));

        CellConstraints cc = new CellConstraints();
        add(this.clientLabel, cc.xy(1, 1));
        add(createFilterPanel(), cc.xy(1, 3));
        add(scrollPane, cc.xy(1, 4));
        add(createToolbar(), cc.xy(1, 6));
    }

    private JComponent createToolbar() {
        JComponent toolbar = SwingUtils.createToolBar();
        // The add button is always created, but the layout below adds it only for admins.
        addButton = SwingUtils.createToolButton(null, new PaddedIcon(MacIcons.PLUS, 20, 16), ActionManager.getInstance().getAction(ActionIds.PROJECT_NEW));

        totalsLabel = BottomBarPanel.createSmallLabel();
        // totalsLabel must exist before this call. It has no parent yet, so updateTotals skips its
        // parent-visibility step here.
        updateTotals();

        toolbar.setLayout(new FormLayout("left:pref, 4dlu:grow, right:pref", "center:pref:grow"));
        CellConstraints cc = new CellConstraints();
        if (Repository.getInstance().getPerson().isAdmin()) {
            toolbar.add(addButton, cc.xy(1, 1));
        }

        toolbar.add(totalsLabel, cc.xy(3, 1));

        return toolbar;
    }

    @Override
    public void requestFocus() {
        projectTable.requestFocus();
    }

    private JPanel createFilterPanel() {
        // Every choice in the link panels is a Filter2, shown by its own label.
        LabelFormatter formatter = new LabelFormatter() {

            @Override
            public String format(Object value) {
                return ((Filter2) value).getLabel();
            }

        };

        // One listener is shared by all filter widgets, so any change rebuilds the whole combined
        // filter.
        PropertyChangeListener applyFiltersListener = new PropertyChangeListener() {

            @Override
            public void propertyChange(PropertyChangeEvent event) {
                applyFilters();
            }

        };

        billingLabel = new JLabel(I18nSupport.getStringWithColon("project.billing"));
        billingFilter = new ChoiceLinkPanel(Arrays.asList(Filter2.ANY, FilterRegistry.projectBillableFilter, FilterRegistry.projectNonBillableFilter), formatter);
        billingFilter.setName("billing.filter");
        billingFilter.setValue(Filter2.ANY);
        // Each choice panel is watched on its "object" property, the one applyFilters reads
        // through getValue.
        billingFilter.addPropertyChangeListener("object", applyFiltersListener);

        invoicedLabel = new JLabel(I18nSupport.getStringWithColon("project.invoicedstatus.invoiced"));
        invoicedFilter = new ChoiceLinkPanel(Arrays.asList(Filter2.ANY, FilterRegistry.invoicedProjectFilter, FilterRegistry.uninvoicedBillableProjectFilter), formatter);
        invoicedFilter.setName("invoiced.filter");
        invoicedFilter.setValue(Filter2.ANY);
        invoicedFilter.addPropertyChangeListener("object", applyFiltersListener);

        statusFilter = new ChoiceLinkPanel(Arrays.asList(Filter2.ANY, FilterRegistry.activeProjectFilter, FilterRegistry.projectFinishedFilter, FilterRegistry.projectCancelledFilter, FilterRegistry.projectSuspendedFilter), formatter);
        statusFilter.setName("status.filter");
        statusFilter.setValue(Filter2.ANY);
        statusFilter.addPropertyChangeListener("object", applyFiltersListener);

        startDatePicker = new DateRangeSelector();
        startDatePicker.setName("startDateRangePicker.filter");
        // The null entries sit between groups of ranges in the selector's list.
        startDatePicker.setRanges(Arrays.asList(
                DateRange.ALL_DATES, null,
                DateRange.THIS_MONTH, DateRange.THIS_YEAR, null,
                DateRange.LAST_MONTH, DateRange.LAST_YEAR));
        startDatePicker.addPropertyChangeListener("dateRange", applyFiltersListener);

        searchFilter = new SearchField();
        searchFilter.setName("searchField.filter");
        searchFilter.setColumns(25);
        searchFilter.setDefaultItem(nameColumn);
        // The application mode read from settings decides whether creator and members are offered
        // as search fields.
        searchFilter.setItems(buildColumns((RunMode) AppSettings.getInstance().getRawValue(com.branolio.config.AppSettings.applicationMode)));
        searchFilter.addSearchListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                applyFilters();
            }

        });

        // The filter bar is given the five filter widgets, which its saved filter configurations
        // work with.
        this.filterGroup = new FilterBar(new ArrayList(Arrays.asList(new JPanel[]{
                billingFilter, invoicedFilter, startDatePicker, statusFilter, searchFilter})));
        // Whenever the saved filters change they are copied into a new FilterConfiguration and
        // saved to disk at once, unlike the per-filter settings written by applyFilters.
        this.filterGroup.addPropertyChangeListener("filters", new PropertyChangeListener() {

            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                FilterConfiguration filters = filterGroup.getSavedFilters();
                AppSettings.getInstance().setValue(com.branolio.config.AppSettings.projectFilterConfigurations, new FilterConfiguration(filters));
                AppSettings.getInstance().save();
            }

        });

        JPanel panel = new JPanel();
        panel.setOpaque(true);
        panel.setBorder(BorderFactory.createCompoundBorder(
                new SolidBorder(1, 1, 0, 1), BorderFactory.createEmptyBorder(0, 5, 0, 5)));
        // Odd columns hold components and even columns are 4dlu gaps; column 16 grows, pushing the
        // search field and the filter bar to the right edge.
        panel.setLayout(new FormLayout("left:pref, 4dlu, left:pref, 4dlu, left:pref, 4dlu, left:pref, 4dlu, left:pref, " +
                "4dlu, left:pref, 4dlu, left:pref, 4dlu, left:pref, 4dlu:grow, left:pref, 4dlu, left:pref" , "center:19dlu:grow"));

        panel.add(new JLabel(I18nSupport.getStringWithColon("project.startdate")), new CellConstraints(1, 1));
        panel.add(startDatePicker, new CellConstraints(3, 1));
        panel.add(new JLabel(I18nSupport.getStringWithColon("project.status")), new CellConstraints(5, 1));
        panel.add(statusFilter, new CellConstraints(7, 1));
        panel.add(billingLabel, new CellConstraints(9, 1));
        panel.add(billingFilter, new CellConstraints(11, 1));
        panel.add(invoicedLabel, new CellConstraints(13, 1));
        panel.add(invoicedFilter, new CellConstraints(15, 1));
        panel.add(searchFilter, new CellConstraints(17, 1));
        panel.add(this.filterGroup, new CellConstraints(19, 1));

        ComponentUtils.setSizeVariant(panel, "small");
        return panel;
    }

    /**
     * Reads every widget, builds one AND filter for the table and records the choices. For
     * example, status "active" with search item "number" and text "42" keeps only active projects
     * whose number matches 42 under the registry's number search.
     */
    private void applyFilters() {
        Filter2 billableFilter = (Filter2) billingFilter.getValue();
        Filter2 invoicedFilter = (Filter2) this.invoicedFilter.getValue();
        Filter2 projectStatusFilter = (Filter2) statusFilter.getValue();

        // The description filter is the fallback if the selected item matches none of the known
        // search items.
        Filter2 textFilter = FilterRegistry.projectDescriptionFilter;
        SearchItem searchFilterItem = searchFilter.getSelectedItem();

        if (searchFilterItem.equals(nameColumn)) {
            textFilter = FilterRegistry.projectNameSearch;
        } else if (searchFilterItem.equals(numberColumn)) {
            textFilter = FilterRegistry.projectNumberSearch;
        } else if (searchFilterItem.equals(referenceColumn)) {
            textFilter = FilterRegistry.projectReferenceFilter;
        } else if (searchFilterItem.equals(locationColumn)) {
            textFilter = FilterRegistry.projectLocationFilter;
        } else if (searchFilterItem.equals(descriptionColumn)) {
            textFilter = FilterRegistry.projectDescriptionFilter;
        } else if (searchFilterItem.equals(tagsColumn)) {
            textFilter = FilterRegistry.projectTagFilter;
        } else if (searchFilterItem.equals(notesColumn)) {
            textFilter = FilterRegistry.projectNotesFilter;
        } else if (searchFilterItem.equals(creatorColumn)) {
            textFilter = FilterRegistry.projectCreatorFilter;
        } else if (searchFilterItem.equals(membersColumn)) {
            textFilter = FilterRegistry.projectMemberFilter;
        }

        // The registry's filter objects are updated in place with the current search text and date
        // range rather than being created per call.
        textFilter.setValues(new Object[]{searchFilter.getText()});

        Filter2 dateFilter = FilterRegistry.projectStartDateFilter;
        dateFilter.setValues(new Object[]{startDatePicker.getDateRange()});

        // All five filters must pass, in this order: status, start date, billing, invoiced, then
        // text.
        projectTable.setTableFilter(new AndFilter(Arrays.asList(projectStatusFilter, dateFilter, billableFilter, invoicedFilter, textFilter)));

        // Settings are only updated here, not saved; the stored filters are what the constructor
        // restores on the next start.
        AppSettings.getInstance().setValue(com.branolio.config.AppSettings.projectBillingFilter, billableFilter);
        AppSettings.getInstance().setValue(com.branolio.config.AppSettings.projectInvoicedFilter, invoicedFilter);
        AppSettings.getInstance().setValue(com.branolio.config.AppSettings.projectStatusFilter, projectStatusFilter);
        AppSettings.getInstance().setValue(com.branolio.config.AppSettings.projectSearchType, searchFilterItem.getKey());
        AppSettings.getInstance().setValue(com.branolio.config.AppSettings.projectStartDateRange, startDatePicker.getDateRange());
    }

    public void selectProject(Project project) {
        // A null project is ignored and the current selection stays as it is.
        if (project != null)
            projectTable.setSelectedValue(project);
    }

    public Project getSelectedProject() {
        return (Project) projectTable.getSelectedRowValue();
    }

    /**
     * Builds the toolbar text: the project row count first, then one ", "-prefixed segment for
     * each total column the table currently shows, each with its translated label.
     */
    private void updateTotals() {
        StringBuffer totals = new StringBuffer();
        totals.append(I18nSupport.getStringWithColon("projects") + " " + projectTable.getTotalRowsCount());

        if (projectTable.isColumnVisible("project.totaltime")) {
            String totalHours = projectTable.getTotalTimeText();
            totals.append(",  ");
            totals.append(I18nSupport.getStringWithColon("project.totaltime") + " " + totalHours);
        }

        if (projectTable.isColumnVisible("project.totaldistance")) {
            CompositeDistance totalDistance = projectTable.getTotalDistance();
            totals.append(",  ");
            totals.append(I18nSupport.getStringWithColon("project.totaldistance") + " " + totalDistance);
        }

        if (projectTable.isColumnVisible("project.totalexpenses")) {
            MoneyBag totalFees = projectTable.getTotalFees();
            totals.append(",  ");
            totals.append(I18nSupport.getStringWithColon("project.totalexpenses") + " " + totalFees);
        }

        if (projectTable.isColumnVisible("project.uninvoicedtotal")) {
            MoneyBag totalRevenue = projectTable.getTotalRevenue();
            totals.append(",  ");
            totals.append(I18nSupport.getStringWithColon("project.uninvoicedtotal") + " " + totalRevenue);
        }

        if (projectTable.isColumnVisible("project.invoicedtotal")) {
            MoneyBag totalExpenses = projectTable.getTotalExpenses();
            totals.append(",  ");
            totals.append(I18nSupport.getStringWithColon("project.invoicedtotal") + " " + totalExpenses);
        }

        if (projectTable.isColumnVisible("project.total")) {
            MoneyBag balance = projectTable.getTotalBalance();
            totals.append(",  ");
            totals.append(I18nSupport.getStringWithColon("project.total") + " " + balance);
        }

        if (projectTable.isColumnVisible("project.profit")) {
            MoneyBag profit = projectTable.getTotalBilled();
            totals.append(",  ");
            totals.append(I18nSupport.getStringWithColon("project.profit") + " " + profit);
        }

        totalsLabel.setText(totals.toString());
        // The parent is null while the toolbar is being built; once attached, its visibility
        // follows whether the totals text is non-empty.
        if (totalsLabel.getParent() != null) {
            totalsLabel.getParent().setVisible(totals.length() != 0);
        }
    }
}
