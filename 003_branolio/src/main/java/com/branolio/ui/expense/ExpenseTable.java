/*
 * Displays a business's expenses in a striped, multi-select table with type-specific cell
 * renderers, a column manager and a right-click menu. setBusiness binds the table. It creates the
 * model, configures columns from saved settings, registers one event handler with the business,
 * client, project and expense DAOs, and restores the saved sort order. unbind reverses the column
 * and listener part and must run before the table is discarded or rebound. The totals and row
 * colouring read from the current model, which stays set after unbind.
 */
package com.branolio.ui.expense;

import com.branolio.common.filter.Filter;
import com.branolio.common.I18nSupport;
import com.branolio.common.money.MoneyBag;
import com.branolio.common.settings.Settings;
import com.branolio.common.swing.columns.StripedTable;
import com.branolio.common.swing.columns.TableColumnManager;
import com.branolio.data.Business;
import com.branolio.data.Client;
import com.branolio.data.Expense;
import com.branolio.data.ExpenseCategory;
import com.branolio.data.Invoice;
import com.branolio.data.Project;
import com.branolio.data.Tags;
import com.branolio.repository.Repository;
import com.branolio.repository.dao.DAOAccess;
import com.branolio.settings.PreferenceKeys;
import com.branolio.util.widgets.TableSortSync;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.util.List;

import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.DefaultTableCellRenderer;

class ExpenseTable extends StripedTable {

	private ExpenseTableModel model;
	private ExpenseTableEventHandler dataListener;
	private TableColumnManager columnChooser;

	/**
	 * @see StripedTable#StripedTable()
	 */
	public ExpenseTable() {
		// Sizes the viewport from the saved window bounds; for example, a 1000-pixel-wide window
		// gives a 980 by 100 viewport.
		int width = (int) Settings.getInstance().getRectangle(PreferenceKeys.uiWindowBounds).getWidth() - 20;
		setPreferredScrollableViewportSize(new Dimension(width, 100));
		setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		setupRenderers();
		registerPopupMenu();
	}

	private void setupRenderers() {
		// Client, project and tag cells show "N/A" when empty, while category, invoice and boolean
		// cells show nothing.
		setDefaultRenderer(Client.class, new DefaultTableCellRenderer() {
			@Override
			protected void setValue(Object value) {
				setText(value == null ? "N/A" : ((Client) value).getName());
			}
		});

		setDefaultRenderer(Project.class, new DefaultTableCellRenderer() {
			@Override
			protected void setValue(Object value) {
				setText(value == null ? "N/A" : ((Project) value).getName());
			}
		});

		setDefaultRenderer(Boolean.class, new DefaultTableCellRenderer() {
			@Override
			protected void setValue(Object value) {
				// Boolean cells show the localized yes or no text, centered, instead of a
				// checkbox.
				setText(value == null ? "" : formatYesNo(((Boolean) value).booleanValue()));
				setHorizontalAlignment(SwingConstants.CENTER);
			}

			private String formatYesNo(boolean value) {
				return value ? I18nSupport.getString("common.action.yes") : I18nSupport.getString("common.action.no");
			}
		});

		setDefaultRenderer(ExpenseCategory.class, new DefaultTableCellRenderer() {
			@Override
			protected void setValue(Object value) {
				setText(value == null ? "" : ((ExpenseCategory) value).getName());
			}
		});

		setDefaultRenderer(Tags.class, new DefaultTableCellRenderer() {
			@Override
			protected void setValue(Object value) {
				setText(value == null ? "N/A" : ((Tags) value).toString());
			}
		});

		setDefaultRenderer(Invoice.class, new DefaultTableCellRenderer() {
			@Override
			protected void setValue(Object value) {
				// Invoice cells show only the invoice number, right aligned.
				setText(value == null ? "" : ((Invoice) value).getNumber());
				setHorizontalAlignment(SwingConstants.RIGHT);
			}
		});
	}

	@Override
	protected void showPopup(Component source, int x, int y) {
		List selectedExpenses = getSelectedRowValues();
		// With exactly one row selected, right-clicking another row moves the selection there so
		// the menu acts on the clicked expense. With several rows selected the selection is kept
		// and the menu acts on all of them; with none, no menu opens.
		if (selectedExpenses.size() == 1) {
			// Select the row at x, y (i.e. the row for which the context menu is
			// opened).
			int row = rowAtPoint(new Point(x, y));
			getSelectionModel().setSelectionInterval(row, row);
			Expense expense = (Expense) getSelectedRowValue();
			if (expense != null) {
				ExpenseContextMenu menu = new ExpenseContextMenu(expense);
				menu.show(source, x, y);
			}
		} else if (selectedExpenses.size() > 1) {
			ExpenseContextMenu menu = new ExpenseContextMenu(selectedExpenses);
			menu.show(source, x, y);
		}

	}

