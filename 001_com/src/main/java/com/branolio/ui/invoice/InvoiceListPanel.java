/*
 * Shows the business's invoices in a striped table, with a filter bar above and a button bar below
 * that holds an add button and a totals summary. init restores the last filter, search and date
 * choices from AppSettings and hands the table its business and a combined filter. Only after that
 * does it attach listeners, so that each later control change runs applyFilters. applyFilters
 * rebuilds the AND filter, shows or collapses the cancelled-date and payment parts of the filter
 * bar to match the status, and writes the choices back to settings. updateSummary runs again on
 * table data changes, multi-row selection changes and columns being added or removed, so the
 * totals follow the visible columns.
 */
package com.branolio.ui.invoice;

import com.branolio.common.swing.action.ActionManager;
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
import com.branolio.common.swing.ComponentUtils;
import com.branolio.common.swing.FilterMenuPanel;
import com.branolio.common.swing.PaddedIcon;
import com.branolio.common.swing.SearchField;
import com.branolio.common.swing.SearchField.SearchItem;
import com.branolio.common.swing.SolidBorder;
import com.branolio.common.swing.table.EdtTableModelListener;
import com.branolio.common.swing.table.MultiRowSelectionListener;
import com.branolio.data.Business;
import com.branolio.data.DateRange;
import com.branolio.data.Invoice;
import com.branolio.data.RecurringInvoice;
import com.branolio.ui.View;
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

public class InvoiceListPanel extends JPanel implements View
{
	protected InvoiceTable invoiceTable;
	protected JButton addButton;
	/**
	 * Status choice among any, cancelled, paid and unpaid; it decides which optional filters and
	 * filter-bar columns apply.
	 */
	private FilterMenuPanel statusFilter;
	/**
	 * Payment timeliness choice (any, on time, late), shown and applied only with the paid or
	 * unpaid status; its value is stored under the invoiceCancelledFilter setting key.
	 */
	private FilterMenuPanel paidFilter;
	private DateRangeSelector invoiceDateRange;
	/**
	 * Cancellation date range, shown and applied only with the cancelled status; unlike the other
	 * controls it is not written to settings.
	 */
	private DateRangeSelector cancelledDateRange;
	private SearchField searchField;

	/**
	 * Search choices shared by every panel; buildFilter and init compare the selected item against
	 * these instances, so the same objects must be used throughout.
	 */
	private static final SearchItem creatorOption = new SearchItem(I18nSupport.getString("invoice.creator"), "creator");
	private static final SearchItem clientOption = new SearchItem(I18nSupport.getString("client"), "client");
	private static final SearchItem numberOption = new SearchItem(I18nSupport.getString("invoice.number"), "number");
	private static final SearchItem referenceOption = new SearchItem(I18nSupport.getString("invoice.reference"), "reference");
	private static final SearchItem attentionOption = new SearchItem(I18nSupport.getString("contact.attention"), "attention");
	private static final SearchItem recurringOption = new SearchItem(I18nSupport.getString("recurringinvoice"), "recurringinvoice");

	private JLabel summaryLabel;

	/**
	 * Returns a new list on each call, so callers may remove items from it; the creator search is
	 * added only outside standalone mode.
	 */
	private static List<SearchItem> buildSearchOptions(RunMode mode)
	{
		List<SearchItem> options = new ArrayList<SearchItem>();

		options.add(numberOption);
		options.add(clientOption);
		options.add(referenceOption);
		options.add(attentionOption);
		options.add(recurringOption);

		if(!mode.equals(RunMode.STANDALONE))
			options.add(creatorOption);

		return options;
	}

