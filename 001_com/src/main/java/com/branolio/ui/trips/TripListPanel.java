/*
 * Shows the trips of one business in a TripTable, with a bar of filter controls above it and,
 * below it, a toolbar with an add button and a totals label. The constructor only builds the
 * components. init(business) must follow: it restores every filter choice from AppSettings, starts
 * listening for business changes, binds the table with a combined filter, and only then attaches
 * the listeners that react to filter edits. Each filter edit rebuilds an AndFilter from the
 * client, project, billing, invoiced, date and search controls, hands it to the table and writes
 * the choices back to AppSettings. updateTotals rebuilds the summary text whenever rows, columns
 * or multi-row selection change, and dispose undoes the table binding and the business listener.
 */
package com.branolio.ui.trips;

import com.branolio.common.swing.action.ActionManager;
import com.branolio.common.swing.columns.StripedTable;
import com.branolio.common.swing.table.EdtTableModelListener;
import com.branolio.common.swing.table.MultiRowSelectionListener;
import com.branolio.common.swing.toolbar.WindowManager;
import com.explodingpixels.macwidgets.MacIcons;
import com.explodingpixels.widgets.WindowDragger;
import com.branolio.actions.ActionIds;
import com.branolio.common.I18nSupport;
import com.branolio.common.filter.AndFilter;
import com.branolio.common.filter.Filter2;
import com.branolio.common.filter.FilterConfiguration;
import com.branolio.common.lang.CompositeDistance;
import com.branolio.common.lang.TimeFormats;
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
import com.branolio.data.Business;
import com.branolio.data.DateRange;
import com.branolio.data.Trip;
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

/**
 * Trip list panel.
 */
public class TripListPanel extends JPanel implements View {

    /** Table. */
    protected TripTable table = new TripTable();

    /**
     * Built in buildButtonBar with the TRIP_NEW action, the same action the table uses for
     * creating a trip.
     */
    protected JButton addButton;

    /** Totals. */
    private JLabel totalsLabel;

    /** Filter panel. */
    private FilterBar filterPanel;

    /**
     * Its range is copied into FilterRegistry.tripStartDateFilter on each filter rebuild, and it
     * is saved under tripDateRange.
     */
    private DateRangeSelector dateRangePicker;

    /**
     * Client status choice, defaulting to Filter2.ANY; init restores it from
     * tripClientStatusFilter and applyFilters saves it there.
     */
    private ChoiceLinkPanel clientFilter;

    /**
     * Project status choice, restored from and saved to tripProjectStatusFilter.
     */
    private ChoiceLinkPanel projectFilter;

    /**
     * Shown and hidden together with billingFilter by updateBillingVisibility.
     */
    private JLabel billingLabel;

    /**
     * Visible only while the business has billing enabled; the business listener compares this
     * visibility with the new billing flag to decide whether anything must change.
     */
    private ChoiceLinkPanel billingFilter;

    /**
     * Label for serviceFilter, toggled together with it.
     */
    private JLabel invoicedLabel;

    /**
     * Invoiced or uninvoiced choice, saved under tripItemStatusFilter and reset to ANY when
     * billing is turned off.
     */
    private ChoiceLinkPanel serviceFilter;

    /** Search field. */
    private SearchField searchField;

    /** Data listener. */
    private BusinessDAOListener businessListener;

    /**
     * The second argument is the key stored as tripSearchType and later restored through
     * setSelectedKey; buildTripFilter recognises the selected item by equals against these
     * constants.
     */
    private static final SearchItem creatorColumn = new SearchItem(
            I18nSupport.getString("trip.creator"), "creator"); //$NON-NLS-1$ //$NON-NLS-2$

    /**
     * Default search item, and also the fallback search filter when the selected item matches none
     * of the constants.
     */
    private static final SearchItem descriptionColumn = new SearchItem(
            I18nSupport.getString("trip.description"), "description"); //$NON-NLS-1$ //$NON-NLS-2$

    private static final SearchItem tagsColumn = new SearchItem(
            I18nSupport.getString("trip.tags"), "tags"); //$NON-NLS-1$ //$NON-NLS-2$

    private static final SearchItem rateColumn = new SearchItem(
            I18nSupport.getString("trip.rate"), "rate"); //$NON-NLS-1$ //$NON-NLS-2$

