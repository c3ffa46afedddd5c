/*
 * Builds the expenses view: a row of filters, then a striped ExpenseTable, then a tool bar with an
 * add button and a totals label. The filter selections are combined into one table filter by
 * buildTableFilter. saveFilters pushes that filter into the table and writes each choice to
 * AppSettings, and init reads the choices back before the table is loaded. init must follow
 * construction, because it restores the filters, registers the business listener and loads the
 * data; dispose removes that listener. The totals label is recomputed on column, multi-row
 * selection and model changes. The business's billing setting decides whether the billing and
 * invoiced filters appear and whether their layout columns are collapsed.
 */
package com.branolio.ui.expense;

import com.branolio.common.swing.action.ActionManager;
import com.branolio.common.swing.columns.StripedTable;
import com.branolio.common.swing.toolbar.WindowManager;
import com.explodingpixels.macwidgets.MacIcons;
import com.explodingpixels.widgets.WindowDragger;
import com.branolio.actions.ActionIds;
import com.branolio.common.I18nSupport;
import com.branolio.common.filter.AndFilter;
import com.branolio.common.filter.Filter2;
import com.branolio.common.filter.FilterConfiguration;
import com.branolio.common.money.MoneyBag;
import com.branolio.common.settings.AppSettings;
import com.branolio.common.swing.ChoiceLinkPanel;
import com.branolio.common.swing.ComponentUtils;
import com.branolio.common.swing.PaddedIcon;
import com.branolio.common.swing.SearchField;
import com.branolio.common.swing.SearchField.SearchItem;
import com.branolio.common.swing.SolidBorder;
import com.branolio.common.swing.table.EdtTableModelListener;
import com.branolio.common.swing.table.MultiRowSelectionListener;
import com.branolio.data.Business;
import com.branolio.data.DateRange;
import com.branolio.data.Expense;
import com.branolio.data.TaxAmountsBag;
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

public class ExpensesPanel extends JPanel implements View
{
	/**
	 * Created with the panel so the constructor can attach actions and listeners before any data
	 * is loaded.
	 */
	protected ExpenseTable expenseTable = new ExpenseTable();
	
	/**
	 * Created in createToolBar and bound to the same new-expense action as the table.
	 */
	protected JButton addButton;
	
	/**
	 * Written only by updateTotalsLabel.
	 */
	private JLabel totalsLabel;
	
	/**
	 * Keeps the user's saved filter configurations, which are persisted whenever its "filters"
	 * property changes.
	 */
	private FilterBar filterBar;

	// Filter bar
	private DateRangeSelector dateRangeFilter;
	private ChoiceLinkPanel clientFilter;
	private ChoiceLinkPanel projectFilter;
	/**
	 * The labels are kept in fields so updateBillingVisibility can hide them together with their
	 * filters.
	 */
	private JLabel billingLabel;
	private ChoiceLinkPanel billingFilter;
	private JLabel invoicedLabel;
	private ChoiceLinkPanel serviceFilter;
	private JLabel reimbursementLabel;
	private ChoiceLinkPanel reimbursementFilter;
	private SearchField searchFilter;
	
	/**
	 * Created in the constructor, registered in init and removed in dispose.
	 */
	private BusinessDAOListener businessListener;


	/**
	 * Each search item pairs a translated label with a key; the key is what saveFilters stores,
	 * and buildTableFilter matches the selected item against these constants with equals.
	 */
	private static final SearchItem creatorColumn = new SearchItem(
			I18nSupport.getString("expense.creator"), "creator");
	private static final SearchItem categoryColumn = new SearchItem(
			I18nSupport.getString("expense.category"), "category");
	private static final SearchItem descriptionColumn = new SearchItem(
			I18nSupport.getString("expense.description"), "description");
	private static final SearchItem referenceColumn = new SearchItem(
			I18nSupport.getString("expense.reference"), "reference");
	private static final SearchItem tagsColumn = new SearchItem(
			I18nSupport.getString("expense.tags"), "tags");
	private static final SearchItem invoiceColumn = new SearchItem(
			I18nSupport.getString("invoice"), "invoice");
	/**
	 * The label joins the client and project captions with ";" because one search covers both.
	 */
	private static final SearchItem projectColumn = new SearchItem(I18nSupport
			.getString("client")
			+ ";" + I18nSupport.getString("project"), "project");

