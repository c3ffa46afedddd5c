/*
 * Shows a project's expenses in a table, with a filter bar above it and a toolbar below it that
 * holds an add button and a totals label. A change to the date range, to the billing, invoiced or
 * reimbursement choice links, or to the search field goes through applyFilters. applyFilters ANDs
 * five filters into the table and saves each choice to AppSettings. setProject restores those
 * saved choices and ties the totals label to table model changes. It also shows or hides the
 * billing and reimbursement filters to suit the project's business. The constructor only builds
 * components, so both add actions pass a null project until setProject has run.
 */
package com.branolio.ui.expense;

import com.branolio.common.swing.action.ActionManager;
import com.branolio.common.swing.action.BaseAction;
import com.branolio.common.swing.columns.StripedTable;
import com.branolio.common.swing.toolbar.WindowManager;
import com.explodingpixels.macwidgets.MacIcons;
import com.explodingpixels.widgets.WindowDragger;
import com.branolio.actions.ActionIds;
import com.branolio.common.I18nSupport;
import com.branolio.common.filter.AndFilter;
import com.branolio.common.filter.Filter2;
import com.branolio.common.money.MoneyBag;
import com.branolio.common.settings.AppSettings;
import com.branolio.common.swing.BottomBarPanel;
import com.branolio.common.swing.ChoiceLinkPanel;
import com.branolio.common.swing.ComponentUtils;
import com.branolio.common.swing.PaddedIcon;
import com.branolio.common.swing.SearchField;
import com.branolio.common.swing.SolidBorder;
import com.branolio.common.swing.table.EdtTableModelListener;
import com.branolio.common.swing.table.MultiRowSelectionListener;
import com.branolio.data.Business;
import com.branolio.data.DateRange;
import com.branolio.data.Expense;
import com.branolio.data.Project;
import com.branolio.data.TaxAmountsBag;
import com.branolio.repository.Repository;
import com.branolio.ui.DialogKeys;
import com.branolio.ui.RunMode;
import com.branolio.util.FilterRegistry;
import com.branolio.util.dialogs.DateRangeSelector;
import com.branolio.util.dialogs.SwingUtils;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.Sizes;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractAction;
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

public class ExpensePanel extends JPanel {
    private JButton addButton;
    private ExpenseTable2 expenseTable;
    private JLabel totalLabel;
    private Project project;
    private DateRangeSelector dateRangePicker;
    private SearchField searchField;
    /**
     * Static search items shared by every panel instance; applyFilters picks the search filter by
     * comparing the selected item against these with equals, and the selected item's key is what
     * gets saved under projectExpenseSearchType.
     */
    private static final SearchField.SearchItem creatorColumn = new SearchField.SearchItem(I18nSupport.getString("expense.creator"), "creator");
    private static final SearchField.SearchItem categoryColumn = new SearchField.SearchItem(I18nSupport .getString("expense.category"), "category");
    private static final SearchField.SearchItem descriptionColumn = new SearchField.SearchItem(I18nSupport .getString("expense.description"), "description");
    private static final SearchField.SearchItem referenceColumn = new SearchField.SearchItem(I18nSupport .getString("expense.reference"), "reference");
    private static final SearchField.SearchItem tagsColumn = new SearchField.SearchItem(I18nSupport .getString("expense.tags"), "tags");
    private static final SearchField.SearchItem invoiceColumn = new SearchField.SearchItem(I18nSupport  .getString("invoice"), "invoice");
    private JLabel billingLabel;
    private ChoiceLinkPanel billingFilter;
    private JLabel invoicedLabel;
    private ChoiceLinkPanel serviceFilter;
    private JLabel reimbursementLabel;
    private ChoiceLinkPanel reimbursementFilter;