    private static final SearchItem invoiceColumn = new SearchItem(
            I18nSupport.getString("invoice"), "invoice"); //$NON-NLS-1$ //$NON-NLS-2$

    /**
     * Its label joins the localized client and project names with a semicolon.
     */
    private static final SearchItem projectColumn = new SearchItem(
            I18nSupport.getString("client") + ";" + I18nSupport.getString("project"), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            "project"); //$NON-NLS-1$

    /**
     * Example: with billing enabled and RunMode.STANDALONE the list is description, tags, rate,
     * invoice, project (five items); with billing disabled in any other mode it is description,
     * tags, project, creator.
     */
    private static List<SearchItem> columnsFor(boolean isBillingEnabled, RunMode mode) {
        List<SearchItem> columns = new ArrayList<SearchItem>();
        columns.add(descriptionColumn);
        columns.add(tagsColumn);
        if (isBillingEnabled) {
            columns.add(rateColumn);
            columns.add(invoiceColumn);
        }
        columns.add(projectColumn);
        if (!mode.equals(RunMode.STANDALONE)) {
            columns.add(creatorColumn);
        }
        return columns;
    }

    /**
     * Creates UI.
     */
    public TripListPanel() {

        // Set actions.
        table.setNewAction(ActionManager.getInstance().getAction(ActionIds.TRIP_NEW));
        // These actions are handed to the table, so its own edit and delete handling runs the
        // shared TRIP_EDIT and TRIP_DELETE actions.
        table.setEditAction(ActionManager.getInstance().getAction(ActionIds.TRIP_EDIT));
        table.setDeleteAction(ActionManager.getInstance().getAction(ActionIds.TRIP_DELETE));

        // Handle column changes.
        table.getColumnModel().addColumnModelListener(new TableColumnModelListener() {

            // Only column additions and removals matter here, so the other column events are
            // ignored.
            @Override
            public void columnSelectionChanged(ListSelectionEvent e) {
            }

            @Override
            public void columnMoved(TableColumnModelEvent e) {
            }

            @Override
            public void columnMarginChanged(ChangeEvent e) {
            }

            // The totals text includes a section only for the distance, duration and total columns
            // that are visible, so removing or adding a column must rebuild it.
            @Override
            public void columnRemoved(TableColumnModelEvent e) {
                // Notify.
                updateTotals();
            }

            @Override
            public void columnAdded(TableColumnModelEvent e) {
                // Notify.
                updateTotals();
            }
        });

        // Update totals.
        table.getSelectionModel().addListSelectionListener(
                new MultiRowSelectionListener(table) {

                    // Totals are recomputed when a multi-row selection changes.
                    @Override
                    protected void onMultiRowSelectionChanged(ListSelectionEvent e) {
                        // Update.
                        updateTotals();
                    }
                });
        // Handle billing enabling.
        businessListener = new BusinessDAOListener() {
            @Override
            public void businessChanged(BusinessDAOEvent e) {
                // Acts only when visibility and the new billing flag disagree, so business changes
                // that leave billing unchanged don't reset the billing filters or the search
                // items.
                if (billingFilter.isVisible() != e.getBusiness().isBillingEnabled()) {
                    updateBillingVisibility(e.getBusiness());
                }
            }
        };

        // Make up.
        JScrollPane scrollPane = StripedTable.createStripedScrollPane(table);
        scrollPane.setBorder(new SolidBorder(1, 0, 1, 0));
        setOpaque(false);
        // Layout.
        FormLayout layout = new FormLayout("4dlu, fill:pref:grow, 4dlu", //$NON-NLS-1$ 
                "fill:pref, fill:pref:grow, 6dlu, fill:pref, 4dlu"); //$NON-NLS-1$
        CellConstraints cc = new CellConstraints();
        setLayout(layout);

        // Fill panel.
        add(buildFilterBar(), cc.xyw(1, 1, 3));
        // Row 2 is the only growing row, so the table takes all spare height while the filter bar
        // and button bar keep their preferred heights.
        add(scrollPane, cc.xyw(1, 2, 3));
        // Column 2 sits between two 4dlu columns, so the button bar is inset from both sides while
        // the filter bar and table span the full width.
        add(buildButtonBar(), cc.xy(2, 4));
    }

