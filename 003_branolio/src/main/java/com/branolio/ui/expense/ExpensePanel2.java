/*
 * Builds the expense view: a filter bar on top, a striped expense table in the middle, and a bar
 * of expense action buttons with money totals below. The constructor lays out the parts and wires
 * the table listeners. setBusiness must then restore the saved filter choices from Settings,
 * register the business listener and load the table, and release undoes those registrations. Each
 * filter change runs saveFilters, which rebuilds one AndFilter from the six filter widgets through
 * buildFilter, applies it to the table and writes the choices back to Settings. Selection changes
 * drive button enabling, and model or column changes recompute the totals label.
 */
package com.branolio.ui.expense;

import com.branolio.common.swing.ChoiceLinkPanel;
import com.bric.plaf.TexturedButtonUI;
import com.explodingpixels.widgets.WindowDragger;
import com.branolio.action.ActionKeys;
import com.branolio.common.filter.AndFilter;
import com.branolio.common.filter.Filter;
import com.branolio.common.filter.Filter2;
import com.branolio.common.filter.SearchList;
import com.branolio.common.I18nSupport;
import com.branolio.common.money.Money;
import com.branolio.common.money.MoneyBag;
import com.branolio.common.settings.Settings;
import com.branolio.common.swing.ComponentUtils;
import com.branolio.common.swing.BottomBarPanel;
import com.branolio.common.swing.SearchField;
import com.branolio.common.swing.action.ActionManager;
import com.branolio.common.swing.action.BaseAction;
import com.branolio.common.swing.columns.StripedTable;
import com.branolio.common.swing.toolbar.WindowManager;
import com.branolio.data.Business;
import com.branolio.data.DateRange;
import com.branolio.data.Expense;
import com.branolio.repository.Repository;
import com.branolio.repository.dao.event.BusinessDAOEvent;
import com.branolio.repository.dao.event.BusinessDAOListener;
import com.branolio.settings.PreferenceKeys;
import com.branolio.ui.BusinessView;
import com.branolio.ui.ToolbarActions;
import com.branolio.util.FilterRegistry;
import com.branolio.util.widgets.DateRangeChooser;
import com.branolio.util.widgets.FilterMenuButton;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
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
import javax.swing.event.TableModelListener;

import org.apache.commons.lang.SystemUtils;

/**
 * A panel for displaying, filtering and editing expenses.
 */
public class ExpensePanel2 extends JPanel implements BusinessView {

    /**
     * Shared table whose selection, column model and table model all feed the listeners below; its
     * edit and delete actions are set in the constructor and its filter is replaced by
     * saveFilters.
     */
    protected ExpenseTable expenseTable = new ExpenseTable();
    /**
     * The action buttons are created in createButtonBar and are enabled or disabled only by
     * updateButtonStates, which writes to them directly and so needs them to exist first.
     */
    protected JButton exportButton;
    protected JButton newButton;
    protected JButton copyButton;
    protected JButton moveButton;
    protected JButton tagsButton;
    protected JButton editButton;
    protected JButton deleteButton;

    /**
     * Shows the money totals rebuilt by updateSummary; it is created in createButtonBar just
     * before the first updateSummary call.
     */
    private JLabel summaryLabel;
    private FilterMenuButton filterBar;
    private DateRangeChooser dateRangeFilter;
    private ChoiceLinkPanel clientFilter;
    private ChoiceLinkPanel projectFilter;
    /**
     * The billing and invoiced labels are kept in fields so updateBillingVisibility can hide them
     * together with their filters.
     */
    private JLabel billingLabel;
    private ChoiceLinkPanel billingFilter;
    private JLabel invoicedLabel;
    private ChoiceLinkPanel serviceFilter;
    private SearchField searchFilter;
    /**
     * Created in the constructor, registered with the business DAO in setBusiness and removed
     * again in release.
     */
    private BusinessDAOListener businessListener;

