/*
 * Time-entry list screen: a row of filter controls above a striped table, with a bottom bar
 * holding an add button and a summary label. The constructor builds the widgets. init then
 * restores every control from AppSettings, binds the table with one AND filter built from all
 * controls, and only after that attaches listeners. From then on any change rebuilds the filter
 * and writes the choices back to settings. The summary is recomputed when columns are added or
 * removed, when the multi-row selection changes and when the table model changes. The billing and
 * invoiced filters, and the invoice search item, follow the business's billing flag. dispose
 * unbinds the table and removes the business listener that init added.
 */
package com.branolio.ui.timeentry;

import com.branolio.common.swing.action.ActionManager;
import com.branolio.common.swing.columns.StripedTable;
import com.branolio.common.swing.toolbar.WindowManager;
import com.explodingpixels.macwidgets.MacIcons;
import com.explodingpixels.widgets.WindowDragger;
import com.branolio.actions.ActionIds;
import com.branolio.common.I18nSupport;
import com.branolio.common.filter.AndFilter;
import com.branolio.common.filter.Filter;
import com.branolio.common.filter.Filter2;
import com.branolio.common.filter.FilterConfiguration;
import com.branolio.common.lang.TimeFormats;
import com.branolio.common.money.MoneyBag;
import com.branolio.common.settings.AppSettings;
import com.branolio.common.swing.ChoiceLinkPanel;
import com.branolio.common.swing.ComponentUtils;
import com.branolio.common.swing.BottomBarPanel;
import com.branolio.common.swing.PaddedIcon;
import com.branolio.common.swing.SearchField;
import com.branolio.common.swing.SolidBorder;
import com.branolio.common.swing.table.EdtTableModelListener;
import com.branolio.common.swing.table.MultiRowSelectionListener;
import com.branolio.data.Business;
import com.branolio.data.Client;
import com.branolio.data.DateRange;
import com.branolio.data.Project;
import com.branolio.data.Task;
import com.branolio.data.TimeEntry;
import com.branolio.repository.Repository;
import com.branolio.repository.dao.event.BusinessDAOEvent;
import com.branolio.repository.dao.event.BusinessDAOListener;
import com.branolio.ui.View;
import com.branolio.ui.DialogKeys;
import com.branolio.ui.RunMode;
import com.branolio.util.FilterRegistry;
import com.branolio.util.dialogs.DateRangeSelector;
import com.branolio.util.dialogs.FilterBar;
import com.branolio.util.dialogs.SwingUtils;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.Duration;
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
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.event.TableModelEvent;

import org.apache.commons.lang.SystemUtils;

public class TimeEntriesView extends JPanel implements View {
    /**
     * Created with the field so the constructor can wire actions and listeners to it before
     * anything else.
     */
    protected TimeEntryTable timeEntryTable = new TimeEntryTable();
    protected JButton addButton;
    private JLabel summaryLabel;
    private FilterBar filterBar;
    private DateRangeSelector dateRangeSelector;
    private ChoiceLinkPanel clientFilter;
    private ChoiceLinkPanel projectFilter;
    private ChoiceLinkPanel taskFilter;
    private JLabel billingLabel;
    private ChoiceLinkPanel billingFilter;
    private JLabel invoicedLabel;
    private ChoiceLinkPanel serviceFilter;
    private SearchField searchField;
    /**
     * One instance is kept so that dispose can remove exactly the listener that init registered.
     */
    private BusinessDAOListener businessDaoListener;

