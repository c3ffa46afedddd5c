/*
 * Table model over a caller-owned list of expense categories, giving a name column and a Boolean
 * enabled column. add and remove update both the rows held by the superclass and that same list,
 * so the caller sees the edits, while getAllObjects hands out a copy.
 */
package com.branolio.ui.expense;

import com.branolio.common.I18nSupport;
import com.branolio.common.swing.columns.FilteredTableModel;
import com.branolio.data.ExpenseCategory;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("serial")
class ExpenseCategoryTableModel extends FilteredTableModel {
	
	private List<ExpenseCategory> categories;
	
	public ExpenseCategoryTableModel(List<ExpenseCategory> categories) {
		this.categories = categories;
		// The list is set before refresh runs, since getAllObjects reads it.
		refresh();
	}
	
	@Override
	public void add(Object object) {
		super.add(object);
		categories.add((ExpenseCategory) object);
	}
	
	@Override
	public void remove(Object object) {
		super.remove(object);
		categories.remove((ExpenseCategory) object);
	}
	
	@Override
	protected List getAllObjects() {
		return new ArrayList<ExpenseCategory>(categories);
	}

	@Override
	protected String[] createColumnNames() {
		return new String[] {
			I18nSupport.getString("expense.category.name"),
			I18nSupport.getString("expense.category.enabled") };
	}

	@Override
	protected Class<?>[] createColumnTypes() {
		return new Class[] {
			String.class,
			Boolean.class };
	}

	@Override
	protected Object[] getColumnValue(Object object) {
		// Values must follow the order of createColumnNames and createColumnTypes; all three
		// arrays are matched by index.
		ExpenseCategory category = (ExpenseCategory) object;
		return new Object[] {
			category.getName(),
			category.getEnabled() };
	}
}