    private JComponent buildButtonBar() {
        // Make up toolbar.
        final JComponent toolBar = SwingUtils.createToolBar();
        // The window-drag support is added only on Mac OS X.
        if (SystemUtils.IS_OS_MAC_OSX) {
            // Handle drag.
            toolBar.addMouseMotionListener(new MouseMotionAdapter() {

                @Override
                public void mouseMoved(MouseEvent e) {
                    // Pass the drag.
                    new WindowDragger(WindowManager.getInstance().findFrame(DialogKeys.dialogKey), toolBar);
                    // The listener removes itself after the first mouse move, so the WindowDragger
                    // is created once; the frame is looked up at that moment rather than while the
                    // panel is being built.
                    toolBar.removeMouseMotionListener(this);
                }
            });
        }

        // Add button.
        addButton = SwingUtils.createToolButton(null, new PaddedIcon(MacIcons.PLUS, 20, 16),
                ActionManager.getInstance().getAction(ActionIds.TRIP_NEW));
        // The label must exist before updateTotals runs, since updateTotals writes straight into
        // it; this first call happens before init has bound the table.
        totalsLabel = BottomBarPanel.createSmallLabel();
        updateTotals();

        // Layout.
        FormLayout layout = new FormLayout("left:pref, 4dlu:grow, right:pref", //$NON-NLS-1$
                "center:pref:grow"); //$NON-NLS-1$
        CellConstraints cc = new CellConstraints();
        toolBar.setLayout(layout);
        // The add button sits in the left column and the totals in the right one, with the growing
        // middle column pushing them apart.
        toolBar.add(addButton, cc.xy(1, 1));
        toolBar.add(totalsLabel, cc.xy(3, 1));
        return toolBar;
    }