    /**
     * The second argument is the key saved as the search type in settings and restored with
     * setSelectedKey in init.
     */
    private static final SearchField.SearchItem creatorItem = new SearchField.SearchItem(I18nSupport.getString("timeentry.creator"), "creator");
    private static final SearchField.SearchItem descriptionItem = new SearchField.SearchItem(I18nSupport.getString("timeentry.description"), "description");
    private static final SearchField.SearchItem tagsItem = new SearchField.SearchItem(I18nSupport.getString("timeentry.tags"), "tags");
    /**
     * The label joins the client, project and task labels with ';', the same separator
     * showTaskEntries uses in the search text.
     */
    private static final SearchField.SearchItem taskItem =
            new SearchField.SearchItem(I18nSupport.getString("client") + ";" +
                    I18nSupport.getString("project") + ";" + I18nSupport.getString("task"), "task");
    private static final SearchField.SearchItem invoiceItem = new SearchField.SearchItem(I18nSupport.getString("invoice"), "invoice");

/**
 * Fixed order: description, tags and task, then invoice if withInvoices, then creator unless mode
 * is STANDALONE. For example, billing off in standalone mode gives three items; billing on in any
 * other mode gives five.
 */
private static List<SearchField.SearchItem> searchItems(boolean withInvoices, RunMode mode) {
        List<SearchField.SearchItem> items = new ArrayList<SearchField.SearchItem>();
        items.add(descriptionItem);
        items.add(tagsItem);
        items.add(taskItem);
        if (withInvoices) {
            items.add(invoiceItem);
        }
        if (!mode.equals(RunMode.STANDALONE)){
          items.add(creatorItem);
        }
        return items;
    }