    // various search options for the search field
    private static final SearchField.SearchItem categoryAttribute = new SearchField.SearchItem(
            I18nSupport.getString("expense.category"), "category");
    /**
     * The keys of these items are what saveFilters stores as the search type and what
     * updateBillingVisibility compares when dropping the invoice option; buildFilter maps each
     * item to its registry filter by equals.
     */
    private static final SearchField.SearchItem descriptionAttribute = new SearchField.SearchItem(
            I18nSupport.getString("expense.description"), "description");
    private static final SearchField.SearchItem referenceAttribute = new SearchField.SearchItem(
            I18nSupport.getString("expense.reference"), "reference");
    private static final SearchField.SearchItem tagsAttribute = new SearchField.SearchItem(
            I18nSupport.getString("expense.tags"), "tags");
    private static final SearchField.SearchItem invoiceAttribute = new SearchField.SearchItem(
            I18nSupport.getString("invoice"), "invoice");
    /**
     * The label joins the client and project labels with a semicolon while the key stays
     * "project"; buildFilter maps this item to the combined client and project filter.
     */
    private static final SearchField.SearchItem projectAttribute = new SearchField.SearchItem(I18nSupport
                    .getString("client")
                    + ";"
                    + I18nSupport.getString("project"), "project");

    /**
     * Only builds and wires the components; no rows are loaded until setBusiness calls
     * expenseTable.load.
     */
    public ExpensePanel2() {
        // set Expense specific actions
        expenseTable.setEditAction(ActionManager.getInstance().getAction(ActionKeys.EXPENSE_EDIT));
        // The table gets the same edit and delete action keys that the edit and delete buttons
        // use.
        expenseTable.setDeleteAction(ActionManager.getInstance().getAction(ActionKeys.EXPENSE_DELETE));
        // listen to changes in the table to get informed about available
        // attributes, used to decide if some totals should be shown
        expenseTable.getColumnModel().addColumnModelListener(new TableColumnModelListener() {

            public void columnMoved(TableColumnModelEvent e) {
            }

            public void columnMarginChanged(ChangeEvent e) {
            }

            // Totals are shown only for the visible amount and total columns, so adding or
            // removing a column must rebuild the summary text.
            public void columnAdded(TableColumnModelEvent e) {
                updateSummary();
            }

            public void columnRemoved(TableColumnModelEvent e) {
                updateSummary();
            }

            public void columnSelectionChanged(ListSelectionEvent e) {
            }
        });

        // listen to selection changes and update the button states
        expenseTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

            public void valueChanged(ListSelectionEvent e) {
                updateButtonStates();
            }
        });

        // listen to business changes and update ui state accordingly
        businessListener = new BusinessDAOListener() {

            public void businessChanged(BusinessDAOEvent event) {
                // Acts only when the billing filter's visibility disagrees with the business's
                // billing flag, so unrelated business edits leave the filter choices alone;
                // turning billing off while the filter is visible hides it and resets it to ANY.
                if (billingFilter.isVisible() != event.getBusiness().isBillingEnabled()) {
                    updateBillingVisibility(event.getBusiness());
                }
            }
        };

        JScrollPane scrollPane = StripedTable.createStripedScrollPane(expenseTable);
        // Top and bottom matte lines only, separating the table from the filter panel above and
        // the button bar below.
        scrollPane.setBorder(BorderFactory.createMatteBorder(1, 0, 1, 0, StripedTable.BORDER_COLOR));

        setOpaque(true);
        setBackground(Color.WHITE);
        // Three columns give 4dlu side margins around a growing middle; the rows are the filter
        // panel, the growing table, a 6dlu gap, the button bar and a 4dlu bottom gap.
        setLayout(new FormLayout("4dlu, fill:pref:grow, 4dlu", "fill:pref, fill:pref:grow, 6dlu, fill:pref, 4dlu"));
        CellConstraints cc = new CellConstraints();

        add(buildFilterPanel(), cc.xyw(1, 1, 3));
        add(scrollPane, cc.xyw(1, 2, 3));
        // The button bar sits only in the middle column, so it keeps the side margins while the
        // filter panel and table span all three.
        add(createButtonBar(), cc.xy(2, 4));
    }

    /**
     * Creates the button bar with the expense actions and the totals label.
     */
    private JComponent createButtonBar() {
        final JPanel buttonBar = new JPanel();
        buttonBar.setOpaque(false);
        // add window dragging support for Mac
        if (SystemUtils.IS_OS_MAC_OSX) {
            // On the first mouse move, the listener attaches a WindowDragger for the secondary
            // toolbar frame to the bar and then removes itself, so the dragger is installed only
            // once.
            buttonBar.addMouseMotionListener(new MouseMotionAdapter() {

                public void mouseMoved(MouseEvent e) {
                    new WindowDragger(WindowManager.getInstance().getFrame(ToolbarActions.secondary), buttonBar);
                    buttonBar.removeMouseMotionListener(this);
                }
            });
        }

        // The new button builds its expense itself instead of wrapping a row value action, since
        // no selected row is involved.
        newButton = new JButton(I18nSupport.getString("common.action.new"));
        newButton.addActionListener(new AbstractAction() {

            public void actionPerformed(ActionEvent e) {
                // Picks the new expense's date from the selected range: today if the range
                // contains it, else the range start, else its stop, else today again; with
                // LAST_MONTH selected today lies outside, so the expense gets that range's start
                // date.
                DateRange range = dateRangeFilter.getSelectedRange();
                Date value;
                // is today inside the range?
                if (range.contains(new Date())) {
                    value = new Date();
                } else if (range.getStartDate() != null) {
                    // try to use the start date if available
                    value = range.getStartDate();
                } else if (range.getStopDate() != null) {
                    // try to use the stop date if available
                    value = range.getStopDate();
                } else {
                    // simply use today
                    value = new Date();
                }
                // The blank expense is handed to the EXPENSE_NEW action through setArguments just
                // before actionPerformed, so the action works on this freshly built object.
                Expense newExpense = new Expense(value, null, new Money(), "", "", "", false, new Money());
                BaseAction action = ActionManager.getInstance().getAction(ActionKeys.EXPENSE_NEW);
                action.setArguments(new Object[] { newExpense });
                action.actionPerformed(e);
            }
        });
        // These client properties put new, copy, edit, move and delete into one segmented group
        // running from first through middle to last, while tags and export each stand alone as an
        // only segment.
        newButton.putClientProperty("JButton.buttonType", "segmentedTextured");
        newButton.putClientProperty("JButton.segmentPosition", "first");
        newButton.putClientProperty("JComponent.sizeVariant", "small");
        newButton.setUI(new TexturedButtonUI() {

            public int getFocusPainting(AbstractButton b) {
                return 0;
            }
        });

        copyButton = new JButton(I18nSupport.getString("common.action.copy"));
        // The wrapper from createRowValueAction connects the shared copy action to the table;
        // CopyExpenseAction reads its expense from arguments[0] and does nothing when no arguments
        // are set.
        copyButton.addActionListener(expenseTable.createRowValueAction(ActionManager.getInstance().getAction(
                        ActionKeys.EXPENSE_COPY)));
        copyButton.putClientProperty("JButton.buttonType", "segmentedTextured");
        copyButton.putClientProperty("JButton.segmentPosition", "middle");
        copyButton.putClientProperty("JComponent.sizeVariant", "small");
        copyButton.setUI(new TexturedButtonUI() {

            public int getFocusPainting(AbstractButton b) {
                return 0;
            }
        });

        editButton = new JButton(I18nSupport.getString("common.action.edit"));
        editButton.addActionListener(expenseTable.createRowValueAction(ActionManager.getInstance().getAction(
                        ActionKeys.EXPENSE_EDIT)));
        editButton.putClientProperty("JButton.buttonType", "segmentedTextured");
        editButton.putClientProperty("JButton.segmentPosition", "middle");
        editButton.putClientProperty("JComponent.sizeVariant", "small");
        editButton.setUI(new TexturedButtonUI() {

            public int getFocusPainting(AbstractButton b) {
                return 0;
            }
        });

        tagsButton = new JButton(I18nSupport.getString("expense.tags"));
        tagsButton.addActionListener(expenseTable.createRowValueAction(ActionManager.getInstance().getAction(
                        ActionKeys.EXPENSE_EDIT_TAGS)));
        tagsButton.putClientProperty("JButton.buttonType", "segmentedTextured");
        tagsButton.putClientProperty("JButton.segmentPosition", "only");
        tagsButton.putClientProperty("JComponent.sizeVariant", "small");
        tagsButton.setUI(new TexturedButtonUI() {

            public int getFocusPainting(AbstractButton b) {
                return 0;
            }
        });

        moveButton = new JButton(I18nSupport.getString("common.action.move"));
        moveButton.addActionListener(expenseTable.createRowValueAction(ActionManager.getInstance().getAction(
                        ActionKeys.EXPENSE_MOVE)));
        moveButton.putClientProperty("JButton.buttonType", "segmentedTextured");
        moveButton.putClientProperty("JButton.segmentPosition", "middle");
        moveButton.putClientProperty("JComponent.sizeVariant", "small");
        moveButton.setUI(new TexturedButtonUI() {

            public int getFocusPainting(AbstractButton b) {
                return 0;
            }
        });

        deleteButton = new JButton(I18nSupport.getString("common.action.delete"));
        deleteButton.addActionListener(expenseTable.createRowValueAction(ActionManager.getInstance().getAction(
                        ActionKeys.EXPENSE_DELETE)));
        deleteButton.putClientProperty("JButton.buttonType", "segmentedTextured");
        deleteButton.putClientProperty("JButton.segmentPosition", "last");
        deleteButton.putClientProperty("JComponent.sizeVariant", "small");
        deleteButton.setUI(new TexturedButtonUI() {

            public int getFocusPainting(AbstractButton b) {
                return 0;
            }
        });

        exportButton = new JButton(I18nSupport.getString("table.action.export"));
        exportButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                // Export receives the table itself as its argument rather than row values, and it
                // is invoked with a null event.
                ActionManager.getInstance().getActionWithArguments(ActionKeys.EXPENSES_EXPORT, new Object[] { expenseTable })
                                .actionPerformed(null);
            }
        });
        exportButton.putClientProperty("JButton.buttonType", "segmentedTextured");
        exportButton.putClientProperty("JButton.segmentPosition", "only");
        exportButton.putClientProperty("JComponent.sizeVariant", "small");
        exportButton.setUI(new TexturedButtonUI() {

            public int getFocusPainting(AbstractButton b) {
                return 0;
            }
        });

        // The label must exist before updateSummary runs here, and the buttons before
        // updateButtonStates, since both methods write to them directly.
        summaryLabel = BottomBarPanel.createSmallLabel();
        // initialize button states
        updateButtonStates();
        // update the totals
        updateSummary();

        // Columns one to five hold the segmented buttons with no gap; tags and export follow after
        // 4dlu gaps, and the growing column ten pushes the summary label to the right edge.
        buttonBar.setLayout(new FormLayout(
                "left:pref, left:pref, left:pref, left:pref, left:pref, 4dlu, left:pref, 4dlu, left:pref, 4dlu:grow, right:pref",
                "center:pref:grow"));
        CellConstraints cc = new CellConstraints();
        buttonBar.add(newButton, cc.xy(1, 1));
        buttonBar.add(copyButton, cc.xy(2, 1));
        buttonBar.add(editButton, cc.xy(3, 1));
        buttonBar.add(moveButton, cc.xy(4, 1));
        buttonBar.add(deleteButton, cc.xy(5, 1));
        buttonBar.add(tagsButton, cc.xy(7, 1));
        buttonBar.add(exportButton, new CellConstraints(9, 1));
        buttonBar.add(summaryLabel, cc.xy(11, 1));

        return buttonBar;
    }

    @Override
    public void requestFocus() {
        // Hands focus straight to the table so keyboard navigation starts on the expense rows.
        expenseTable.requestFocus();
    }

    @Override
    public JComponent getComponent() {
        return this;
    }

    @Override
    public void release() {
        // unbind the table
        expenseTable.unregisterListeners();
        // remove our business listener from the repository
        Repository.getInstance().getDAOAccess().getBusinessDAO().removeBusinessDAOListener(businessListener);
    }

    /**
     * Builds the filter panel for attribute based expense filtering.
     * 
     * @return the filter panel.
     */
    private JPanel buildFilterPanel() {
        // create a label formatter that asks the objects for their labels
        ChoiceLinkPanel.LabelFormatter labelFormatter = new ChoiceLinkPanel.LabelFormatter() {

            public String format(Object value) {
                // Every choice offered by the four link panels, Filter.ANY included, is also cast
                // to Filter2 in buildFilter, so each link shows the filter's own label.
                return ((Filter2) value).getLabel();
            }
        };

        // Each status panel offers ANY plus two registry filters and starts on ANY until
        // setBusiness restores the saved choice.
        clientFilter = new ChoiceLinkPanel(Arrays.asList(new Object[] { Filter.ANY, FilterRegistry.activeClientExpenseFilter,
                FilterRegistry.expenseClientInactiveFilter }), labelFormatter);
        clientFilter.setName("client.filter");
        clientFilter.setSelectedObject(Filter.ANY);

        projectFilter = new ChoiceLinkPanel(Arrays.asList(new Object[] { Filter.ANY, FilterRegistry.activeProjectExpenseFilter,
                FilterRegistry.finishedProjectExpenseFilter }), labelFormatter);
        projectFilter.setName("project.filter");
        projectFilter.setSelectedObject(Filter.ANY);

        billingLabel = new JLabel(I18nSupport.getStringWithColon("expense.billing"));
        billingFilter = new ChoiceLinkPanel(Arrays.asList(new Object[] { Filter.ANY, FilterRegistry.expenseBillableFilter,
                FilterRegistry.expenseNonBillableFilter }), labelFormatter);
        billingFilter.setName("billing.filter");
        billingFilter.setSelectedObject(Filter.ANY);

        invoicedLabel = new JLabel(I18nSupport.getStringWithColon("expense.invoicedstatus.invoiced"));
        serviceFilter = new ChoiceLinkPanel(Arrays.asList(new Object[] { Filter.ANY, FilterRegistry.expenseInvoicedFilter,
                FilterRegistry.uninvoicedBillableExpenseFilter }), labelFormatter);
        serviceFilter.setName("service.filter");
        serviceFilter.setSelectedObject(Filter.ANY);

        dateRangeFilter = new DateRangeChooser();
        dateRangeFilter.setName("dateRangePicker.filter");
        // The list fixes the order of ranges shown in the chooser, beginning with ALL_DATES.
        dateRangeFilter.setRanges(Arrays.asList(new DateRange[] { DateRange.ALL_DATES, null, DateRange.TODAY,
            DateRange.THIS_WEEK, DateRange.THIS_MONTH, DateRange.THIS_YEAR, DateRange.YESTERDAY,
            DateRange.LAST_WEEK, DateRange.LAST_MONTH, DateRange.LAST_YEAR }));

        searchFilter = new SearchField();
        searchFilter.setName("searchField.filter");
        searchFilter.setColumns(25);
        // This initial option list includes invoice search; updateBillingVisibility replaces it
        // once a business is set.
        searchFilter.setOptions(Arrays.asList(new SearchField.SearchItem[] { categoryAttribute,
            descriptionAttribute, referenceAttribute, tagsAttribute, invoiceAttribute, projectAttribute }));

        // The filter menu button receives the six filter components, and setBusiness later loads
        // its stored configurations from Settings.
        filterBar = new FilterMenuButton(new ArrayList(Arrays.asList(new JPanel[] { clientFilter, projectFilter,
                    billingFilter, serviceFilter, searchFilter, dateRangeFilter })));
        // persist filter changes
        filterBar.addPropertyChangeListener("filters", new PropertyChangeListener() {

            public void propertyChange(PropertyChangeEvent evt) {
                // A new SearchList copied from the button's store is saved, and save() writes it
                // at once, whereas saveFilters only sets values.
                SearchList searchList = filterBar.getFilterStore();
                // store a copy of the search list
                Settings.getInstance().setValue(PreferenceKeys.expensesFilterConfigurations, new SearchList(searchList));
                Settings.getInstance().save();
            }
        });

        JPanel panel = StripedTable.createFiltersPanel();
        panel.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));
        // Label and component pairs alternate with 4dlu gaps; the growing column twenty pushes the
        // search field and the filter menu button to the right end.
        panel.setLayout(new FormLayout(
                "left:pref, 4dlu, left:pref, 4dlu, left:pref, 4dlu, left:pref, 4dlu, left:pref, 4dlu, left:pref, 4dlu, left:pref, 4dlu, left:pref, 4dlu, left:pref, 4dlu, left:pref, 4dlu:grow, left:pref, 4dlu, left:pref",
                "center:19dlu:grow"));
        CellConstraints cc = new CellConstraints();
        panel.add(new JLabel(I18nSupport.getStringWithColon("client")), cc.xy(1, 1));
        panel.add(clientFilter, cc.xy(3, 1));
        panel.add(new JLabel(I18nSupport.getStringWithColon("project")), cc.xy(5, 1));
        panel.add(projectFilter, cc.xy(7, 1));
        panel.add(new JLabel(I18nSupport.getStringWithColon("expense.date")), cc.xy(9, 1));
        panel.add(dateRangeFilter, cc.xy(11, 1));
        panel.add(billingLabel, cc.xy(13, 1));
        panel.add(billingFilter, cc.xy(15, 1));
        panel.add(invoicedLabel, cc.xy(17, 1));
        panel.add(serviceFilter, cc.xy(19, 1));
        panel.add(searchFilter, cc.xy(21, 1));
        panel.add(filterBar, cc.xy(23, 1));

        ComponentUtils.setSizeVariant(panel, "small");
        return panel;
    }

    @Override
    public void setBusiness(Business business) {
        // update the filter component values from the current settings
        dateRangeFilter.setSelectedRange((DateRange) Settings.getInstance().getObject(
                PreferenceKeys.expenseDaterange));
        // The search type is restored before billing visibility runs, which may swap a stored
        // invoice option for description.
        searchFilter.setSelectedOption(Settings.getInstance().getString(PreferenceKeys.expenseSearchType));
        searchFilter.setText(Settings.getInstance().getString(PreferenceKeys.expenseSearchText));
        clientFilter.setSelectedObject(Settings.getInstance().getObject(PreferenceKeys.filterExpenseClientStatus));
        projectFilter.setSelectedObject(Settings.getInstance().getObject(PreferenceKeys.filterExpenseProjectStatus));
        billingFilter.setSelectedObject(Settings.getInstance().getObject(PreferenceKeys.filterExpenseBillingStatus));
        serviceFilter.setSelectedObject(Settings.getInstance().getObject(PreferenceKeys.filterExpenseItemStatus));
        // Reads the same key that the filter menu's "filters" listener writes its copied search
        // list to.
        filterBar.setFilterStore(Settings.getInstance().getDimension(PreferenceKeys.expensesFilterConfigurations));
        // listen to business changes and update billing visibility and accompanied attributes
        Repository.getInstance().getDAOAccess().getBusinessDAO().addBusinessDAOListener(businessListener);
        updateBillingVisibility(business);
        // bind the table to the business with the current filter
        expenseTable.load(business, buildFilter());

        // listen to model changes to update the total sums
        expenseTable.getModel().addTableModelListener(new TableModelListener() {

            // Listening to the model keeps the totals in step with any row change, not only filter
            // changes.
            public void tableChanged(TableModelEvent event) {
                updateSummary();
            }
        });

        // update the totals
        updateSummary();

        // persist filter changes
        PropertyChangeListener filterListener = new PropertyChangeListener() {

            public void propertyChange(PropertyChangeEvent event) {
                saveFilters();
            }
        };
        // The persistence listeners are added only after the saved values were restored above, so
        // restoring them does not trigger saveFilters.
        clientFilter.addPropertyChangeListener("object", filterListener);
        projectFilter.addPropertyChangeListener("object", filterListener);
        billingFilter.addPropertyChangeListener("object", filterListener);
        serviceFilter.addPropertyChangeListener("object", filterListener);
        dateRangeFilter.addPropertyChangeListener("dateRange", filterListener);
        searchFilter.addSearchListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                saveFilters();
            }
        });
    }

    /**
     * Update the UI state to reflect the current billing state of the business.
     * 
     * @param business the business to check.
     */
    private void updateBillingVisibility(Business business) {
        // hide the billing related filters when billing is disabled
        if (!business.isBillingEnabled()) {
            // The billing and invoiced filters are reset to ANY before being hidden, so a hidden
            // filter is never left on another choice.
            billingFilter.setSelectedObject(Filter.ANY);
        }
        billingFilter.setVisible(business.isBillingEnabled());
        billingLabel.setVisible(business.isBillingEnabled());
        if (!business.isBillingEnabled()) {
            serviceFilter.setSelectedObject(Filter.ANY);
        }
        serviceFilter.setVisible(business.isBillingEnabled());
        invoicedLabel.setVisible(business.isBillingEnabled());
        // The current option is read before setOptions replaces the list and is set again
        // afterwards; with billing off and invoice search selected, it falls back to description,
        // since the invoice item is no longer offered.
        SearchField.SearchItem option = searchFilter.getSelectedOption();
        if (business.isBillingEnabled()) {
            searchFilter.setOptions(Arrays.asList(new SearchField.SearchItem[] { categoryAttribute,
                descriptionAttribute, referenceAttribute, tagsAttribute, invoiceAttribute, projectAttribute }));
        } else {
            searchFilter.setOptions(Arrays.asList(new SearchField.SearchItem[] { categoryAttribute,
                descriptionAttribute, referenceAttribute, tagsAttribute, projectAttribute }));
            // fall back to the description search when the invoice option is no longer available
            if (option.getKey().equals(invoiceAttribute.getKey())) {
                option = descriptionAttribute;
            }
        }
        searchFilter.setSelectedOption(option);
    }

    /**
     * Applies the current filters to the table and persists them.
     */
    private void saveFilters() {
        // update from current filter settings
        expenseTable.setTableFilter(buildFilter());
        // update the filters to their current settings
        Settings.getInstance().setValue(PreferenceKeys.filterExpenseClientStatus, clientFilter.getSelectedObject());
        Settings.getInstance().setValue(PreferenceKeys.filterExpenseProjectStatus, projectFilter.getSelectedObject());
        Settings.getInstance().setValue(PreferenceKeys.filterExpenseBillingStatus, billingFilter.getSelectedObject());
        Settings.getInstance().setValue(PreferenceKeys.filterExpenseItemStatus, serviceFilter.getSelectedObject());
        // The search option is stored by its key, which updateBillingVisibility also compares;
        // setBusiness passes the stored string back to setSelectedOption.
        Settings.getInstance().setValue(PreferenceKeys.expenseSearchType, searchFilter.getSelectedOption().getKey());
        Settings.getInstance().setValue(PreferenceKeys.expenseSearchText, searchFilter.getText());
        Settings.getInstance().setValue(PreferenceKeys.expenseDaterange, dateRangeFilter.getSelectedRange());
    }

    /**
     * Builds a composed filter from the current component configuration.
     */
    private Filter2 buildFilter() {
        // main attribute filters, based on filter state
        Filter2 clientFilterValue = (Filter2) clientFilter.getSelectedObject();
        Filter2 projectFilterValue = (Filter2) projectFilter.getSelectedObject();
        Filter2 billingFilterValue = (Filter2) billingFilter.getSelectedObject();
        Filter2 itemFilterValue = (Filter2) serviceFilter.getSelectedObject();
        // fixed date period filter
        Filter2 dateFilterValue = FilterRegistry.expenseDateFilter;
        // expenseDateFilter is a shared registry instance, so setValues overwrites its range on
        // every build and each call reconfigures that same object.
        dateFilterValue.setValues(new Object[] { dateRangeFilter.getSelectedRange() });
        // search filter
        Filter2 searchFilterValue = FilterRegistry.expenseDescriptionFilter;
        SearchField.SearchItem selectedAttribute = searchFilter.getSelectedOption();
        if (selectedAttribute.equals(descriptionAttribute)) {
            searchFilterValue = FilterRegistry.expenseDescriptionFilter;
        } else if (selectedAttribute.equals(referenceAttribute)) {
            searchFilterValue = FilterRegistry.expenseReferenceFilter;
        } else if (selectedAttribute.equals(categoryAttribute)) {
            searchFilterValue = FilterRegistry.expenseCategoryFilter;
        } else if (selectedAttribute.equals(tagsAttribute)) {
            searchFilterValue = FilterRegistry.expenseTagFilter;
        } else if (selectedAttribute.equals(projectAttribute)) {
            searchFilterValue = FilterRegistry.expenseClientProjectFilter;
        } else if (selectedAttribute.equals(invoiceAttribute)) {
            searchFilterValue = FilterRegistry.expenseInvoiceNumberSearch;
        }
        // The search text goes into whichever shared registry filter was chosen, replacing any
        // earlier value in it.
        searchFilterValue.setValues(new Object[] { searchFilter.getText() });
        // The four status filters, the date filter and the search filter are combined into one
        // AndFilter, which setBusiness loads and saveFilters sets on the table.
        return new AndFilter(Arrays.asList(new Filter2[] { clientFilterValue, projectFilterValue, billingFilterValue,
            itemFilterValue, dateFilterValue, searchFilterValue }));
    }

    /**
     * Updates the summary totals based on the current table state.
     */
    private void updateSummary() {
        // Each visible total adds a leading space, its label and its sum; with both columns
        // visible the text is a space, the amount label and sum, a space, then the total label and
        // sum; with neither visible the label is set to empty text.
        StringBuffer buffer = new StringBuffer();
        // amount sum
        if (expenseTable.isColumnVisible("expense.amount")) {
            // Sums are taken over every object the table model holds, through the
            // ExpenseTableModel cast, and each MoneyBag result is appended in its string form.
            MoneyBag storeSum = Expense.getAmount(((ExpenseTableModel) expenseTable.getModel()).getObjects());
            buffer.append(" ");
            buffer.append(I18nSupport.getStringWithColon("expense.amount") + " " + storeSum);
        }
        // total sum
        if (expenseTable.isColumnVisible("expense.total")) {
            MoneyBag invoicedSum = Expense.getTotal(((ExpenseTableModel) expenseTable.getModel()).getObjects());
            buffer.append(" ");
            buffer.append(I18nSupport.getStringWithColon("expense.total") + " " + invoicedSum);
        }

        summaryLabel.setText(buffer.toString());
    }

    /**
     * Updates the button states based on table state information (current selection etc.).
     */
    private void updateButtonStates() {
        // Works on the row values of the selected rows; when that list is empty, every button but
        // new is disabled.
        List expenses = expenseTable.getRowValues(expenseTable.getSelectedRows());
        // Any invoiced expense in the selection blocks edit, move and delete but not copy or tags;
        // two selected uninvoiced expenses enable move, delete and tags, while copy and edit need
        // exactly one.
        boolean hasInvoicedExpense = Expense.hasInvoiced(expenses);
        
        newButton.setEnabled(true);
        copyButton.setEnabled(expenses.size() == 1);
        editButton.setEnabled(!hasInvoicedExpense && expenses.size() == 1);
        moveButton.setEnabled(!hasInvoicedExpense && !expenses.isEmpty());
        deleteButton.setEnabled(!hasInvoicedExpense && !expenses.isEmpty());
        tagsButton.setEnabled(!expenses.isEmpty());
    }
}
