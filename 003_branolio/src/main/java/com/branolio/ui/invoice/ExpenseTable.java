package com.branolio.ui.invoice;

import com.branolio.common.swing.columns.StripedTable;
import com.branolio.common.swing.columns.TableColumnManager;
import com.branolio.data.Expense;
import com.branolio.data.ExpenseCategory;
import com.branolio.data.Project;

import java.awt.Dimension;
import java.util.Arrays;
import java.util.List;

import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * A table that shows a list of expenses and their category and project.
 */
class ExpenseTable extends StripedTable {

	private ExpenseTableModel model;

	/**
	 * Creates a new expense table.
	 */
	public ExpenseTable() {
		super();
		// Preferred viewport of 850 by 100 pixels, which keeps the table short inside its dialog.
		setPreferredScrollableViewportSize(new Dimension(850, 100));
		installRenderers();
	}

	/**
	 * Installs the needed table cell renderers.
	 */
	private void installRenderers() {
		// install renderer to show name of project
		setDefaultRenderer(Project.class,
				new DefaultTableCellRenderer() {

					@Override
					protected void setValue(Object value) {
						// Expenses without a project show "N/A".
						setText((value == null)
								? "N/A" : ((Project) value).getName());
					}

				});

		// install renderer to show name of category
		setDefaultRenderer(ExpenseCategory.class,
				new DefaultTableCellRenderer() {

					@Override
					protected void setValue(Object value) {
						// Expenses without a category show an empty cell.
						setText(
								(value == null) ? "" : ((ExpenseCategory) value)
										.getName());
					}

				});
	}

	/**
	 * Sets the expenses to show in the table. By default the expenses are
	 * selected.
	 * 
	 * @param expenses
	 *            a list of expenses
	 */
	public void setExpenses(List<Expense> expenses) {
		this.model = new ExpenseTableModel(expenses);
		// Everything is checked before the model is installed, so the first display already shows
		// all expenses as selected.
		this.model.selectAll();
		setModel(this.model);
		TableColumnManager.autoSizeAllColumns(this);
		// Column 3 takes up the remaining width after autosizing.
		TableColumnManager.stretchColumnAt(this, 3);

		// sort ascending by the third column
		getRowSorter().setSortKeys(Arrays.asList(
				new RowSorter.SortKey(2, SortOrder.ASCENDING)));
	}

	@Override
	public void selectAll() {
		// Overrides JTable row selection: this checks every expense in the model instead. It needs
		// setExpenses to have been called first, as model is null until then.
		this.model.selectAll();
	}

	public void deselectAll() {
		this.model.deselectAll();
	}

	/**
	 * Returns a list of selected expenses.
	 * 
	 * @return a list of expenses
	 */
	public List<Expense> getSelectedExpenses() {
		// Valid only after setExpenses, as model is null until then.
		return this.model.getSelectedExpenses();
	}

}