	/**
	 * Builds the search choices in a fixed order. The invoice item is added only when
	 * inludeInvoice is set, and the creator item only outside STANDALONE mode. For example, with
	 * billing off in STANDALONE mode the list is category, description, reference, tags, project
	 * (five items), while with billing on in any other mode it holds all seven.
	 */
	private static List<SearchItem> getColumns(boolean inludeInvoice, RunMode runMode)
	{
		List<SearchItem> value = new ArrayList<SearchItem>();

		value.add(categoryColumn);
		value.add(descriptionColumn);
		value.add(referenceColumn);
		value.add(tagsColumn);

		if (inludeInvoice)
			value.add(invoiceColumn);

		value.add(projectColumn);
		if(!runMode.equals(RunMode.STANDALONE))
			value.add(creatorColumn);

		return value;
	}

	public ExpensesPanel()
	{
		// The new, edit and delete actions come from the shared ActionManager, so the table
		// triggers the same commands as the rest of the application.
		expenseTable.setNewAction(ActionManager.getInstance().getAction(
				ActionIds.EXPENSE_NEW));
		expenseTable.setEditAction(ActionManager.getInstance().getAction(
				ActionIds.EXPENSE_EDIT));
		expenseTable.setDeleteAction(ActionManager.getInstance().getAction(
				ActionIds.EXPENSE_DELETE));

		// The totals label sums only the visible amount, tax and total columns, so it must be
		// rebuilt whenever a column is shown or hidden.
		expenseTable.getColumnModel().addColumnModelListener(
				new TableColumnModelListener()
				{
					@Override
					public void columnSelectionChanged(ListSelectionEvent arg0)
					{
					}

					@Override
					public void columnMoved(TableColumnModelEvent arg0)
					{
					}

					@Override
					public void columnMarginChanged(ChangeEvent arg0)
					{
					}

					@Override
					public void columnRemoved(TableColumnModelEvent arg0)
					{
						updateTotalsLabel();
					}

					@Override
					public void columnAdded(TableColumnModelEvent arg0)
					{
						updateTotalsLabel();
					}
				});

		// The totals are computed from expenseTable.getTotalRowsValues(), so a change in the
		// multi-row selection triggers a recompute.
		expenseTable.getSelectionModel().addListSelectionListener(
				new MultiRowSelectionListener(expenseTable)
				{
					@Override
					protected void onMultiRowSelectionChanged(
							ListSelectionEvent event)
					{
						updateTotalsLabel();
					}
				});

		businessListener = new BusinessDAOListener() {

			@Override
			public void businessChanged(BusinessDAOEvent event)
			{
				// The layout is reworked only when the filter's visibility no longer matches the
				// business's billing flag, so other business changes leave it alone.
				if (billingFilter.isVisible() != event.getBusiness().isBillingEnabled())
					updateBillingVisibility(event.getBusiness());
			}
		};

		JScrollPane scrollPane = StripedTable.createStripedScrollPane(expenseTable);
		// Draws only top and bottom lines, so the table joins the filter row and the tool bar
		// without side borders.
		scrollPane.setBorder(new SolidBorder(1, 0, 1, 0));

		setOpaque(false);
		// Rows: filter strip, table (the only row that grows), 6dlu gap, tool bar, 4dlu bottom
		// margin.
		setLayout(new FormLayout("4dlu, fill:pref:grow, 4dlu",
				"fill:pref, fill:pref:grow, 6dlu, fill:pref, 4dlu"));
		CellConstraints cc = new CellConstraints();
		// The filter panel has to exist before init runs, because init restores values into its
		// components.
		add(createFilterPanel(), cc.xyw(1, 1, 3));
		add(scrollPane, cc.xyw(1, 2, 3));
		add(createToolBar(), cc.xy(2, 4));
	}