	public InvoiceListPanel()
	{
		this.invoiceTable = new InvoiceTable();
		this.invoiceTable.setNewAction(ActionManager.getInstance().getAction(ActionIds.INVOICE_NEW));
		this.invoiceTable.setEditAction(ActionManager.getInstance().getAction(ActionIds.INVOICE_VIEW));
		this.invoiceTable.setDeleteAction(ActionManager.getInstance().getAction(ActionIds.INVOICE_DELETE));

		// The summary only lists totals for visible columns
		this.invoiceTable.getColumnModel().addColumnModelListener(new TableColumnModelListener()
		{
			@Override
			public void columnSelectionChanged(ListSelectionEvent e)
			{
			}

			@Override
			public void columnRemoved(TableColumnModelEvent e)
			{
				updateSummary();
			}

			@Override
			public void columnMoved(TableColumnModelEvent e)
			{
			}

			@Override
			public void columnMarginChanged(ChangeEvent e)
			{
			}

			@Override
			public void columnAdded(TableColumnModelEvent e)
			{
				updateSummary();
			}
		});

		this.invoiceTable.getSelectionModel().addListSelectionListener(new MultiRowSelectionListener(this.invoiceTable)
		{
			@Override
			protected void onMultiRowSelectionChanged(ListSelectionEvent event)
			{
				updateSummary();
			}
		});

		JScrollPane invoicesPane = StripedTable.createStripedScrollPane(this.invoiceTable);
		invoicesPane.setBorder(new SolidBorder(1, 0, 1, 0));

		setOpaque(false);
		// Three columns with 4dlu side margins. The rows are the filter bar, the table (which
		// takes any extra height), a 6dlu gap, the button bar and a 4dlu bottom margin. The filter
		// bar and table span all three columns; the button bar uses only the middle one.
		setLayout(new FormLayout("4dlu, fill:pref:grow, 4dlu", "fill:pref, fill:pref:grow, 6dlu, fill:pref, 4dlu"));

		CellConstraints cc = new CellConstraints();
		add(createFilterPanel(), cc.xyw(1, 1, 3));
		add(invoicesPane, cc.xyw(1, 2, 3));
		add(createButtonBar(), cc.xy(2, 4));
	}

	private JComponent createButtonBar()
	{
		final JComponent buttonBar = SwingUtils.createToolBar();

		if(SystemUtils.IS_OS_MAC_OSX)
		{
			// On macOS the WindowDragger is created on the first mouse move over the bar rather
			// than at construction, and the listener then removes itself so that only one dragger
			// is attached.
			buttonBar.addMouseMotionListener(new MouseMotionAdapter()
			{
				@Override
				public void mouseMoved(MouseEvent e)
				{
					new WindowDragger(WindowManager.getInstance().findFrame(DialogKeys.dialogKey), buttonBar);
					buttonBar.removeMouseMotionListener(this);
				}
			});
		}

		this.addButton = SwingUtils.createToolButton(null, new PaddedIcon(MacIcons.PLUS, 20, 16), ActionManager.getInstance().getAction(ActionIds.INVOICE_NEW));
		// summaryLabel must exist before updateSummary runs; this is the first call, so the label
		// starts with the count and any visible totals.
		this.summaryLabel = BottomBarPanel.createSmallLabel();
		updateSummary();

		// The add button sits on the left and the summary on the right, with a growing gap between
		// them.
		buttonBar.setLayout(new FormLayout("left:pref, 4dlu:grow, right:pref", "center:pref:grow"));

		CellConstraints cc = new CellConstraints();
		buttonBar.add(this.addButton, cc.xy(1, 1));
		buttonBar.add(this.summaryLabel, cc.xy(3, 1));
		return buttonBar;
	}

	@Override
	public void requestFocus()
	{
		this.invoiceTable.requestFocus();
	}

	@Override
	public JComponent getComponent()
	{
		return this;
	}

	@Override
	public void dispose()
	{
		this.invoiceTable.release();
	}

