/*
 * A striped Swing table of one business's invoices that stays in sync with data changes.
 * loadBusiness builds the model and a column manager, then registers a single listener with the
 * business, client, invoice, payment and item DAOs. It also restores and binds the sort state and
 * loads the saved column layout. unregisterListeners undoes the manager and DAO registrations and
 * runs at the start of each load, so reloading does not stack listeners. Custom renderers show
 * Integer cells as day counts and Boolean cells as localized yes/no. Row colours mark paid or
 * cancelled invoices and overdue ones. The sum getters delegate to the model.
 */
package com.branolio.ui.invoice;

import com.branolio.common.I18nSupport;
import com.branolio.common.filter.Filter;
import com.branolio.common.money.MoneyBag;
import com.branolio.common.settings.Settings;
import com.branolio.common.swing.columns.StripedTable;
import com.branolio.common.swing.columns.TableColumnManager;
import com.branolio.data.Business;
import com.branolio.data.Invoice;
import com.branolio.repository.Repository;
import com.branolio.repository.dao.DAOAccess;
import com.branolio.settings.PreferenceKeys;
import com.branolio.util.widgets.TableSortSync;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;

import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.DefaultTableCellRenderer;

class InvoiceTable extends StripedTable {

	/**
	 * Also used for cancelled invoices; see getRowColor.
	 */
	private static final Color paidRowColor = Color.GRAY;
	private static final Color overdueRowColor = new Color(180, 90, 60);
	private InvoiceTableModel tableModel;
	private InvoiceListUpdater daoListener;
	private TableColumnManager columnSelector;

	public InvoiceTable() {
		// Sizes the viewport from the saved window width less 20 pixels, so a 1200-pixel window
		// gives 1180 by 100.
		int scrollWidth = (int) Settings.getInstance().getDimension(PreferenceKeys.uiWindowBounds).getWidth() - 20;
		setPreferredScrollableViewportSize(new Dimension(scrollWidth, 100));
		registerPopupMenu();

		// The model's only Integer column is the invoice age, so a value of 12 is shown as 12
		// followed by the localized word for days; null shows "N/A".
		setDefaultRenderer(Integer.class, new DefaultTableCellRenderer() {

			@Override
			protected void setValue(Object value) {
				setHorizontalAlignment(SwingConstants.RIGHT);
				setText(value == null ? "N/A" : (value.toString() + " " + I18nSupport.getString("measure.days")));
			}
		});

		// Covers the cancelled column; null shows an empty cell.
		setDefaultRenderer(Boolean.class, new DefaultTableCellRenderer() {

			@Override
			protected void setValue(Object value) {
				setText(value == null ? "" : booleanText(((Boolean) value).booleanValue()));
				setHorizontalAlignment(SwingConstants.CENTER);
			}

			private String booleanText(boolean b) {
				return b ? I18nSupport.getString("common.action.yes") : I18nSupport.getString("common.action.no");
			}
		});
	}

	@Override
	protected void showPopup(Component m, int x, int y) {
		// Selects the row under the pointer first, so the menu acts on the clicked invoice and not
		// on an earlier selection.
		int row = rowAtPoint(new Point(x, y));
		getSelectionModel().setSelectionInterval(row, row);

		Invoice invoice = (Invoice) getSelectedRowValue();
		if (invoice != null) {
			new InvoiceActionsMenu(invoice).show(m, x, y);
		}
	}

	public void loadBusiness(Business business, Filter filter) {
		// Detaches the previous model's manager and DAO listener before new ones replace them.
		unregisterListeners();

		tableModel = new InvoiceTableModel(business, filter);
		setModel(tableModel);

		// configure columns
		columnSelector = new TableColumnManager(this);
		// The tax total and grand total columns are shown only when the business has taxes
		// enabled.
		columnSelector.setColumnsVisible(tableModel.getSummaryColumnIds(), business.isTaxesEnabled());
		columnSelector.resetToDefault();

		// listen to business changes
		daoListener = new InvoiceListUpdater(this, tableModel, columnSelector);
		DAOAccess daoAccess = Repository.getInstance().getDAOAccess();
		daoAccess.getBusinessDAO().addBusinessDAOListener(daoListener);
		daoAccess.getClientDAO().addClientDAOListener(daoListener);
		daoAccess.getInvoiceDAO().addInvoiceDAOListener(daoListener);
		daoAccess.getPaymentDAO().addPaymentDAOListener(daoListener);
		daoAccess.getItemDAO().addItemDAOListener(daoListener);

		TableSortSync.restoreSortState(this, PreferenceKeys.uiInvoicesSortingColumn, PreferenceKeys.uiInvoicesSortingOrder);
		TableSortSync.bindSortListener(this, PreferenceKeys.uiInvoicesSortingColumn, PreferenceKeys.uiInvoicesSortingOrder);

		// load customizations
		columnSelector.loadSettings(Settings.getInstance().getString(PreferenceKeys.uiInvoicesColumnsSettings));
		columnSelector.addChangeListener(new ChangeListener() {

			@Override
			public void stateChanged(ChangeEvent e) {
				// save customizations
				Settings.getInstance().setValue(PreferenceKeys.uiInvoicesColumnsSettings, columnSelector.saveSettings());
			}
		});
	}

	/**
	 * The null checks let this run before any load or twice in a row; a second call does nothing.
	 */
	public void unregisterListeners() {
		if (columnSelector != null) {
			columnSelector.uninstall();
			columnSelector = null;
		}
		if (daoListener != null) {
			DAOAccess daoAccess = Repository.getInstance().getDAOAccess();
			daoAccess.getBusinessDAO().removeBusinessDAOListener(daoListener);
			daoAccess.getClientDAO().removeClientDAOListener(daoListener);
			daoAccess.getInvoiceDAO().removeInvoiceDAOListener(daoListener);
			daoAccess.getPaymentDAO().removePaymentDAOListener(daoListener);
			daoAccess.getItemDAO().removeItemDAOListener(daoListener);
			daoListener = null;
		}
	}

	/**
	 * Returns false while no business is loaded.
	 */
	public boolean isVisible(Object id) {
		if (columnSelector != null) {
			return columnSelector.isColumnVisible(id);
		} else {
			return false;
		}
	}

	/**
	 * Before any load, this and the other sum getters return an empty MoneyBag.
	 */
	public MoneyBag getBalanceSum() {
		if (tableModel != null) {
			return tableModel.sumBalance();
		} else {
			return new MoneyBag();
		}
	}

	public MoneyBag getTotalSum() {
		if (tableModel != null) {
			return tableModel.sumTotal();
		} else {
			return new MoneyBag();
		}
	}

	public MoneyBag getTaxesSum() {
		if (tableModel != null) {
			return tableModel.sumTaxes();
		} else {
			return new MoneyBag();
		}
	}

	public MoneyBag getGrandTotalSum() {
		if (tableModel != null) {
			return tableModel.sumGrandTotal();
		} else {
			return new MoneyBag();
		}
	}

	public MoneyBag getProfitSum() {
		if (tableModel != null) {
			return tableModel.sumProfit();
		} else {
			return new MoneyBag();
		}
	}

	@Override
	protected Color getRowColor(int rowIndex, Color stripedRowColor) {
		// The paid or cancelled check comes first, so an invoice that is paid and also past due
		// stays grey.
		if (rowIndex != -1 ) {
			Invoice invoice = (Invoice) getRowValue(rowIndex);
			if (invoice.isPaid() || invoice.isCancelled()) {
				return paidRowColor;
			}
			if (invoice.isOverdue()) {
				return overdueRowColor;
			}
		}
		return stripedRowColor;
	}
}
