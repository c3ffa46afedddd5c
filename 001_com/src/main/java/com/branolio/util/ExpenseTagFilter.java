package com.branolio.util;

import com.branolio.common.filter.AbstractSearchFilter;
import com.branolio.data.Expense;

/**
 * Filters expenses that have the given tag.
 */
class ExpenseTagFilter extends AbstractSearchFilter {
	
	/**
	 * Constructor.
	 * @param id the filter id
	 */
	public ExpenseTagFilter(Integer id) {
		super(id);
	}

	@Override
	public boolean matches(Object obj) {
		if (obj instanceof Expense) {
			Expense expense = (Expense) obj;
			String text = getText();
			// Exact, case-sensitive tag match, unlike the substring searches used by the text
			// filters.
			return expense.getTags().contains(text);
		}
		return false;
	}

}
