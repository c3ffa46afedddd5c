/*
 * Shows a business's expenses for a filter, with several rows selectable at once. Calling load
 * builds a new model, picks which column groups may appear from the business's billing and tax
 * flags and the run mode, restores the saved column layout and sort order, and registers one
 * listener with the business, client, project and expense DAOs. unregisterListeners undoes that
 * registration and drops the column manager, and load calls it first so a reload never leaves the
 * previous listener attached. The popup menu acts on the clicked row or on the whole multi-row
 * selection, and invoiced expenses are drawn in gray.
 */
package com.branolio.ui.expense;

import com.branolio.common.swing.columns.StripedTable;
import com.branolio.common.I18nSupport;
import com.branolio.common.filter.Filter2;
import com.branolio.common.settings.AppSettings;
import com.branolio.common.swing.table.ColumnVisibilityManager;
import com.branolio.data.Business;
import com.branolio.data.Client;
import com.branolio.data.Expense;
import com.branolio.data.ExpenseCategory;
import com.branolio.data.ExpenseReimbursementStatus;
import com.branolio.data.Invoice;
import com.branolio.data.Project;
import com.branolio.data.Tags;
import com.branolio.data.TaxAmountsBag;
import com.branolio.repository.Repository;
import com.branolio.repository.dao.DAOAccess;
import com.branolio.ui.RunMode;
import com.branolio.util.dialogs.TableSortPersistence;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.util.List;

import javax.swing.ListSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.DefaultTableCellRenderer;

@SuppressWarnings("serial")
class ExpenseTable extends StripedTable {

	/**
	 * Replaced with a new model on every load.
	 */
	private ExpenseTableModel model;
	/**
	 * Null before the first load and after unregisterListeners, in which case isColumnVisible
	 * answers false.
	 */
	private ColumnVisibilityManager columnVisibility;
	/**
	 * Kept so the same instance registered with the four DAOs can later be removed from each of
	 * them.
	 */
	private ExpenseModelListener listener;

	public ExpenseTable() {
		// The viewport is 20 pixels narrower than the saved window bounds and 100 pixels high; for
		// example a 1200-pixel-wide window gives a width of 1180.
		int w = (int) AppSettings.getInstance().getRectangle(com.branolio.config.AppSettings.windowBounds).getWidth();
		setPreferredScrollableViewportSize(new Dimension(w - 20, 100));

		setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

		registerRenderers();
		registerPopupMenu();
	}


	/**
	 * Renderers are keyed by class, so each applies to every column whose model reports that
	 * class. Null handling differs by type: clients, projects and tags show "N/A", a null
	 * reimbursement status shows the nonreimbursable text, and the rest show an empty cell.
	 */
	private void registerRenderers() {

		// register a custom cell renderer for Client objects

		setDefaultRenderer(Client.class, new DefaultTableCellRenderer() {

			@Override
			protected void setValue(Object value) {
				setText((value == null) ? "N/A" : ((Client) value).getName());
			}

		});


		// register a custom cell renderer for Project objects

		setDefaultRenderer(Project.class, new DefaultTableCellRenderer() {

			@Override
			protected void setValue(Object value) {
				setText((value == null) ? "N/A" : ((Project) value).getName());
			}

		});


		setDefaultRenderer(Boolean.class, new DefaultTableCellRenderer() {

			@Override
			protected void setValue(Object value) {
				// A null Boolean leaves the cell empty instead of showing yes or no.
				setText((value == null) ? "" : yesNoText((Boolean) value));
				setHorizontalAlignment(CENTER);
			}


			private String yesNoText(boolean b) {
				return b ? I18nSupport.getString("common.action.yes") : I18nSupport.getString("common.action.no");
			}

		});


		setDefaultRenderer(ExpenseCategory.class, new DefaultTableCellRenderer() {

			@Override
			protected void setValue(Object value) {
				setText((value == null) ? "" : ((ExpenseCategory) value).getName());
			}

		});


		setDefaultRenderer(TaxAmountsBag.class, new DefaultTableCellRenderer() {

			@Override
			protected void setValue(Object value) {
				setText((value == null) ? "" : value.toString());
				setHorizontalAlignment(RIGHT);
			}

		});


		setDefaultRenderer(Tags.class, new DefaultTableCellRenderer() {

			@Override
			protected void setValue(Object value) {
				setText((value == null) ? "N/A" : ((Tags) value).toString());
			}

		});


		setDefaultRenderer(Invoice.class, new DefaultTableCellRenderer() {

			@Override
			protected void setValue(Object value) {
				setText((value == null) ? "" : ((Invoice) value).getNumber());
				setHorizontalAlignment(RIGHT);
			}

		});


		setDefaultRenderer(ExpenseReimbursementStatus.class, new DefaultTableCellRenderer() {

			@Override
			protected void setValue(Object value) {
				// The message key is built from the status's lowercased toString; a status whose
				// toString is "PENDING" would look up
				// "expense.reimbursement.reimbursable.pending".
				if (value != null) {
					setHorizontalAlignment(LEFT);
					setText(I18nSupport.getString("expense.reimbursement.reimbursable." + value.toString().toLowerCase()));
				}
				else {
					// A missing status is read as not reimbursable rather than left blank.
					setText(I18nSupport.getString("expense.reimbursement.nonreimbursable"));
				}
			}

		});

	}