    /**
     * Builds the search field's item list in a fixed order: category, description, reference and
     * tags always, then invoice only when invoicing applies, then creator only outside standalone
     * mode. For example, invoiceEnabled false with RunMode.STANDALONE gives just the four base
     * items.
     */
    private static List<SearchField.SearchItem> columnsFor(boolean invoiceEnabled, RunMode runMode) {
        List<SearchField.SearchItem> items = new ArrayList<SearchField.SearchItem>();
        items.add(categoryColumn);
        items.add(descriptionColumn);
        items.add(referenceColumn);
        items.add(tagsColumn);
        if (invoiceEnabled) {
            items.add(invoiceColumn);
        }
        if (!runMode.equals(RunMode.STANDALONE)) {
            items.add(creatorColumn);
        }
        return items;
    }

    public ExpensePanel() {
        buildLayout();
    }

    /**
     * Wires the panel to a project and restores the last filter state from AppSettings. It must
     * run after buildLayout, because it uses the table, the picker, the search field and the
     * choice panels that buildLayout creates.
     */
    public void setProject(Project project) {
        this.project = project;
        expenseTable.setProject(project);
        // Keeps the count and sums in the toolbar in step with rows added, removed or edited in
        // the model.
        expenseTable.getModel().addTableModelListener(new EdtTableModelListener() {
            @Override
            public void onTableModelChanged(TableModelEvent tableModelEvent) {
                updateTotalsLabel();
            }
        });
        // All five saved values are read before any widget is set. Each setter below may fire a
        // listener that calls applyFilters, and applyFilters writes the widgets' current values
        // back into these same settings. Reading later could then pick up a value just overwritten
        // by a half-restored filter bar.
        String searchType = AppSettings.getInstance().getString(com.branolio.config.AppSettings.projectExpenseSearchType);
        DateRange dateRange = (DateRange) AppSettings.getInstance().getRawValue(com.branolio.config.AppSettings.projectExpenseDateRange);
        Filter2 billingFilterValue = (Filter2) AppSettings.getInstance().getRawValue(com.branolio.config.AppSettings.projectExpenseBilling);
        Filter2 invoicedFilterValue = (Filter2) AppSettings.getInstance().getRawValue(com.branolio.config.AppSettings.projectExpenseItemStatus);
        Filter2 reimbursementFilterValue = (Filter2) AppSettings.getInstance().getRawValue(com.branolio.config.AppSettings.projectExpenseReimbursementStatus);
        dateRangePicker.setDateRange(dateRange);
        searchField.setSelectedKey(searchType);
        billingFilter.setValue(billingFilterValue);
        serviceFilter.setValue(invoicedFilterValue);
        reimbursementFilter.setValue(reimbursementFilterValue);
        updateTotalsLabel();
        // Runs last so that the search item list and the column widths match the project's
        // business after the saved filters are in place.
        updateFieldVisibility(project.getClient().getBusiness());
    }

    public void refresh() {
        expenseTable.release();
    }