	/**
	 * Lays out the add button on the left and the totals label on the right, with a growing gap
	 * between them.
	 */
	private JComponent createToolBar()
	{
		final JComponent toolBar = SwingUtils.createToolBar();

		// On Mac, let the user drag the window by the tool bar.
		if (SystemUtils.IS_OS_MAC_OSX)
		{
			// The dragger is attached on the first mouse move over the tool bar, when the frame
			// can be found.
			toolBar.addMouseMotionListener(new MouseMotionAdapter()
			{
				@Override
				public void mouseMoved(MouseEvent e)
				{
					// jump to the parent frame and allow the user to
					// drag it.
					new WindowDragger(WindowManager.getInstance().findFrame(DialogKeys.dialogKey), toolBar);

					// remove this mouse motion listener since we only
					// need to add the window dragger once.
					toolBar.removeMouseMotionListener(this);
				}
			});
		}

		addButton = SwingUtils.createToolButton(null,
				new PaddedIcon(MacIcons.PLUS, 20, 16), ActionManager.getInstance().getAction(
						ActionIds.EXPENSE_NEW));
		totalsLabel = com.branolio.common.swing.BottomBarPanel.createSmallLabel();
		// Gives the label text right away, before init has loaded any data.
		updateTotalsLabel();

		// The growing middle column keeps the totals label against the right edge.
		toolBar.setLayout(new FormLayout("left:pref, 4dlu:grow, right:pref", //$NON-NLS-1$
						"center:pref:grow")); //$NON-NLS-1$
		CellConstraints cc = new CellConstraints();
		toolBar.add(addButton, cc.xy(1, 1));
		toolBar.add(totalsLabel, cc.xy(3, 1));

		return toolBar;
	}

	@Override
	public void requestFocus()
	{
		expenseTable.requestFocus();
	}

	@Override
	public JComponent getComponent()
	{
		return this;
	}

	@Override
	public void dispose()
	{
		// Undoes the registrations made by init, so the panel no longer receives business or table
		// events.
		expenseTable.unregisterListeners();
		Repository.getInstance().getDAOAccess().getBusinessDAO().removeBusinessDAOListener(
				businessListener);
	}