	@Override
	protected void showPopup(Component invoker, int x, int y) {
		List selectedValues = getSelectedRowValues();
		// With at most one row selected, the selection moves to the row under the pointer, so the
		// menu acts on the clicked expense. With several selected, the selection is kept and the
		// menu covers all of them.
		if (selectedValues.size() <= 1) {
			int row = rowAtPoint(new Point(x, y));
			getSelectionModel().setSelectionInterval(row, row);
			Expense expense = (Expense) getSelectedRowValue();
			// No menu is shown when no expense ends up selected.
			if (expense != null) new ExpensePopupMenu(expense, this).show(invoker, x, y);
		}
		else if (selectedValues.size() > 1) {
			// The menu receives the whole selection so its actions cover every selected expense.
			new ExpensePopupMenu(selectedValues, this).show(invoker, x, y);
		}
	}


	/**
	 * Loads expenses for a specified business and filter.
	 */
	public void load(Business business, Filter2 filter) {
		// Detaches the listener and column manager of any previous load before new ones are
		// created.
		unregisterListeners();

		model = new ExpenseTableModel(business, filter);
		setModel(model);

		columnVisibility = new ColumnVisibilityManager(this);
		// Tax columns need both billing and taxes enabled, billing columns need billing, tax
		// amount columns need taxes, and reimbursement columns are hidden when the run mode
		// setting equals STANDALONE.
		columnVisibility.setColumnsShown(model.getTaxColumnIds(), business.isBillingEnabled() && business.isTaxesEnabled());
		columnVisibility.setColumnsShown(model.getBillingColumnIds(), business.isBillingEnabled());
		columnVisibility.setColumnsShown(model.getTaxAmountsColumnIds(), business.isTaxesEnabled());
		columnVisibility.setColumnsShown(model.getReimbursementColumnIds(), !AppSettings.getInstance().getRawValue(com.branolio.config.AppSettings.applicationMode).equals(RunMode.STANDALONE));
		// Defaults are applied first, so the saved layout read next overrides them.
		columnVisibility.restoreDefaults();
		columnVisibility.loadSettings(AppSettings.getInstance().getString(com.branolio.config.AppSettings.expensesColumnsSettings));

		// Every visibility change is written to the settings immediately, keeping the saved layout
		// current for the next load.
		columnVisibility.addChangeListener(new ChangeListener() {

			@Override
			public void stateChanged(ChangeEvent e) {
				AppSettings.getInstance().setValue(com.branolio.config.AppSettings.expensesColumnsSettings, columnVisibility.saveSettings());
			}

		});

		// The listener is given this table, its model and its column manager so that DAO events
		// can reach all three.
		listener = new ExpenseModelListener(this, model, columnVisibility);
		DAOAccess daoAccess = Repository.getInstance().getDAOAccess();
		daoAccess.getBusinessDAO().addBusinessDAOListener(listener);
		daoAccess.getClientDAO().addClientDAOListener(listener);
		daoAccess.getProjectDAO().addProjectDAOListener(listener);
		daoAccess.getExpenseDAO().addExpenseDAOListener(listener);

		// The sort is restored before the sort listener is bound, so the restore itself is not
		// passed to that listener.
		TableSortPersistence.restoreSortState(this, com.branolio.config.AppSettings.expensesSortingColumn, com.branolio.config.AppSettings.expensesSortingOrder);
		TableSortPersistence.bindSortListener(this, com.branolio.config.AppSettings.expensesSortingColumn, com.branolio.config.AppSettings.expensesSortingOrder);
	}


	/**
	 * Can be called more than once: each part is checked for null and cleared after it is undone.
	 */
	public void unregisterListeners() {
		if (columnVisibility != null) {
			columnVisibility.rebuildColumns();
			columnVisibility = null;
		}

		if (listener != null) {
			DAOAccess daoAccess = Repository.getInstance().getDAOAccess();
			daoAccess.getBusinessDAO().removeBusinessDAOListener(listener);
			daoAccess.getClientDAO().removeClientDAOListener(listener);
			daoAccess.getProjectDAO().removeProjectDAOListener(listener);
			daoAccess.getExpenseDAO().removeExpenseDAOListener(listener);
			listener = null;
		}
	}


	public boolean isColumnVisible(Object column) {
		// Without a loaded column manager every column is reported as hidden.
		if (columnVisibility != null) return columnVisibility.isVisible(column);
		return false;
	}


	@Override
    protected Color getRowColor(int row, Color defaultColor) {
    	// A row of -1 means no row, so the default color is kept without looking up an expense.
    	if (row != -1) {
	    	Expense expense = (Expense) getRowValue(row);
	    	if (expense.isInvoiced()) return Color.GRAY;
    	}
    	return defaultColor;
    }

}