    public TimeEntriesView() {
        timeEntryTable.setNewAction(ActionManager.getInstance().getAction(ActionIds.TIMEENTRY_ADD));
        timeEntryTable.setEditAction(ActionManager.getInstance().getAction(ActionIds.TIMEENTRY_EDIT));
        timeEntryTable.setDeleteAction(ActionManager.getInstance().getAction(ActionIds.TIMEENTRY_DELETE));

        // The summary has one part for each visible total column, so adding or removing a column
        // must refresh it; moves, margins and column selection leave the set of columns unchanged.
        timeEntryTable.getColumnModel().addColumnModelListener(new TableColumnModelListener() {
            @Override
            public void columnAdded(TableColumnModelEvent e) {
                updateSummary();
            }

            @Override
            public void columnRemoved(TableColumnModelEvent e) {
                updateSummary();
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
        timeEntryTable.getSelectionModel().addListSelectionListener(new MultiRowSelectionListener(timeEntryTable) {
            @Override
            protected void onMultiRowSelectionChanged(ListSelectionEvent e) {
                updateSummary();
            }
        });

        // billingFilter's visibility always mirrors the flag last applied. Acting only when they
        // differ avoids resetting filters and search items on unrelated business changes.
        businessDaoListener = new BusinessDAOListener() {
            @Override
            public void businessChanged(BusinessDAOEvent event) {
                if (billingFilter.isVisible() != event.getBusiness().isBillingEnabled()) {
                    applyBillingVisibility(event.getBusiness());
                }
            }
        };

        JScrollPane scrollPane = StripedTable.createStripedScrollPane(timeEntryTable);
        scrollPane.setBorder(new SolidBorder(1, 0, 1, 0));

        setOpaque(false);
        // Row 1 holds the filter panel and row 2 the growing table, both across all three columns.
        // Row 4 puts the bottom bar in the middle column, between the 4dlu margins.
        setLayout(new FormLayout("4dlu, fill:pref:grow, 4dlu", "fill:pref, fill:pref:grow, 6dlu, fill:pref, 4dlu"));
        CellConstraints cc = new CellConstraints();
        add(createFilterPanel(), cc.xyw(1, 1, 3));
        add(scrollPane, cc.xyw(1, 2, 3));
        add(createAddPanel(), cc.xy(2, 4));
    }

    private JComponent createAddPanel() {
        final JComponent toolBar = SwingUtils.createToolBar();

        if (SystemUtils.IS_OS_MAC_OSX) {
            // On macOS the bar also drags the main window; the dragger is installed once, on the first mouse move
            toolBar.addMouseMotionListener(new MouseMotionAdapter() {
                @Override
                public void mouseMoved(MouseEvent e) {
                    new WindowDragger(WindowManager.getInstance().findFrame(DialogKeys.dialogKey), toolBar);
                    // Without removal, every mouse move would build another dragger.
                    toolBar.removeMouseMotionListener(this);
                }
            });
        }
        
        addButton = SwingUtils.createToolButton(null, new PaddedIcon(MacIcons.PLUS, 20, 16), ActionManager.getInstance().getAction(ActionIds.TIMEENTRY_ADD));
        summaryLabel = BottomBarPanel.createSmallLabel();
        // Must come after summaryLabel is assigned, because updateSummary writes to it.
        updateSummary();

        // The add button sits at the left and the summary at the right, with a growing gap between
        // them.
        toolBar.setLayout(new FormLayout("left:pref, 4dlu:grow, right:pref", "center:pref:grow"));
        CellConstraints cc = new CellConstraints();
        toolBar.add(addButton, cc.xy(1, 1));
        toolBar.add(summaryLabel, cc.xy(3, 1));
        return toolBar;
    }

    @Override
    public void requestFocus() {
        timeEntryTable.requestFocus();
    }

    @Override
    public JComponent getComponent() {
        return this;
    }

    @Override
    public void dispose() {
        // Reverses the bind and listener registration done in init.
        timeEntryTable.unbind();
        Repository.getInstance().getDAOAccess().getBusinessDAO().removeBusinessDAOListener(businessDaoListener);
    }

    private JPanel createFilterPanel() {
        // Every choice in these panels, Filter.ANY included, must be a Filter2. Both this
        // formatter and buildTableFilter cast the values.
        ChoiceLinkPanel.LabelFormatter labelFormatter = new ChoiceLinkPanel.LabelFormatter() {
            @Override
            public String format(Object object) {
                return ((Filter2) object).getLabel();
            }
        };

        clientFilter = new ChoiceLinkPanel(Arrays.asList(Filter.ANY, FilterRegistry.timeEntryActiveClientFilter, FilterRegistry.timeEntryInactiveClientFilter), labelFormatter);
        clientFilter.setName("client.filter");
        clientFilter.setValue(Filter.ANY);
        projectFilter = new ChoiceLinkPanel(Arrays.asList(Filter.ANY, FilterRegistry.timeEntryProjectActiveFilter,
                FilterRegistry.timeEntrySuspendedProjectFilter, FilterRegistry.timeEntryCancelledProjectFilter, FilterRegistry.finishedProjectFilter), labelFormatter);
        projectFilter.setName("project.filter");
        projectFilter.setValue(Filter.ANY);
        taskFilter = new ChoiceLinkPanel(Arrays.asList(Filter.ANY, FilterRegistry.timeEntryTaskNotCompletedFilter, FilterRegistry.timeEntryTaskCompletedFilter), labelFormatter);
        taskFilter.setName("task.filter");
        taskFilter.setValue(Filter.ANY);

        billingLabel = new JLabel(I18nSupport.getStringWithColon("timeentry.billing"));
        billingFilter = new ChoiceLinkPanel(Arrays.asList(Filter.ANY, FilterRegistry.timeEntryBillableFilter,
                FilterRegistry.nonBillableTimeEntryFilter), labelFormatter);
        billingFilter.setName("billing.filter");
        billingFilter.setValue(Filter.ANY);

        invoicedLabel = new JLabel(I18nSupport.getStringWithColon("timeentry.invoicedstatus.invoiced"));
        serviceFilter = new ChoiceLinkPanel(Arrays.asList(Filter.ANY, FilterRegistry.invoicedTimeEntryFilter,
                FilterRegistry.timeEntryUninvoicedFilter), labelFormatter);
        serviceFilter.setName("service.filter");
        serviceFilter.setValue(Filter.ANY);

        dateRangeSelector = new DateRangeSelector();
        dateRangeSelector.setName("dateRangePicker.filter");
        // The null entries sit between the all-dates entry, the current periods and the previous
        // periods.
        dateRangeSelector.setRanges(Arrays.asList(DateRange.ALL_DATES, null, DateRange.TODAY, DateRange.THIS_WEEK, DateRange.THIS_MONTH, DateRange.THIS_YEAR,
                null, DateRange.YESTERDAY, DateRange.LAST_WEEK, DateRange.LAST_MONTH, DateRange.LAST_YEAR));

        searchField = new SearchField();
        searchField.setName("searchField.filter");
        searchField.setColumns(25);
        searchField.setDefaultItem(descriptionItem);
        // Starts with the invoice item included; init's call to applyBillingVisibility replaces
        // the list according to the business's billing flag.
        searchField.setItems(searchItems(true, (RunMode)AppSettings.getInstance().getRawValue(com.branolio.config.AppSettings.applicationMode)));

        // The FilterBar is given the filter controls. When its "filters" property changes, a copy
        // of the saved configurations is stored and settings are saved at once.
        filterBar = new FilterBar(new ArrayList<JComponent>(Arrays.asList(clientFilter, projectFilter, taskFilter,
                billingFilter, serviceFilter, searchField, dateRangeSelector)));
        filterBar.addPropertyChangeListener("filters", new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                FilterConfiguration c = filterBar.getSavedFilters();
                AppSettings.getInstance().setValue(com.branolio.config.AppSettings.timeEntryFilterConfigurations, new FilterConfiguration(c));
                AppSettings.getInstance().save();
            }
        });

        JPanel filterPanel = new JPanel();
        filterPanel.setOpaque(true);
        filterPanel.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));
        // 27 columns: label and control pairs occupy odd columns 1 to 23 with 4dlu gaps. Column 24
        // grows, which pushes the search field (25) and the filter bar (27) to the right edge.
        filterPanel.setLayout(new FormLayout(
                "left:pref, 4dlu, left:pref, 4dlu, left:pref, 4dlu, left:pref, 4dlu, left:pref, 4dlu, left:pref, 4dlu, left:pref, 4dlu, left:pref, 4dlu, left:pref, 4dlu, left:pref, 4dlu, left:pref, 4dlu, left:pref, 4dlu:grow, left:pref, 4dlu, left:pref",
                "center:19dlu:grow"));
        CellConstraints cc = new CellConstraints();
        filterPanel.add(new JLabel(I18nSupport.getStringWithColon("client")), cc.xy(1, 1));
        filterPanel.add(clientFilter, cc.xy(3, 1));
        filterPanel.add(new JLabel(I18nSupport.getStringWithColon("project")), cc.xy(5, 1));
        filterPanel.add(projectFilter, cc.xy(7, 1));
        filterPanel.add(new JLabel(I18nSupport.getStringWithColon("task")), cc.xy(9, 1));
        filterPanel.add(taskFilter, cc.xy(11, 1));
        filterPanel.add(new JLabel(I18nSupport.getStringWithColon("timeentry.date")), cc.xy(13, 1));
        filterPanel.add(dateRangeSelector, cc.xy(15, 1));
        filterPanel.add(billingLabel, cc.xy(17, 1));
        filterPanel.add(billingFilter, cc.xy(19, 1));
        filterPanel.add(invoicedLabel, cc.xy(21, 1));
        filterPanel.add(serviceFilter, cc.xy(23, 1));
        filterPanel.add(searchField, cc.xy(25, 1));
        filterPanel.add(filterBar, cc.xy(27, 1));