    /**
     * Builds the table, its listeners and the three stacked areas. The filter panel is created
     * before the toolbar, so totalLabel only exists once createToolbar has run.
     */
    private void buildLayout() {
        expenseTable = new ExpenseTable2();
        // The table's own new action and the toolbar's add button both run the shared EXPENSE_NEW
        // action, passing the current project as its value at the moment of the click.
        expenseTable.setNewAction(new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent actionEvent) {
                BaseAction action = ActionManager.getInstance().getAction(ActionIds.EXPENSE_NEW);
                action.setValues(new Object[]{project});
                action.actionPerformed(actionEvent);
            }
        });
        expenseTable.setEditAction(ActionManager.getInstance().getAction(ActionIds.EXPENSE_EDIT));
        // updateTotalsLabel chooses which sums to show with isColumnVisible, so adding or removing
        // a column must rebuild the label. Moves and margin changes do not affect the totals and
        // are ignored.
        expenseTable.getColumnModel().addColumnModelListener(new TableColumnModelListener() {
            @Override
            public void columnAdded(TableColumnModelEvent tableColumnModelEvent) {
                updateTotalsLabel();
            }

            @Override
            public void columnRemoved(TableColumnModelEvent tableColumnModelEvent) {
                updateTotalsLabel();
            }

            @Override
            public void columnSelectionChanged(ListSelectionEvent listSelectionEvent) {
            }

            @Override
            public void columnMoved(TableColumnModelEvent tableColumnModelEvent) {
            }

            @Override
            public void columnMarginChanged(ChangeEvent changeEvent) {
            }
        });
        // A change to the multi-row selection also rebuilds the totals label, through the same
        // updateTotalsLabel path as model and column changes.
        expenseTable.getSelectionModel().addListSelectionListener(new MultiRowSelectionListener(expenseTable) {
            @Override
            protected void onMultiRowSelectionChanged(ListSelectionEvent listSelectionEvent) {
                updateTotalsLabel();
            }
        });
        JScrollPane tableScroll = StripedTable.createStripedScrollPane(expenseTable);
        tableScroll.setBorder(new SolidBorder(1, 1, 1, 1));
        setOpaque(false);
        // Row 1 holds the filter bar and row 2 the table, which takes all spare height. Row 3 is a
        // fixed 6dlu gap and row 4 holds the toolbar.
        setLayout(new FormLayout("min:grow", "pref, fill:pref:grow, 6dlu, pref"));
        CellConstraints cc = new CellConstraints();
        add(createFilterPanel(), cc.xy(1, 1));
        add(tableScroll, cc.xy(1, 2));
        add(createToolbar(), cc.xy(1, 4));
    }

    private JComponent createToolbar() {
        final JComponent expenseToolBar = SwingUtils.createToolBar();
        if (SystemUtils.IS_OS_MAC_OSX) {
            // the dragger is installed lazily, once the toolbar sits in its window
            expenseToolBar.addMouseMotionListener(new MouseMotionAdapter() {
                @Override
                public void mouseMoved(MouseEvent mouseEvent) {
                    // The frame is looked up only at this point because the toolbar must already
                    // be inside a window for findFrame to return one.
                    new WindowDragger(WindowManager.getInstance().findFrame(DialogKeys.dialogKey), expenseToolBar);
                    // Removing the listener from inside itself means only the first mouse move
                    // creates a WindowDragger.
                    expenseToolBar.removeMouseMotionListener(this);
                }
            });
        }
        addButton = SwingUtils.createToolButton(null, new PaddedIcon(MacIcons.PLUS, 20, 16), new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent actionEvent) {
                BaseAction action = ActionManager.getInstance().getAction(ActionIds.EXPENSE_NEW);
                action.setValues(new Object[]{project});
                action.actionPerformed(actionEvent);
            }
        });
        totalLabel = BottomBarPanel.createSmallLabel();
        // Fills the label once at creation, before any model or selection event has occurred.
        updateTotalsLabel();
        // The growing 4dlu middle column pushes the totals label to the right edge and keeps the
        // add button on the left.
        expenseToolBar.setLayout(new FormLayout("left:pref, 4dlu:grow, right:pref", "center:pref:grow"));
        CellConstraints cc = new CellConstraints();
        expenseToolBar.add(addButton, cc.xy(1, 1));
        expenseToolBar.add(totalLabel, cc.xy(3, 1));
        return expenseToolBar;
    }

    private JPanel createFilterPanel() {
        // Every choice held by the three ChoiceLinkPanels is a Filter2, so each link shows that
        // filter's label.
        ChoiceLinkPanel.LabelFormatter labelFormatter = new ChoiceLinkPanel.LabelFormatter() {
            @Override
            public String format(Object object) {
                return ((Filter2) object).getLabel();
            }
        };
        // One listener is shared by the date picker and all three choice panels, so any change
        // re-runs the whole filter chain rather than updating a single filter.
        PropertyChangeListener filterChangeListener = new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                applyFilters();
            }
        };
        dateRangePicker = new DateRangeSelector();
        dateRangePicker.setName("dateRangePicker.filter");
        // The null entries split the list into three groups: all dates, the current periods, and
        // the previous periods.
        dateRangePicker.setRanges(Arrays.asList(new DateRange[]{DateRange.ALL_DATES,
                null, DateRange.TODAY, DateRange.THIS_WEEK, DateRange.THIS_MONTH, DateRange.THIS_YEAR,
                null, DateRange.YESTERDAY, DateRange.LAST_WEEK, DateRange.LAST_MONTH, DateRange.LAST_YEAR}));
        dateRangePicker.addPropertyChangeListener("dateRange", filterChangeListener);
        billingLabel = new JLabel(I18nSupport.getStringWithColon("expense.billing"));
        billingFilter = new ChoiceLinkPanel(Arrays.asList(new Object[]{
                Filter2.ANY, FilterRegistry.expenseBillableFilter, FilterRegistry.expenseNonBillableFilter}),
                labelFormatter);
        billingFilter.setName("billing.filter");
        // Each choice panel starts at Filter2.ANY, which applyFilters passes into the AndFilter
        // like any other choice.
        billingFilter.setValue(Filter2.ANY);
        billingFilter.addPropertyChangeListener("object", filterChangeListener);
        invoicedLabel = new JLabel(I18nSupport.getStringWithColon("expense.invoicedstatus.invoiced"));
        // This is the invoiced-status filter; its value is saved under projectExpenseItemStatus.
        serviceFilter = new ChoiceLinkPanel(Arrays.asList(new Object[]{
                Filter2.ANY, FilterRegistry.expenseInvoicedFilter, FilterRegistry.uninvoicedBillableExpenseFilter}),
                labelFormatter);
        serviceFilter.setName("service.filter");
        serviceFilter.setValue(Filter2.ANY);
        serviceFilter.addPropertyChangeListener("object", filterChangeListener);
        reimbursementLabel = new JLabel(I18nSupport.getStringWithColon("expense.reimbursement"));
        reimbursementFilter = new ChoiceLinkPanel(Arrays.asList(new Object[]{
                Filter2.ANY, FilterRegistry.expenseReimbursementReviewedFilter, FilterRegistry.expenseReimbursementApprovedFilter,
                FilterRegistry.expensePaidFilter, FilterRegistry.nonReimbursableExpenseFilter,
                FilterRegistry.rejectedReimbursementFilter, FilterRegistry.expenseReimbursementSubmittedFilter, FilterRegistry.reimbursableExpenseFilter}),
                labelFormatter);
        reimbursementFilter.setName("reimbursement.filter");
        reimbursementFilter.setValue(Filter2.ANY);
        reimbursementFilter.addPropertyChangeListener("object", filterChangeListener);
        searchField = new SearchField();
        searchField.setName("searchField.filter");
        searchField.setColumns(25);
        searchField.setDefaultItem(descriptionColumn);
        // The invoice item is offered here whatever the business; updateFieldVisibility later
        // replaces the list using the business's billing flag.
        searchField.setItems(columnsFor(true, (RunMode) AppSettings.getInstance().getRawValue(com.branolio.config.AppSettings.applicationMode)));
        // Each search event re-applies every filter and saves the search type along with the other
        // choices.
        searchField.addSearchListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent actionEvent) {
                applyFilters();
            }
        });
        JPanel filterPanel = new JPanel();
        filterPanel.setOpaque(true);
        filterPanel.setBorder(BorderFactory.createCompoundBorder(new SolidBorder(0, 1, 0, 1), 
                BorderFactory.createEmptyBorder(0, 5, 0, 5)));
        // Odd columns hold the nine components and even columns are 4dlu gaps. Column 16 grows,
        // which pushes the search field in column 17 to the right edge. updateFieldVisibility
        // depends on this numbering when it collapses columns 5 to 12.
        filterPanel.setLayout(new FormLayout("left:pref, 4dlu, left:pref, 4dlu, left:pref, 4dlu, left:pref, 4dlu, " +
                "left:pref, 4dlu, left:pref, 4dlu, left:pref, 4dlu, left:pref, 4dlu:grow, left:pref",
                "center:19dlu:grow"));
        CellConstraints cc = new CellConstraints();
        filterPanel.add(new JLabel(I18nSupport.getStringWithColon("expense.date")), cc.xy(1, 1));
        filterPanel.add(dateRangePicker, cc.xy(3, 1));
        filterPanel.add(billingLabel, cc.xy(5, 1));
        filterPanel.add(billingFilter, cc.xy(7, 1));
        filterPanel.add(invoicedLabel, cc.xy(9, 1));
        filterPanel.add(serviceFilter, cc.xy(11, 1));
        filterPanel.add(reimbursementLabel, cc.xy(13, 1));
        filterPanel.add(reimbursementFilter, cc.xy(15, 1));
        filterPanel.add(searchField, cc.xy(17, 1));
        // Applied last so that the small size variant reaches every component just added to the
        // panel.
        ComponentUtils.setSizeVariant(filterPanel, "small");
        return filterPanel;
    }

    /**
     * Hides the billing and invoiced filters when the business has billing off, and hides the
     * reimbursement filter unless the repository holds more than one person. For example, with a
     * single person that filter and its label are hidden whatever the billing setting is.
     */
    private void updateFieldVisibility(Business business) {
        billingFilter.setVisible(business.isBillingEnabled());
        billingLabel.setVisible(business.isBillingEnabled());
        serviceFilter.setVisible(business.isBillingEnabled());
        invoicedLabel.setVisible(business.isBillingEnabled());
        reimbursementFilter.setVisible(Repository.getInstance().getData().getPeople().size() > 1);
        reimbursementLabel.setVisible(Repository.getInstance().getData().getPeople().size() > 1);
        // Refreshes the search items with the business's billing flag, so the invoice search item
        // appears only when billing is enabled.
        searchField.setItems(columnsFor(business.isBillingEnabled(), (RunMode) AppSettings.getInstance().getRawValue(com.branolio.config.AppSettings.applicationMode)));
        // columns 5 to 12 hold the billing and invoiced filters; collapse them when billing is off
        FormLayout layout = (FormLayout) billingFilter.getParent().getLayout();
        if (business.isBillingEnabled()) {
            layout.setColumnSpec(5, new ColumnSpec(Sizes.PREFERRED));
            layout.setColumnSpec(6, new ColumnSpec(Sizes.DLUX4));
            layout.setColumnSpec(7, new ColumnSpec(Sizes.PREFERRED));
            layout.setColumnSpec(8, new ColumnSpec(Sizes.DLUX4));
            layout.setColumnSpec(9, new ColumnSpec(Sizes.PREFERRED));
            layout.setColumnSpec(10, new ColumnSpec(Sizes.DLUX4));
            layout.setColumnSpec(11, new ColumnSpec(Sizes.PREFERRED));
            layout.setColumnSpec(12, new ColumnSpec(Sizes.DLUX4));
        } else {
            layout.setColumnSpec(5, new ColumnSpec(Sizes.ZERO));
            layout.setColumnSpec(6, new ColumnSpec(Sizes.ZERO));
            layout.setColumnSpec(7, new ColumnSpec(Sizes.ZERO));
            layout.setColumnSpec(8, new ColumnSpec(Sizes.ZERO));
            layout.setColumnSpec(9, new ColumnSpec(Sizes.ZERO));
            layout.setColumnSpec(10, new ColumnSpec(Sizes.ZERO));
            layout.setColumnSpec(11, new ColumnSpec(Sizes.ZERO));
            layout.setColumnSpec(12, new ColumnSpec(Sizes.ZERO));
        }
    }

    private void applyFilters() {
        // The date and search filters are static FilterRegistry objects whose values are
        // overwritten on each call, so every user of these objects sees the latest date range and
        // search text.
        Filter2 dateRangeFilter = FilterRegistry.expenseDateFilter;
        dateRangeFilter.setValues(new Object[]{dateRangePicker.getDateRange()});
        // The description filter is the fallback when the selected item matches none of the six
        // static items.
        Filter2 searchFilter = FilterRegistry.expenseDescriptionFilter;
        SearchField.SearchItem selectedItem = searchField.getSelectedItem();
        // The search field's selected item decides which text filter gets the typed text; for
        // example, the tags item routes the text to expenseTagFilter.
        if (selectedItem.equals(descriptionColumn)) {
            searchFilter = FilterRegistry.expenseDescriptionFilter;
        } else if (selectedItem.equals(referenceColumn)) {
            searchFilter = FilterRegistry.expenseReferenceFilter;
        } else if (selectedItem.equals(creatorColumn)) {
            searchFilter = FilterRegistry.expenseCreatorFilter;
        } else if (selectedItem.equals(categoryColumn)) {
            searchFilter = FilterRegistry.expenseCategoryFilter;
        } else if (selectedItem.equals(tagsColumn)) {
            searchFilter = FilterRegistry.expenseTagFilter;
        } else if (selectedItem.equals(invoiceColumn)) {
            searchFilter = FilterRegistry.expenseInvoiceNumberSearch;
        }
        // The text is set on the chosen filter only; the other text filters keep whatever values
        // they held before.
        searchFilter.setValues(new Object[]{searchField.getText()});
        Filter2 billingFilterValue = (Filter2) billingFilter.getValue();
        Filter2 serviceFilterValue = (Filter2) serviceFilter.getValue();
        Filter2 reimbursementFilterValue = (Filter2) reimbursementFilter.getValue(); 
        // An expense is shown only if it passes all five filters. A choice panel left on ANY still
        // takes one of the five places.
        expenseTable.setTableFilter(new AndFilter(Arrays.asList(
                new Filter2[]{dateRangeFilter, billingFilterValue, serviceFilterValue, reimbursementFilterValue, searchFilter})));
        // The choices are saved after every change, so the next setProject call restores the state
        // the user last left.
        AppSettings.getInstance().setValue(com.branolio.config.AppSettings.projectExpenseSearchType, selectedItem.getKey());
        AppSettings.getInstance().setValue(com.branolio.config.AppSettings.projectExpenseDateRange, dateRangePicker.getDateRange());
        AppSettings.getInstance().setValue(com.branolio.config.AppSettings.projectExpenseBilling, billingFilterValue);
        AppSettings.getInstance().setValue(com.branolio.config.AppSettings.projectExpenseItemStatus, serviceFilterValue);
        AppSettings.getInstance().setValue(com.branolio.config.AppSettings.projectExpenseReimbursementStatus, reimbursementFilterValue);
    }

    /**
     * Builds the toolbar text from the table's total row count and the values of its total rows.
     * It appends one comma-separated part for each of the amount, tax amounts and total columns
     * that is visible. With only the amount column visible, the text is the expenses count
     * followed by a single amount part.
     */
    private void updateTotalsLabel() {
        StringBuffer sb = new StringBuffer();
        sb.append(I18nSupport.getStringWithColon("expenses") + " " + expenseTable.getTotalRowsCount());
        List data = expenseTable.getTotalRowsValues();
        if (expenseTable.isColumnVisible("expense.amount")) {
            MoneyBag total = Expense.getAmount(data);
            sb.append(",  ");
            sb.append(I18nSupport.getStringWithColon("expense.amount") + " " + total);
        }
        if (expenseTable.isColumnVisible("expense.taxamounts")) {
            TaxAmountsBag totalTaxAmounts = Expense.getTaxAmountsBag(data);
            sb.append(",  ");
            // An empty tax bag shows "N/A" instead of an empty value.
            sb.append(I18nSupport.getStringWithColon("expense.taxamounts") + " " + (totalTaxAmounts.isEmpty() ? "N/A" : totalTaxAmounts));
        }
        if (expenseTable.isColumnVisible("expense.total")) {
            MoneyBag total = Expense.getTotal(data);
            sb.append(",  ");
            sb.append(I18nSupport.getStringWithColon("expense.total") + " " + total);
        }
        totalLabel.setText(sb.toString());
    }
}