    @Override
    public void requestFocus() {
        // Focus requests on the panel go to the table.
        table.requestFocus();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public JComponent getComponent() {
        return this;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void dispose() {
        // Undoes what init set up: the table binding and the business listener registration.
        table.unbindBusiness();
        Repository.getInstance().getDAOAccess().getBusinessDAO().removeBusinessDAOListener(businessListener);
    }

    private JPanel buildFilterBar() {
        // Formatter.
        LabelFormatter formatter = new LabelFormatter() {
            @Override
            public String format(Object object) {
                // Every choice object in these panels is a Filter2, and its own label is shown as
                // the link text.
                return ((Filter2) object).getLabel();
            }
        };
        // ANY comes first and is also set as the starting value, so an unrestored panel applies no
        // restriction.
        clientFilter = new ChoiceLinkPanel(Arrays.asList((Object[]) new Filter2[] {
                Filter2.ANY,
                        FilterRegistry.tripActiveClientFilter, FilterRegistry.inactiveTripClientFilter }), formatter);
        clientFilter.setName("client.filter"); //$NON-NLS-1$
        clientFilter.setValue(Filter2.ANY);

        projectFilter = new ChoiceLinkPanel(Arrays.asList((Object[]) new Filter2[] {
                Filter2.ANY, FilterRegistry.tripCancelledProjectFilter,
                        FilterRegistry.tripActiveProjectFilter, FilterRegistry.tripSuspendedProjectFilter,
                        FilterRegistry.tripProjectFinishedFilter }), formatter);
        projectFilter.setName("project.filter"); //$NON-NLS-1$
        projectFilter.setValue(Filter2.ANY);

        billingLabel = new JLabel(I18nSupport.getStringWithColon("trip.billing")); //$NON-NLS-1$
        billingFilter = new ChoiceLinkPanel(Arrays.asList((Object[]) new Filter2[] {
                Filter2.ANY, FilterRegistry.billableTripFilter, FilterRegistry.tripNonBillableFilter }),
                formatter);
        billingFilter.setName("billing.filter"); //$NON-NLS-1$
        billingFilter.setValue(Filter2.ANY);

        invoicedLabel = new JLabel(I18nSupport.getStringWithColon("trip.invoicedstatus.invoiced")); //$NON-NLS-1$
        serviceFilter = new ChoiceLinkPanel(Arrays.asList((Object[]) new Filter2[] {
                Filter2.ANY, FilterRegistry.invoicedTripFilter, FilterRegistry.tripUninvoicedFilter }),
                formatter);
        serviceFilter.setName("service.filter"); //$NON-NLS-1$
        serviceFilter.setValue(Filter2.ANY);

        // Date filter.
        dateRangePicker = new DateRangeSelector();
        dateRangePicker.setName("dateRangePicker.filter"); //$NON-NLS-1$
        // Ranges are ordered as all dates, then the current periods (today to this year), then the
        // previous periods (yesterday to last year), with a null entry before each of the last two
        // groups.
        dateRangePicker.setRanges(Arrays.asList(new DateRange[] { DateRange.ALL_DATES,
                null, DateRange.TODAY, DateRange.THIS_WEEK, DateRange.THIS_MONTH, DateRange.THIS_YEAR,
                null, DateRange.YESTERDAY, DateRange.LAST_WEEK, DateRange.LAST_MONTH, DateRange.LAST_YEAR }));

        // Search field.
        searchField = new SearchField();
        searchField.setName("searchField.filter"); //$NON-NLS-1$
        searchField.setColumns(25);
        // The description item is the search field's default.
        searchField.setDefaultItem(descriptionColumn);
        // Built as if billing were enabled; init later calls updateBillingVisibility, which
        // replaces the items with the list for the real business.
        searchField.setItems(columnsFor(true, (RunMode) AppSettings.getInstance().getRawValue(
                com.branolio.config.AppSettings.applicationMode)));

        // Filter bar.
        filterPanel = new FilterBar(new ArrayList(Arrays.asList(new JPanel[] { clientFilter,
                projectFilter, billingFilter, serviceFilter, searchField, dateRangePicker })));
        // Saved filter configurations are written and saved to disk at once; the ordinary filter
        // choices in applyFilters are only set, with no save call.
        filterPanel.addPropertyChangeListener("filters", new PropertyChangeListener() { //$NON-NLS-1$

            @Override
            public void propertyChange(PropertyChangeEvent e) {
                FilterConfiguration filters = filterPanel.getSavedFilters();
                AppSettings.getInstance().setValue(com.branolio.config.AppSettings.tripFilterConfigurations,
                        new FilterConfiguration(filters));
                AppSettings.getInstance().save();
            }
        });

        // Filter container.
        JPanel panel = new JPanel();
        panel.setOpaque(true);
        panel.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));
        // Odd columns 1 to 23 hold the labels and controls and even columns are 4dlu gaps; column
        // 20 is the only growing one, so the search field and the FilterBar are pushed to the
        // right edge.
        FormLayout layout = new FormLayout(
                "left:pref, 4dlu, left:pref, 4dlu, left:pref, 4dlu, left:pref, 4dlu, left:pref, 4dlu, left:pref, 4dlu, left:pref, 4dlu, left:pref, 4dlu, left:pref, 4dlu, left:pref, 4dlu:grow, left:pref, 4dlu, left:pref", //$NON-NLS-1$
                "center:19dlu:grow"); //$NON-NLS-1$
        CellConstraints cc = new CellConstraints();
        panel.setLayout(layout);

        // Filter label.
        JLabel label = new JLabel(I18nSupport.getStringWithColon("client")); //$NON-NLS-1$
        panel.add(label, cc.xy(1, 1));
        panel.add(clientFilter, cc.xy(3, 1));
        label = new JLabel(I18nSupport.getStringWithColon("project")); //$NON-NLS-1$
        panel.add(label, cc.xy(5, 1));
        panel.add(projectFilter, cc.xy(7, 1));
        label = new JLabel(I18nSupport.getStringWithColon("trip.date")); //$NON-NLS-1$
        panel.add(label, cc.xy(9, 1));
        panel.add(dateRangePicker, cc.xy(11, 1));
        panel.add(billingLabel, cc.xy(13, 1));
        panel.add(billingFilter, cc.xy(15, 1));
        panel.add(invoicedLabel, cc.xy(17, 1));
        panel.add(serviceFilter, cc.xy(19, 1));
        panel.add(searchField, cc.xy(21, 1));
        panel.add(filterPanel, cc.xy(23, 1));

        // Use small font.
        ComponentUtils.setSizeVariant(panel, "small"); //$NON-NLS-1$
        return panel;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void init(Business business) {
        // initialize filter.
        dateRangePicker.setDateRange((DateRange) AppSettings.getInstance()
                .getRawValue(com.branolio.config.AppSettings.tripDateRange));
        // The search type is restored by its key string, which must match one of the SearchItem
        // keys.
        searchField.setSelectedKey(AppSettings.getInstance().getString(com.branolio.config.AppSettings.tripSearchType));
        searchField.setText(AppSettings.getInstance().getString(com.branolio.config.AppSettings.tripSearchText));
        clientFilter.setValue(AppSettings.getInstance().getRawValue(com.branolio.config.AppSettings.tripClientStatusFilter));
        projectFilter
                .setValue(AppSettings.getInstance().getRawValue(com.branolio.config.AppSettings.tripProjectStatusFilter));
        billingFilter
                .setValue(AppSettings.getInstance().getRawValue(com.branolio.config.AppSettings.tripBillingStatusFilter));
        serviceFilter.setValue(AppSettings.getInstance().getRawValue(com.branolio.config.AppSettings.tripItemStatusFilter));
        // A copy of the stored configurations is handed to the FilterBar.
        filterPanel.setSavedFilters(AppSettings.getInstance().getValueCopy(
                com.branolio.config.AppSettings.tripFilterConfigurations));

        // Listen to changes.
        Repository.getInstance().getDAOAccess().getBusinessDAO().addBusinessDAOListener(businessListener);

        // Configure.
        updateBillingVisibility(business);

        // Bind table.
        table.bindBusiness(business, buildTripFilter());
        // Handle data changes.
        table.getModel().addTableModelListener(new EdtTableModelListener() {
            // Recomputes the totals whenever the table model reports a data change.
            @Override
            public void onTableModelChanged(TableModelEvent e) {
                // Update.
                updateTotals();
            }
        });
        // Initial update.
        updateTotals();

        // Listen to filter changes.
        PropertyChangeListener filterListener = new PropertyChangeListener() {
            // All filter controls share this one listener, so any change rebuilds the whole
            // combined filter.
            @Override
            public void propertyChange(PropertyChangeEvent e) {
                // Filter.
                applyFilters();
            }
        };
        // The filter listeners are attached only after the values have been restored and the table
        // bound, so the setValue calls earlier in init can't trigger applyFilters or rewrite the
        // settings.
        clientFilter.addPropertyChangeListener("object", filterListener); //$NON-NLS-1$
        projectFilter.addPropertyChangeListener("object", filterListener); //$NON-NLS-1$
        billingFilter.addPropertyChangeListener("object", filterListener); //$NON-NLS-1$
        serviceFilter.addPropertyChangeListener("object", filterListener); //$NON-NLS-1$
        dateRangePicker.addPropertyChangeListener("dateRange", filterListener); //$NON-NLS-1$
        // The search field reports through its own search listener rather than a property change.
        searchField.addSearchListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Filter.
                applyFilters();
            }
        });
    }

    /**
     * When billing is off, both billing-related choices are reset to ANY before being hidden, so a
     * hidden choice can't keep narrowing the list; the search items are rebuilt so that rate and
     * invoice appear only when billing is enabled.
     */
    private void updateBillingVisibility(Business business) {
        if (!business.isBillingEnabled()) {
            // Turn off.
            billingFilter.setValue(Filter2.ANY);
        }
        billingFilter.setVisible(business.isBillingEnabled());
        billingLabel.setVisible(business.isBillingEnabled());

        if (!business.isBillingEnabled()) {
            // Turn off.
            serviceFilter.setValue(Filter2.ANY);
        }
        serviceFilter.setVisible(business.isBillingEnabled());
        invoicedLabel.setVisible(business.isBillingEnabled());
        // Update search.
        searchField.setItems(columnsFor(business.isBillingEnabled(), (RunMode) AppSettings.getInstance()
                .getRawValue(com.branolio.config.AppSettings.applicationMode)));
    }

    /**
     * Filter.
     */
    private void applyFilters() {
        // The table gets the new filter first, then every current choice is written to AppSettings
        // under the same keys init reads from.
        table.setTableFilter(buildTripFilter());
        // Store filter.
        AppSettings.getInstance().setValue(com.branolio.config.AppSettings.tripClientStatusFilter, clientFilter.getValue());
        AppSettings.getInstance()
                .setValue(com.branolio.config.AppSettings.tripProjectStatusFilter, projectFilter.getValue());
        AppSettings.getInstance().setValue(com.branolio.config.AppSettings.tripBillingStatusFilter, billingFilter.getValue());
        AppSettings.getInstance().setValue(com.branolio.config.AppSettings.tripItemStatusFilter, serviceFilter.getValue());
        AppSettings.getInstance().setValue(com.branolio.config.AppSettings.tripSearchType,
                searchField.getSelectedItem().getKey());
        AppSettings.getInstance().setValue(com.branolio.config.AppSettings.tripSearchText, searchField.getText());
        AppSettings.getInstance().setValue(com.branolio.config.AppSettings.tripDateRange, dateRangePicker.getDateRange());
    }

    /**
     * Combines the six filters with AndFilter, so a trip is listed only if it passes all of them;
     * each ANY choice contributes no restriction.
     */
    private Filter2 buildTripFilter() {
        Filter2 client = (Filter2) clientFilter.getValue();
        Filter2 project = (Filter2) projectFilter.getValue();
        Filter2 billing = (Filter2) billingFilter.getValue();
        Filter2 service = (Filter2) serviceFilter.getValue();
        // The date and search filters are registry objects whose values are overwritten here on
        // each call, so they always carry the latest picker range and search text.
        Filter2 dateRange = FilterRegistry.tripStartDateFilter;
        dateRange.setValues(new Object[] { dateRangePicker.getDateRange() });
        // Fallback: if the selected item equals none of the constants below, the search text is
        // matched by the description filter.
        Filter2 filter = FilterRegistry.tripDescriptionFilter;
        SearchItem column = searchField.getSelectedItem();
        // Example: with the tags item selected and the text "client", tripTagFilter receives
        // "client" as its single value.
        if (column.equals(descriptionColumn)) {
            filter = FilterRegistry.tripDescriptionFilter;
        } else if (column.equals(creatorColumn)) {
            filter = FilterRegistry.tripCreatorFilter;
        } else if (column.equals(tagsColumn)) {
            filter = FilterRegistry.tripTagFilter;
        } else if (column.equals(rateColumn)) {
            filter = FilterRegistry.tripRateFilter;
        } else if (column.equals(invoiceColumn)) {
            filter = FilterRegistry.tripInvoiceNumberSearch;
        } else if (column.equals(projectColumn)) {
            filter = FilterRegistry.tripClientProjectFilter;
        }
        // Set criteria.
        filter.setValues(new Object[] { searchField.getText() });
        // Filter.
        return new AndFilter(Arrays.asList(new Filter2[] { client, project, billing, service, dateRange,
                filter }));
    }

    /**
     * Example: with 12 rows and only the distance column visible, the text is the localized trips
     * label, then 12, then a comma, two spaces and the distance label with the distance; the
     * hidden duration and total columns add nothing.
     */
    private void updateTotals() {
        StringBuffer text = new StringBuffer();
        text.append(I18nSupport.getStringWithColon("trips") + " " + table.getTotalRowsCount()); //$NON-NLS-1$ //$NON-NLS-2$
        List tableValues = table.getTotalRowsValues();
        // Sections follow a fixed order (distance, duration, total), each preceded by a comma and
        // two spaces, and each is computed only when its column is visible.
        if (table.isColumnVisible("trip.distance")) { //$NON-NLS-1$
            CompositeDistance distance = Trip.getDistance(tableValues);
            text.append(",  "); //$NON-NLS-1$
            text.append(I18nSupport.getStringWithColon("trip.distance") + " " + distance); //$NON-NLS-1$ //$NON-NLS-2$
        }
        if (table.isColumnVisible("trip.duration")) { //$NON-NLS-1$
            // The duration is passed to formatClockDefault as whole seconds.
            Duration duration = Trip.getDuration(tableValues);
            text.append(",  "); //$NON-NLS-1$
            text.append(I18nSupport.getStringWithColon("trip.duration") + " " + //$NON-NLS-1$ //$NON-NLS-2$
                    TimeFormats.formatClockDefault(duration.getSeconds()));
        }
        if (table.isColumnVisible("trip.total")) { //$NON-NLS-1$
            MoneyBag allTotals = Trip.getTotal(tableValues);
            text.append(",  "); //$NON-NLS-1$
            text.append(I18nSupport.getStringWithColon("trip.total") + " " + allTotals); //$NON-NLS-1$ //$NON-NLS-2$
        }
        // Replaces the whole label text, so each call rebuilds the summary from scratch.
        totalsLabel.setText(text.toString());
    }
}