	/**
	 * Builds the filter strip. Every choice panel starts at Filter2.ANY until init restores the
	 * saved values, and the label formatter shows each choice by its Filter2 label.
	 */
	private JPanel createFilterPanel()
	{
		ChoiceLinkPanel.LabelFormatter formatter = new ChoiceLinkPanel.LabelFormatter()
		{
			@Override
			public String format(Object object)
			{
				return ((Filter2) object).getLabel();
			}
		};

		// Visible filters
		clientFilter = new ChoiceLinkPanel(Arrays.asList(new Object[] { Filter2.ANY,
				FilterRegistry.activeClientExpenseFilter,
				FilterRegistry.expenseClientInactiveFilter	}), formatter);
		clientFilter.setName("client.filter");
		// The default value for the client filter until init restores the saved one.
		clientFilter.setValue(Filter2.ANY);

		projectFilter = new ChoiceLinkPanel(Arrays.asList(new Object[] { Filter2.ANY,
				FilterRegistry.activeProjectExpenseFilter,
				FilterRegistry.suspendedProjectExpenseFilter,
				FilterRegistry.finishedProjectExpenseFilter,
				FilterRegistry.expenseProjectCancelledFilter }), formatter);
		projectFilter.setName("project.filter");
		projectFilter.setValue(Filter2.ANY);

		billingLabel = new JLabel(I18nSupport.getStringWithColon("expense.billing"));
		billingFilter = new ChoiceLinkPanel(Arrays.asList(new Object[] { Filter2.ANY,
				FilterRegistry.expenseBillableFilter,
				FilterRegistry.expenseNonBillableFilter }), formatter);
		billingFilter.setName("billing.filter");
		billingFilter.setValue(Filter2.ANY);

		// The invoiced filter is held in the serviceFilter field; its value is saved under the
		// item status setting.
		invoicedLabel = new JLabel(I18nSupport.getStringWithColon("expense.invoicedstatus.invoiced"));
		serviceFilter = new ChoiceLinkPanel(Arrays.asList(new Object[] { Filter2.ANY,
				FilterRegistry.expenseInvoicedFilter,
				FilterRegistry.uninvoicedBillableExpenseFilter }), formatter);
		serviceFilter.setName("service.filter");
		serviceFilter.setValue(Filter2.ANY);

		reimbursementLabel = new JLabel(I18nSupport.getStringWithColon("expense.reimbursement"));
		reimbursementFilter = new ChoiceLinkPanel(Arrays.asList(new Object[] { Filter2.ANY,
				FilterRegistry.expenseReimbursementReviewedFilter,
				FilterRegistry.expenseReimbursementApprovedFilter,
				FilterRegistry.expensePaidFilter,
				FilterRegistry.nonReimbursableExpenseFilter,
				FilterRegistry.rejectedReimbursementFilter,
				FilterRegistry.reimbursableExpenseFilter,
				FilterRegistry.expensePaidFilter }), formatter);
		reimbursementFilter.setName("reimbursement.filter");
		reimbursementFilter.setValue(Filter2.ANY);


		dateRangeFilter = new DateRangeSelector();
		dateRangeFilter.setName("dateRangePicker.filter");
		dateRangeFilter.setRanges(Arrays.asList(new DateRange[] {
				DateRange.ALL_DATES,
				null,
				DateRange.TODAY,
				DateRange.THIS_WEEK,
				DateRange.THIS_MONTH,
				DateRange.THIS_YEAR,
				null,
				DateRange.YESTERDAY,
				DateRange.LAST_WEEK,
				DateRange.LAST_MONTH,
				DateRange.LAST_YEAR
				}));

		// The search field starts with the full item list, invoice included, and
		// updateBillingVisibility narrows it later once the business is known.
		searchFilter = new SearchField();
		searchFilter.setName("searchField.filter");
		searchFilter.setColumns(25);
		searchFilter.setDefaultItem(descriptionColumn);
		searchFilter.setItems(getColumns(true,
				(RunMode)AppSettings.getInstance().getRawValue(com.branolio.config.AppSettings.applicationMode)));

		// Filter bar
		filterBar = new FilterBar(new ArrayList(Arrays.asList(new JPanel[] {
				clientFilter, projectFilter, billingFilter, serviceFilter,
				searchFilter, dateRangeFilter })));
		// Each change to the saved configurations is copied into a new FilterConfiguration and
		// written to storage at once with save().
		filterBar.addPropertyChangeListener("filters", new PropertyChangeListener()
		{
			@Override
			public void propertyChange(PropertyChangeEvent e)
			{
				FilterConfiguration filterConfiguration = filterBar.getSavedFilters();
				AppSettings.getInstance().setValue(com.branolio.config.AppSettings.expensesFilterConfigurations,
						new FilterConfiguration(filterConfiguration));
				AppSettings.getInstance().save();
			}
		});

		// Panel layout
		JPanel panel = new JPanel();
		panel.setOpaque(true);
		panel.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));
		// Twenty-nine columns: components sit at odd indices 1 to 27, with 4dlu gaps between them.
		// The growing gap at 26 pushes the filter bar to the right edge. Columns 13 to 20 hold the
		// billing and invoiced labels and filters, and updateBillingVisibility resizes those
		// columns.
		panel.setLayout(new FormLayout(
				"left:pref, 4dlu, left:pref, 4dlu, left:pref, 4dlu, left:pref, 4dlu, left:pref, 4dlu, left:pref, 4dlu, left:pref, 4dlu, left:pref, 4dlu, left:pref, 4dlu, left:pref, 4dlu, left:pref, 4dlu, left:pref, 4dlu:grow, left:pref, 4dlu, left:pref", //$NON-NLS-1$
				"center:19dlu:grow")); //$NON-NLS-1$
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
		panel.add(reimbursementLabel, cc.xy(21, 1));
		panel.add(reimbursementFilter, cc.xy(23, 1));
		panel.add(searchFilter, cc.xy(25, 1));
		panel.add(filterBar, cc.xy(27, 1));

		// Applies the "small" size variant to the whole filter strip.
		ComponentUtils.setSizeVariant(panel, "small");

		return panel;
	}

	/**
	 * All saved values are restored before the change listeners below are added, so restoring them
	 * cannot call saveFilters and write the settings back while they are only partly loaded.
	 */
	@Override
	public void init(Business business)
	{
		// Restore the filters from the settings
		dateRangeFilter.setDateRange((DateRange) AppSettings.getInstance().getRawValue(com.branolio.config.AppSettings.expenseDateRange));
		searchFilter.setSelectedKey(AppSettings.getInstance().getString(com.branolio.config.AppSettings.expenseSearchType));
		searchFilter.setText(AppSettings.getInstance().getString(com.branolio.config.AppSettings.expenseSearchText));
		clientFilter.setValue(AppSettings.getInstance().getRawValue(com.branolio.config.AppSettings.expenseClientStatusFilter));
		projectFilter.setValue(AppSettings.getInstance().getRawValue(com.branolio.config.AppSettings.expenseProjectStatusFilter));
		billingFilter.setValue(AppSettings.getInstance().getRawValue(com.branolio.config.AppSettings.expenseBillingStatusFilter));
		serviceFilter.setValue(AppSettings.getInstance().getRawValue(com.branolio.config.AppSettings.expenseItemStatusFilter));
		reimbursementFilter.setValue(AppSettings.getInstance().getRawValue(com.branolio.config.AppSettings.expenseReimbursementStatusFilter));
		filterBar.setSavedFilters(AppSettings.getInstance().getValueCopy(com.branolio.config.AppSettings.expensesFilterConfigurations));

		// listen
		Repository.getInstance().getDAOAccess().getBusinessDAO().addBusinessDAOListener(
				businessListener);


		// Runs before buildTableFilter so that, when billing is off, the billing and invoiced
		// filters are already reset to ANY and the hidden filters do not limit the rows.
		updateBillingVisibility(business);
		expenseTable.load(business, buildTableFilter());
		// Any model change, such as a reload or an added or removed expense, refreshes the totals.
		expenseTable.getModel().addTableModelListener(new EdtTableModelListener()
		{
			@Override
			public void onTableModelChanged(TableModelEvent event)
			{
				updateTotalsLabel();
			}
		});
		// The table was loaded before the model listener above was added, so the totals are
		// recomputed once by hand.
		updateTotalsLabel();

		// One listener is shared by every filter, so changing any of them rebuilds the table
		// filter and stores all the choices.
		PropertyChangeListener propertyChangeListener = new PropertyChangeListener()
		{
			@Override
			public void propertyChange(PropertyChangeEvent e)
			{
				saveFilters();
			}
		};
		clientFilter.addPropertyChangeListener("object", propertyChangeListener);
		projectFilter.addPropertyChangeListener("object", propertyChangeListener);
		billingFilter.addPropertyChangeListener("object", propertyChangeListener);
		serviceFilter.addPropertyChangeListener("object", propertyChangeListener);
		reimbursementFilter.addPropertyChangeListener("object", propertyChangeListener);
		// The date selector reports its changes under "dateRange" instead of "object".
		dateRangeFilter.addPropertyChangeListener("dateRange", propertyChangeListener);
		searchFilter.addSearchListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent arg0)
			{
				saveFilters();
			}
		});
	}

	/**
	 * With billing disabled, the billing and invoiced filters are reset to ANY and then hidden.
	 * Reimbursement filtering is shown only when there is more than one person; with a single
	 * person it is hidden. The search items are rebuilt so the invoice search appears only with
	 * billing.
	 */
	private void updateBillingVisibility(Business business)
	{
		if (!business.isBillingEnabled())
			billingFilter.setValue(Filter2.ANY);

		billingFilter.setVisible(business.isBillingEnabled());
		billingLabel.setVisible(business.isBillingEnabled());

		if (!business.isBillingEnabled())
			serviceFilter.setValue(Filter2.ANY);

		serviceFilter.setVisible(business.isBillingEnabled());
		invoicedLabel.setVisible(business.isBillingEnabled());

		reimbursementFilter.setVisible(Repository.getInstance().getData().getPeople().size() > 1);
		reimbursementLabel.setVisible(Repository.getInstance().getData().getPeople().size() > 1);

		// Update the search columns.
		searchFilter.setItems(getColumns(business.isBillingEnabled(),
				(RunMode)AppSettings.getInstance().getRawValue(com.branolio.config.AppSettings.applicationMode)));

		// The layout belongs to the filter panel, the billing filter's parent. Columns 13 to 20
		// hold the billing label, billing filter, invoiced label and invoiced filter with their
		// trailing gaps; zeroing them means no empty space is left where the hidden components
		// were.
		FormLayout formLayout = (FormLayout) billingFilter.getParent().getLayout();

		if (business.isBillingEnabled())
		{
			formLayout.setColumnSpec(13, new ColumnSpec(Sizes.PREFERRED));
			formLayout.setColumnSpec(14, new ColumnSpec(Sizes.DLUX4));
			formLayout.setColumnSpec(15, new ColumnSpec(Sizes.PREFERRED));
			formLayout.setColumnSpec(16, new ColumnSpec(Sizes.DLUX4));
			formLayout.setColumnSpec(17, new ColumnSpec(Sizes.PREFERRED));
			formLayout.setColumnSpec(18, new ColumnSpec(Sizes.DLUX4));
			formLayout.setColumnSpec(19, new ColumnSpec(Sizes.PREFERRED));
			formLayout.setColumnSpec(20, new ColumnSpec(Sizes.DLUX4));
		}
		else
		{
			formLayout.setColumnSpec(13, new ColumnSpec(Sizes.ZERO));
			formLayout.setColumnSpec(14, new ColumnSpec(Sizes.ZERO));
			formLayout.setColumnSpec(15, new ColumnSpec(Sizes.ZERO));
			formLayout.setColumnSpec(16, new ColumnSpec(Sizes.ZERO));
			formLayout.setColumnSpec(17, new ColumnSpec(Sizes.ZERO));
			formLayout.setColumnSpec(18, new ColumnSpec(Sizes.ZERO));
			formLayout.setColumnSpec(19, new ColumnSpec(Sizes.ZERO));
			formLayout.setColumnSpec(20, new ColumnSpec(Sizes.ZERO));
		}
	}

	/**
	 * Applies the new filter to the table first, then records every choice in AppSettings. Unlike
	 * the filter bar listener, this method does not call save().
	 */
	private void saveFilters()
	{
		expenseTable.setTableFilter(buildTableFilter());

		AppSettings.getInstance().setValue(com.branolio.config.AppSettings.expenseClientStatusFilter,
				clientFilter.getValue());
		AppSettings.getInstance().setValue(com.branolio.config.AppSettings.expenseProjectStatusFilter,
				projectFilter.getValue());
		AppSettings.getInstance().setValue(com.branolio.config.AppSettings.expenseBillingStatusFilter,
				billingFilter.getValue());
		AppSettings.getInstance().setValue(com.branolio.config.AppSettings.expenseReimbursementStatusFilter,
				reimbursementFilter.getValue());
		AppSettings.getInstance().setValue(com.branolio.config.AppSettings.expenseItemStatusFilter,
				serviceFilter.getValue());
		// The key is stored, not the label, and init uses it again through setSelectedKey.
		AppSettings.getInstance().setValue(com.branolio.config.AppSettings.expenseSearchType,
				searchFilter.getSelectedItem().getKey());
		AppSettings.getInstance().setValue(com.branolio.config.AppSettings.expenseSearchText,
				searchFilter.getText());
		AppSettings.getInstance().setValue(com.branolio.config.AppSettings.expenseDateRange,
				dateRangeFilter.getDateRange());
	}

	/**
	 * Combines the five choice filters with a date filter and a search filter into one AndFilter.
	 * The date and search filters are shared FilterRegistry objects whose values are overwritten
	 * on each call. For example, with the reference item selected and the text "R-12", the result
	 * ends with expenseReferenceFilter holding the value "R-12".
	 */
	private Filter2 buildTableFilter()
	{
		Filter2 clientExpenseStatusFilter = (Filter2) clientFilter.getValue();
		Filter2 projectExpenseStatusFilter = (Filter2) projectFilter.getValue();
		Filter2 billingStatusFilter = (Filter2) billingFilter.getValue();
		Filter2 invoicedStatusFilter = (Filter2) serviceFilter.getValue();
		Filter2 reimbursableStatusFilter = (Filter2) reimbursementFilter.getValue();

		Filter2 dateRangeExpenseFilter = FilterRegistry.expenseDateFilter;
		dateRangeExpenseFilter.setValues(new Object[] { dateRangeFilter.getDateRange() });

		// The description search is the default, and it stays in place if the selected item
		// matches none of the constants below.
		Filter2 searchFilterExpense = FilterRegistry.expenseDescriptionFilter;
		SearchItem selectedItem = searchFilter.getSelectedItem();
		if (selectedItem.equals(descriptionColumn))
			searchFilterExpense = FilterRegistry.expenseDescriptionFilter;
		else if (selectedItem.equals(referenceColumn))
			searchFilterExpense = FilterRegistry.expenseReferenceFilter;
		else if (selectedItem.equals(creatorColumn))
			searchFilterExpense = FilterRegistry.expenseCreatorFilter;
		else if (selectedItem.equals(categoryColumn))
			searchFilterExpense = FilterRegistry.expenseCategoryFilter;
		else if (selectedItem.equals(tagsColumn))
			searchFilterExpense = FilterRegistry.expenseTagFilter;
		else if (selectedItem.equals(projectColumn))
			searchFilterExpense = FilterRegistry.expenseClientProjectFilter;
		else if (selectedItem.equals(invoiceColumn))
			searchFilterExpense = FilterRegistry.expenseInvoiceNumberSearch;

		// The search text is set on whichever filter was chosen.
		searchFilterExpense.setValues(new Object[] { searchFilter.getText() });

		return new AndFilter(Arrays.asList(new Filter2[] {
				clientExpenseStatusFilter,
				projectExpenseStatusFilter,
				billingStatusFilter,
				invoicedStatusFilter,
				reimbursableStatusFilter,
				dateRangeExpenseFilter,
				searchFilterExpense }));
	}

	private void updateTotalsLabel()
	{
		StringBuffer buffer = new StringBuffer();
		// The row count is always shown; the sums after it are added only for visible columns.
		buffer.append(I18nSupport.getStringWithColon("expenses") + " " + expenseTable.getTotalRowsCount()); //$NON-NLS-1$ //$NON-NLS-2$

		// The same list feeds all three sums below.
		List values = expenseTable.getTotalRowsValues();

		if (expenseTable.isColumnVisible("expense.amount"))
		{
			MoneyBag amount = Expense.getAmount(values);
			buffer.append(",  ");
			buffer.append(I18nSupport.getStringWithColon("expense.amount") + " " + amount);
		}

		if (expenseTable.isColumnVisible("expense.taxamounts"))
		{
			TaxAmountsBag taxAmountsBag = Expense.getTaxAmountsBag(values);
			buffer.append(",  ");
			// An empty tax bag is shown as "N/A" instead of an empty value.
			buffer.append(I18nSupport.getStringWithColon("expense.taxamounts") + " "
					+ (taxAmountsBag.isEmpty() ? "N/A" : taxAmountsBag));
		}

		if (expenseTable.isColumnVisible("expense.total"))
		{
			MoneyBag total = Expense.getTotal(values);
			buffer.append(",  ");
			buffer.append(I18nSupport.getStringWithColon("expense.total") + " " + total);
		}

		// Sections are separated by a comma and two spaces.
		totalsLabel.setText(buffer.toString());
	}
}