	private JPanel createFilterPanel()
	{
		// Invoice status
		this.statusFilter = new FilterMenuPanel(java.util.Arrays.asList(Filter2.ANY, FilterRegistry.invoiceCancelledFilter, FilterRegistry.invoicePaidFilter, FilterRegistry.unpaidInvoiceFilter));
		this.statusFilter.setFilter(Filter2.ANY);

		// Payment status
		this.paidFilter = new FilterMenuPanel(java.util.Arrays.asList(Filter2.ANY, FilterRegistry.ON_TIME_PAYMENT, FilterRegistry.LATE_PAYMENT));
		this.paidFilter.setFilter(Filter2.ANY);

		// Invoice date
		this.invoiceDateRange = new DateRangeSelector();
		this.invoiceDateRange.setRanges(java.util.Arrays.asList(DateRange.ALL_DATES, null, DateRange.THIS_MONTH, DateRange.THIS_YEAR, DateRange.THIS_FINANCIAL_YEAR, null, DateRange.LAST_MONTH, DateRange.LAST_YEAR, DateRange.LAST_FINANCIAL_YEAR));

		// Cancel date
		this.cancelledDateRange = new DateRangeSelector();
		this.cancelledDateRange.setRanges(java.util.Arrays.asList(DateRange.ALL_DATES, null, DateRange.THIS_MONTH, DateRange.THIS_YEAR, DateRange.THIS_FINANCIAL_YEAR, null, DateRange.LAST_MONTH, DateRange.LAST_YEAR, DateRange.LAST_FINANCIAL_YEAR));

		this.searchField = new SearchField();
		this.searchField.setDefaultItem(numberOption);
		// The search menu starts with the mode-based items; init later removes the recurring item
		// when the business has recurring invoices turned off.
		this.searchField.setItems(buildSearchOptions((RunMode)AppSettings.getInstance().getRawValue(com.branolio.config.AppSettings.applicationMode)));

		JPanel filterPanel = new JPanel();
		filterPanel.setOpaque(true);
		filterPanel.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));
		// Columns 1 to 15 alternate preferred-width cells and 4dlu gaps, column 16 is a growing
		// gap and column 17 holds the search field. updateColumnLayout collapses columns 8 to 15
		// by number, so these positions and the cells below must stay in step.
		filterPanel.setLayout(new FormLayout("left:pref, 4dlu, left:pref, 4dlu, left:pref, 4dlu, left:pref, 4dlu, left:pref, 4dlu, left:pref, 4dlu, left:pref, 4dlu, left:pref, 4dlu:grow, left:pref", "center:19dlu:grow"));
		filterPanel.add(new JLabel(I18nSupport.getStringWithColon("invoice.date")), new CellConstraints(1, 1));
		filterPanel.add(this.invoiceDateRange, new CellConstraints(3, 1));
		filterPanel.add(new JLabel(I18nSupport.getStringWithColon("invoice.status")), new CellConstraints(5, 1));
		filterPanel.add(this.statusFilter, new CellConstraints(7, 1));
		filterPanel.add(new JLabel(I18nSupport.getStringWithColon("invoice.status.cancelled")), new CellConstraints(9, 1));
		filterPanel.add(this.cancelledDateRange, new CellConstraints(11, 1));
		filterPanel.add(new JLabel(I18nSupport.getStringWithColon("invoice.paiddate")), new CellConstraints(13, 1));
		filterPanel.add(this.paidFilter, new CellConstraints(15, 1));
		filterPanel.add(this.searchField, new CellConstraints(17, 1));
		ComponentUtils.setSizeVariant(filterPanel, "small");
		return filterPanel;
	}

	public void selectInvoice(Invoice invoice)
	{
		// Each matching row is selected in turn, and each setRowSelectionInterval replaces the
		// previous selection, so the last matching row ends up selected; with no match the
		// selection is left unchanged.
		for(int i = 0; i < this.invoiceTable.getRowCount(); i++)
		{
			Invoice rowInvoice = (Invoice) this.invoiceTable.getRowValue(i);
			if(rowInvoice.equals(invoice))
				this.invoiceTable.setRowSelectionInterval(i, i);
		}
	}

	public void selectRecurringInvoice(RecurringInvoice recurringInvoice)
	{
		// Ensure all invoices belonging to the recurring invoice can be shown
		this.statusFilter.setFilter(Filter2.ANY);
		this.paidFilter.setFilter(Filter2.ANY);
		this.invoiceDateRange.setDateRange(DateRange.ALL_DATES);
		this.cancelledDateRange.setDateRange(DateRange.ALL_DATES);

		// Points the search at recurring invoice names, with this recurring invoice's name as the
		// text.
		this.searchField.setSelectedItem(recurringOption);
		this.searchField.setText(recurringInvoice.getName());
	}

	@Override
	public void init(Business business)
	{
		// The saved choices are restored before any listeners are attached below, so restoring
		// them cannot trigger applyFilters. The status value must not be null, because
		// updateColumnLayout and buildFilter call equals on it.
		this.statusFilter.setFilter((Filter2)AppSettings.getInstance().getRawValue(com.branolio.config.AppSettings.invoiceStatusFilter));
		// The payment filter is read from the invoiceCancelledFilter key, the same key
		// applyFilters writes it to.
		this.paidFilter.setFilter((Filter2)AppSettings.getInstance().getRawValue(com.branolio.config.AppSettings.invoiceCancelledFilter));
		this.searchField.setSelectedKey(AppSettings.getInstance().getString(com.branolio.config.AppSettings.invoiceSearchType));
		this.searchField.setText(AppSettings.getInstance().getString(com.branolio.config.AppSettings.invoiceSearchText));
		this.invoiceDateRange.setDateRange((DateRange)AppSettings.getInstance().getRawValue(com.branolio.config.AppSettings.invoiceDateRange));
		// The table receives its first filter together with the business.
		this.invoiceTable.setBusiness(business, buildFilter());
		// Changes to the table model also refresh the summary, through EdtTableModelListener.
		this.invoiceTable.getModel().addTableModelListener(new EdtTableModelListener()
		{
			@Override
			public void onTableModelChanged(TableModelEvent event)
			{
				updateSummary();
			}
		});

		updateSummary();

		// One listener serves all four controls: the filter panels report under the "filter"
		// property and the date selectors under "dateRange".
		PropertyChangeListener updateListener = new PropertyChangeListener()
		{
			@Override
			public void propertyChange(PropertyChangeEvent evt)
			{
				applyFilters();
			}
		};

		this.statusFilter.addPropertyChangeListener("filter", updateListener);
		this.paidFilter.addPropertyChangeListener("filter", updateListener);
		this.invoiceDateRange.addPropertyChangeListener("dateRange", updateListener);
		this.cancelledDateRange.addPropertyChangeListener("dateRange", updateListener);
		this.searchField.addSearchListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				applyFilters();
			}
		});

		// Offer the recurring invoice search only when recurring invoices are enabled
		SearchItem selectedItem = this.searchField.getSelectedItem();
		// selectedItem is captured before the item list is replaced, and it is selected again
		// afterwards.
		List<SearchItem> searchItems = buildSearchOptions((RunMode)AppSettings.getInstance().getRawValue(com.branolio.config.AppSettings.applicationMode));
		if(business.isRecurringInvoicesEnabled())
		{
			this.searchField.setItems(searchItems);
		}
		else
		{
			searchItems.remove(recurringOption);
			this.searchField.setItems(searchItems);
			// A saved recurring-name search cannot stay once that option is gone, so it falls back
			// to the number search with empty text; for example, saved key recurringinvoice with
			// some name becomes a number search with no text.
			if(selectedItem.getKey().equals(recurringOption.getKey()))
			{
				selectedItem = numberOption;
				this.searchField.setText("");
			}
		}

		this.searchField.setSelectedItem(selectedItem);

		// Shows or collapses the optional filter-bar columns to match the restored status.
		updateColumnLayout();
	}

	private void applyFilters()
	{
		// Runs on each control change. It adjusts the filter bar, refilters the table, and then
		// saves every choice except the cancelled date range.
		updateColumnLayout();
		this.invoiceTable.setTableFilter(buildFilter());

		AppSettings.getInstance().setValue(com.branolio.config.AppSettings.invoiceStatusFilter, this.statusFilter.getFilter());
		AppSettings.getInstance().setValue(com.branolio.config.AppSettings.invoiceCancelledFilter, this.paidFilter.getFilter());
		AppSettings.getInstance().setValue(com.branolio.config.AppSettings.invoiceSearchType, this.searchField.getSelectedItem().getKey());
		AppSettings.getInstance().setValue(com.branolio.config.AppSettings.invoiceSearchText, this.searchField.getText());
		AppSettings.getInstance().setValue(com.branolio.config.AppSettings.invoiceDateRange, this.invoiceDateRange.getDateRange());
	}

	private void updateColumnLayout()
	{
		Filter2 statusFilterValue = this.statusFilter.getFilter();
		// The layout belongs to the filter panel and is reached through paidFilter's parent, so
		// this works only after createFilterPanel has added paidFilter to that panel.
		FormLayout layout = (FormLayout)this.paidFilter.getParent().getLayout();

		// Cancelled status shows the cancelled label and date range (columns 8 to 11) and
		// collapses the payment label and filter (columns 12 to 15).
		if(statusFilterValue.equals(FilterRegistry.invoiceCancelledFilter))
		{
			layout.setColumnSpec(8, new ColumnSpec(Sizes.DLUX4));
			layout.setColumnSpec(9, new ColumnSpec(Sizes.PREFERRED));
			layout.setColumnSpec(10, new ColumnSpec(Sizes.DLUX4));
			layout.setColumnSpec(11, new ColumnSpec(Sizes.PREFERRED));
			layout.setColumnSpec(12, new ColumnSpec(Sizes.ZERO));
			layout.setColumnSpec(13, new ColumnSpec(Sizes.ZERO));
			layout.setColumnSpec(14, new ColumnSpec(Sizes.ZERO));
			layout.setColumnSpec(15, new ColumnSpec(Sizes.ZERO));
		}
		else if(statusFilterValue.equals(FilterRegistry.invoicePaidFilter) || statusFilterValue.equals(FilterRegistry.unpaidInvoiceFilter))
		{
			// Paid or unpaid status does the reverse, collapsing the cancelled columns and showing
			// the payment ones.
			layout.setColumnSpec(8, new ColumnSpec(Sizes.ZERO));
			layout.setColumnSpec(9, new ColumnSpec(Sizes.ZERO));
			layout.setColumnSpec(10, new ColumnSpec(Sizes.ZERO));
			layout.setColumnSpec(11, new ColumnSpec(Sizes.ZERO));
			layout.setColumnSpec(12, new ColumnSpec(Sizes.DLUX4));
			layout.setColumnSpec(13, new ColumnSpec(Sizes.PREFERRED));
			layout.setColumnSpec(14, new ColumnSpec(Sizes.DLUX4));
			layout.setColumnSpec(15, new ColumnSpec(Sizes.PREFERRED));
		}
		else
		{
			// Any other status collapses all eight columns to zero width.
			layout.setColumnSpec(8, new ColumnSpec(Sizes.ZERO));
			layout.setColumnSpec(9, new ColumnSpec(Sizes.ZERO));
			layout.setColumnSpec(10, new ColumnSpec(Sizes.ZERO));
			layout.setColumnSpec(11, new ColumnSpec(Sizes.ZERO));
			layout.setColumnSpec(12, new ColumnSpec(Sizes.ZERO));
			layout.setColumnSpec(13, new ColumnSpec(Sizes.ZERO));
			layout.setColumnSpec(14, new ColumnSpec(Sizes.ZERO));
			layout.setColumnSpec(15, new ColumnSpec(Sizes.ZERO));
		}
	}

	private Filter2 buildFilter()
	{
		// This local statusFilter shadows the field and holds its current value.
		Filter2 statusFilter = this.statusFilter.getFilter();
		Filter2 cancelledFilter = this.paidFilter.getFilter();
		// The date, cancelled-date and search filters are shared FilterRegistry fields whose
		// values are overwritten on each call, so every build reconfigures the same objects
		// instead of creating new ones.
		Filter2 dateFilter = FilterRegistry.invoiceDateFilter;
		dateFilter.setValues(new Object[] { this.invoiceDateRange.getDateRange() });
		Filter2 cancelledDate = FilterRegistry.CANCELLED_DATE;
		cancelledDate.setValues(new Object[] { this.cancelledDateRange.getDateRange() });

		// Client name is the default, and the other options replace it, so clientOption needs no
		// branch of its own. For example, the number option with text 1042 uses
		// invoiceNumberFilter with the value 1042.
		Filter2 searchFilter = FilterRegistry.invoiceClientNameFilter;
		SearchItem selectedSearchItem = this.searchField.getSelectedItem();
		if(selectedSearchItem.equals(numberOption))
			searchFilter = FilterRegistry.invoiceNumberFilter;
		else if(selectedSearchItem.equals(creatorOption))
			searchFilter = FilterRegistry.invoiceCreatorFilter;
		else if(selectedSearchItem.equals(referenceOption))
			searchFilter = FilterRegistry.invoiceReferenceSearch;
		else if(selectedSearchItem.equals(attentionOption))
			searchFilter = FilterRegistry.invoiceAttentionSearch;
		else if(selectedSearchItem.equals(recurringOption))
			searchFilter = FilterRegistry.invoiceRecurringNameFilter;
		searchFilter.setValues(new Object[] { this.searchField.getText() });

		List<Filter2> filters = new ArrayList<Filter2>();
		filters.add(statusFilter);
		filters.add(dateFilter);
		filters.add(searchFilter);
		// The optional filters are added under the same status conditions that updateColumnLayout
		// uses to show their controls, so a hidden control never filters.
		if(statusFilter.equals(FilterRegistry.invoiceCancelledFilter))
			filters.add(cancelledDate);
		if(statusFilter.equals(FilterRegistry.invoicePaidFilter) || statusFilter.equals(FilterRegistry.unpaidInvoiceFilter))
			filters.add(cancelledFilter);

		Filter2 filter = new AndFilter(filters);
		return filter;
	}

	private void updateSummary()
	{
		StringBuffer summary = new StringBuffer();
		// The count comes from getTotalRowsCount and the totals from getTotalRowsValues, both read
		// from the table.
		summary.append(I18nSupport.getStringWithColon("invoices") + " " + this.invoiceTable.getTotalRowsCount());

		List<Invoice> filteredInvoices = (List<Invoice>) this.invoiceTable.getTotalRowsValues();
		// Each total is appended only when its column is visible, preceded by a comma and two
		// spaces; for example, with only the balance column visible the text is the invoice count
		// followed by the balance.
		if(this.invoiceTable.isColumnVisible("invoice.balance"))
		{
			MoneyBag balance = Invoice.getBalance(filteredInvoices);
			summary.append(",  ");
			summary.append(I18nSupport.getStringWithColon("invoice.balance") + " " + balance);
		}

		if(this.invoiceTable.isColumnVisible("invoice.total"))
		{
			MoneyBag total = Invoice.getTotal(filteredInvoices);
			summary.append(",  ");
			summary.append(I18nSupport.getStringWithColon("invoice.total") + " " + total);
		}

		if(this.invoiceTable.isColumnVisible("invoice.taxtotal"))
		{
			MoneyBag taxTotal = Invoice.getTaxesTotal(filteredInvoices);
			summary.append(",  ");
			summary.append(I18nSupport.getStringWithColon("invoice.taxtotal") + " " + taxTotal);
		}

		if(this.invoiceTable.isColumnVisible("invoice.grandtotal"))
		{
			MoneyBag grandTotal = Invoice.getGrandTotal(filteredInvoices);
			summary.append(",  ");
			summary.append(I18nSupport.getStringWithColon("invoice.grandtotal") + " " + grandTotal);
		}

		if(this.invoiceTable.isColumnVisible("invoice.profit"))
		{
			MoneyBag profit = Invoice.getProfit(filteredInvoices);
			summary.append(",  ");
			summary.append(I18nSupport.getStringWithColon("invoice.profit") + " " + profit);
		}

		this.summaryLabel.setText(summary.toString());
	}
}