	/**
	 * Connect this view to a business. It will be updated as the contents of the
	 * business change.
	 * 
	 * @param business
	 */
	public void setBusiness(Business business, Filter filter) {
		// Releasing the previous binding first stops the old handler from still reacting to DAO
		// events and the old column manager from staying installed.
		unbind();
		model = new ExpenseTableModel(business, filter);
		setModel(model);
		columnChooser = new TableColumnManager(this);
		// Total columns are shown only when the business has billing enabled. The saved layout is
		// then loaded on top of the defaults, and every later column change is written back to the
		// same preference key.
		columnChooser.setColumnsVisible(model.getTotalColumnIds(), business.isBillingEnabled().booleanValue());
		columnChooser.resetToDefault();
		columnChooser.loadSettings(Settings.getInstance().getString(PreferenceKeys.uiExpensesColumnsSettings));
		columnChooser.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent e) {
				Settings.getInstance().setValue(PreferenceKeys.uiExpensesColumnsSettings, columnChooser.saveSettings());
			}
		});
		// One handler receives all four kinds of DAO event and updates this table, its model and
		// the column manager.
		dataListener = new ExpenseTableEventHandler(this, model, columnChooser);

		// Add listeners so the UI gets updated when external data changes
		DAOAccess daoAccess = Repository.getInstance().getDAOAccess();
		daoAccess.getBusinessDAO().addBusinessDAOListener(dataListener);
		daoAccess.getClientDAO().addClientDAOListener(dataListener);
		daoAccess.getProjectDAO().addProjectDAOListener(dataListener);
		daoAccess.getExpenseDAO().addExpenseDAOListener(dataListener);

		// Restore/bind the sort state
		TableSortSync.restoreSortState(this, PreferenceKeys.uiExpensesSortingColumn,
				PreferenceKeys.uiExpensesSortingOrder);
		// The saved sort column and order are applied first; this listener then stores later sort
		// changes under the same two keys.
		TableSortSync.bindSortListener(this, PreferenceKeys.uiExpensesSortingColumn,
				PreferenceKeys.uiExpensesSortingOrder);
	}

	/**
	 * Clean up specific locally cached resources for this business. This method
	 * should be called when the view is not going to be used anymore, i.e. when
	 * the tab is closed.
	 */
	public void unbind() {
		// The null checks make repeated calls, or a call before any setBusiness, do nothing beyond
		// what is still bound.
		if (columnChooser != null) {
			columnChooser.uninstall();
			columnChooser = null;
		}
		if (dataListener != null) {
			DAOAccess daoAccess = Repository.getInstance().getDAOAccess();
			daoAccess.getBusinessDAO().removeBusinessDAOListener(dataListener);
			daoAccess.getClientDAO().removeClientDAOListener(dataListener);
			daoAccess.getProjectDAO().removeProjectDAOListener(dataListener);
			daoAccess.getExpenseDAO().removeExpenseDAOListener(dataListener);
			dataListener = null;
		}
	}

	/**
	 * Delegates to the column manager.
	 * 
	 * @param action
	 * @return false if the table is not bound to a business.
	 */
	public boolean matchesFilter(Object action) {
		// Until setBusiness has run there is no column manager, so every action counts as not
		// matching.
		if (columnChooser != null) {
			return columnChooser.isColumnVisible(action);
		}
		return false;
	}

	public MoneyBag getTotalAmount() {
		// Before any business is bound, both totals are an empty MoneyBag rather than null.
		if (model != null) {
			return model.getAmountTotal();
		}
		return new MoneyBag();
	}

	public MoneyBag getInvoicedAmount() {
		if (model != null) {
			return model.getBillableTotal();
		}
		return new MoneyBag();
	}

	@Override
	protected Color getRowColor(int row, Color alternateColor) {
		// Row -1 has no expense. Invoiced expenses are drawn in gray, and other rows keep the
		// stripe colour passed in.
		if (row != -1) {
			Expense expense = (Expense) getRowValue(row);
			if (expense.isInvoiced()) {
				return Color.GRAY;
			}
		}
		return alternateColor;
	}

}