        ComponentUtils.setSizeVariant(filterPanel, "small");
        return filterPanel;
    }

    /**
     * Resets every status filter to ANY and the dates to all, so none of them can hide the task's
     * entries. It then searches by client, project and task. For example, task "Design" in project
     * "Site" for client "Acme" gives the text "Acme;Site;Design". The task must have a project,
     * and the project must have a client.
     */
    public void showTaskEntries(Task task) {
        Project project = task.getProject();
        Client client = project.getClient();

        clientFilter.setValue(Filter.ANY);
        projectFilter.setValue(Filter.ANY);
        taskFilter.setValue(Filter.ANY);
        billingFilter.setValue(Filter.ANY);
        serviceFilter.setValue(Filter.ANY);
        dateRangeSelector.setDateRange(DateRange.ALL_DATES);

        searchField.setSelectedItem(taskItem);
        searchField.setText(client.getName() + ";" + project.getName() + ";" + task.getName());
        searchField.requestFocus();
    }

    @Override
    public void init(Business business) {
        // Values are restored before the listeners below are attached, so restoring them does not
        // trigger applyFilters or write the same values back.
        clientFilter.setValue(AppSettings.getInstance().getRawValue(com.branolio.config.AppSettings.timeEntryClientStatusFilter));
        projectFilter.setValue(AppSettings.getInstance().getRawValue(com.branolio.config.AppSettings.timeEntryProjectStatusFilter));
        taskFilter.setValue(AppSettings.getInstance().getRawValue(com.branolio.config.AppSettings.timeEntryTaskStatusFilter));
        billingFilter.setValue(AppSettings.getInstance().getRawValue(com.branolio.config.AppSettings.timeEntryBillingStatusFilter));
        serviceFilter.setValue(AppSettings.getInstance().getRawValue(com.branolio.config.AppSettings.timeEntryServiceStatusFilter));
        dateRangeSelector.setDateRange((DateRange) AppSettings.getInstance().getRawValue(com.branolio.config.AppSettings.timeEntryDateRange));
        searchField.setSelectedKey(AppSettings.getInstance().getString(com.branolio.config.AppSettings.timeEntrySearchType));
        searchField.setText(AppSettings.getInstance().getString(com.branolio.config.AppSettings.timeEntrySearchText));
        filterBar.setSavedFilters(AppSettings.getInstance().getValueCopy(com.branolio.config.AppSettings.timeEntryFilterConfigurations));

        // Removed again in dispose.
        Repository.getInstance().getDAOAccess().getBusinessDAO().addBusinessDAOListener(businessDaoListener);

        // Runs before bind, so that when billing is off the billing and invoiced filters are
        // already reset to ANY when the first table filter is built.
        applyBillingVisibility(business);
        timeEntryTable.bind(business, buildTableFilter());
        // After binding, every model change refreshes the counts and totals.
        timeEntryTable.getModel().addTableModelListener(new EdtTableModelListener() {
            @Override
            public void onTableModelChanged(TableModelEvent e) {
                updateSummary();
            }
        });
        updateSummary();

        // One listener serves all five choice panels and the date selector. Any new choice
        // rebuilds the table filter and stores every control's value.
        PropertyChangeListener listener = new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent e) {
                applyFilters();
            }
        };
        clientFilter.addPropertyChangeListener("object", listener);
        projectFilter.addPropertyChangeListener("object", listener);
        taskFilter.addPropertyChangeListener("object", listener);
        billingFilter.addPropertyChangeListener("object", listener);
        serviceFilter.addPropertyChangeListener("object", listener);

        dateRangeSelector.addPropertyChangeListener("dateRange", listener);

        // Search text takes effect only when the search field fires its search event.
        searchField.addSearchListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                applyFilters();
            }
        });
    }

    /**
     * With billing off, both the billing and invoiced filters go back to ANY before they are
     * hidden, so a hidden control can't keep narrowing the table. The search items are rebuilt so
     * the invoice item exists only when billing is on.
     */
    private void applyBillingVisibility(Business business) {
        if (!business.isBillingEnabled()) {
            billingFilter.setValue(Filter.ANY);
        }
        billingFilter.setVisible(business.isBillingEnabled());
        billingLabel.setVisible(business.isBillingEnabled());
        if (!business.isBillingEnabled()) {
            serviceFilter.setValue(Filter.ANY);
        }
        serviceFilter.setVisible(business.isBillingEnabled());
        invoicedLabel.setVisible(business.isBillingEnabled());
        searchField.setItems(searchItems(business.isBillingEnabled(), (RunMode)AppSettings.getInstance().getRawValue(com.branolio.config.AppSettings.applicationMode)));
    }

    /**
     * The filter is rebuilt first, then each control's current value is put into AppSettings.
     * There is no save() call here, unlike the FilterBar listener.
     */
    private void applyFilters() {
        timeEntryTable.setTableFilter(buildTableFilter());
        AppSettings.getInstance().setValue(com.branolio.config.AppSettings.timeEntryClientStatusFilter, clientFilter.getValue());
        AppSettings.getInstance().setValue(com.branolio.config.AppSettings.timeEntryProjectStatusFilter,
                projectFilter.getValue());
        AppSettings.getInstance().setValue(com.branolio.config.AppSettings.timeEntryTaskStatusFilter,
                taskFilter.getValue());
        AppSettings.getInstance().setValue(com.branolio.config.AppSettings.timeEntryBillingStatusFilter,
                billingFilter.getValue());
        AppSettings.getInstance().setValue(com.branolio.config.AppSettings.timeEntryServiceStatusFilter, serviceFilter.getValue());
        // The key is stored, not the label; init turns it back into an item with setSelectedKey.
        AppSettings.getInstance().setValue(com.branolio.config.AppSettings.timeEntrySearchType, searchField.getSelectedItem().getKey());
        AppSettings.getInstance().setValue(com.branolio.config.AppSettings.timeEntrySearchText, searchField.getText());
        AppSettings.getInstance().setValue(com.branolio.config.AppSettings.timeEntryDateRange, dateRangeSelector.getDateRange());
    }

    /**
     * Combines seven filters: the five status choices, the date range, and a text filter picked by
     * the selected search item.
     */
    private Filter2 buildTableFilter() {
        Filter2 clientFilter = (Filter2) this.clientFilter.getValue();
        Filter2 projectFilter = (Filter2) this.projectFilter.getValue();
        Filter2 taskFilter = (Filter2) this.taskFilter.getValue();
        Filter2 billingFilter = (Filter2) this.billingFilter.getValue();
        Filter2 serviceFilter = (Filter2) this.serviceFilter.getValue();

        // Registry filters are reused instances, so setValues here changes the same object on
        // every call instead of creating a new one.
        Filter2 dateFilter = FilterRegistry.timeEntryDateRangeFilter;
        dateFilter.setValues(new Object[]{dateRangeSelector.getDateRange()});

        // The selected search item decides which field the search text is matched against
        Filter2 searchTextFilter = FilterRegistry.timeEntryDescriptionFilter;
        // If no item matches, the description filter set above stays in effect.
        final SearchField.SearchItem selectedSearchItem = searchField.getSelectedItem();
        if (selectedSearchItem.equals(descriptionItem)) {
            searchTextFilter = FilterRegistry.timeEntryDescriptionFilter;
        } else if (selectedSearchItem.equals(creatorItem)) {
            searchTextFilter = FilterRegistry.timeEntryCreatorFilter;
        } else if (selectedSearchItem.equals(tagsItem)) {
            searchTextFilter = FilterRegistry.tagTimeEntryFilter;
        } else if (selectedSearchItem.equals(taskItem)) {
            // Matches text in the client;project;task form that showTaskEntries writes.
            searchTextFilter = FilterRegistry.timeEntryClientProjectTaskFilter;
        } else if (selectedSearchItem.equals(invoiceItem)) {
            searchTextFilter = FilterRegistry.timeEntryInvoiceNumberFilter;
        }
        searchTextFilter.setValues(new Object[]{searchField.getText()});

        // A control left at ANY adds no restriction. For example, client set to active, all others
        // at ANY and dates set to this month keeps the active-client entries from this month that
        // also pass the search text filter.
        return new AndFilter(Arrays.asList(clientFilter, projectFilter, taskFilter, billingFilter,
                serviceFilter, dateFilter, searchTextFilter));
    }

    /**
     * Starts with the row count, then appends one ",  "-separated part for each total column that
     * is currently visible, always in this order. A hidden column leaves its total out of the
     * text.
     */
    private void updateSummary() {
        StringBuffer summary = new StringBuffer();
        summary.append(I18nSupport.getStringWithColon("timeentries") + " " + timeEntryTable.getTotalRowsCount());
        // The rows that the totals below are computed from.
        List<TimeEntry> all = (List<TimeEntry>) timeEntryTable.getTotalRowsValues();
        if (timeEntryTable.isVisibleColumn("timeentry.time")) {
            String elapsedTime = TimeEntry.getElapsedTimeAsHour(all);
            summary.append(",  ");
            summary.append(I18nSupport.getStringWithColon("timeentry.time") + " " + elapsedTime);
        }
        if (timeEntryTable.isVisibleColumn("timeentry.time.decimal")) {
            // Rounded half-even to two places: 1.125 becomes 1.12 and 1.135 becomes 1.14.
            BigDecimal elapsedTime = TimeEntry.getElapsedTimeAsDecimal(all).setScale(2, RoundingMode.HALF_EVEN);
            summary.append(",  ");
            summary.append(I18nSupport.getStringWithColon("timeentry.time.decimal") + " " + elapsedTime);
        }
        if (timeEntryTable.isVisibleColumn("timeentry.units")) {
            Integer units = TimeEntry.getUnits(all);
            summary.append(",  ");
            summary.append(I18nSupport.getStringWithColon("timeentry.units") + " " + units);
        }
        if (timeEntryTable.isVisibleColumn("timeentry.units.perhour")) {
            BigDecimal unitsPerHour = TimeEntry.getUnitsPerHour(all);
            summary.append(",  ");
            // A null rate is shown as "N/A" instead of a number.
            summary.append(I18nSupport.getStringWithColon("timeentry.units.perhour") + " " + (unitsPerHour != null ? unitsPerHour.setScale(2, RoundingMode.HALF_EVEN) : "N/A"));
        }
        if (timeEntryTable.isVisibleColumn("timeentry.units.unittime")) {
            Duration timePerUnit = TimeEntry.getTimePerUnit(all);
            summary.append(",  ");
            // Formatted from whole seconds; getSeconds drops any fraction of a second.
            summary.append(I18nSupport.getStringWithColon("timeentry.units.unittime") + " " + (timePerUnit != null ? TimeFormats.formatClock(timePerUnit.getSeconds(), true) : "N/A"));
        }
        if (timeEntryTable.isVisibleColumn("timeentry.billabletime")) {
            String elapsedTime = TimeEntry.getBillableTimeAsHour(all);
            summary.append(",  ");
            summary.append(I18nSupport.getStringWithColon("timeentry.billabletime") + " " + elapsedTime);
        }
        if (timeEntryTable.isVisibleColumn("timeentry.billabletime.decimal")) {
            BigDecimal billableTime = TimeEntry.getBillableTimeAsDecimal(all).setScale(2, RoundingMode.HALF_EVEN);
            summary.append(",  ");
            summary.append(I18nSupport.getStringWithColon("timeentry.billabletime.decimal") + " " + billableTime);
        }
        if (timeEntryTable.isVisibleColumn("timeentry.total")) {
            MoneyBag total = TimeEntry.getTotal(all);
            summary.append(",  ");
            summary.append(I18nSupport.getStringWithColon("timeentry.total") + " " + total);
        }
        // Replaces the whole label text on every call.
        summaryLabel.setText(summary.toString());
    }
}
