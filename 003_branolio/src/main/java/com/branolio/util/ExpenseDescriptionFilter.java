/*
 * Case-insensitive substring filter: accepts an Expense whose description contains the filter's
 * string argument, and rejects other types.
 */
package com.branolio.util;

import com.branolio.common.filter.StringFilter;
import com.branolio.data.Expense;

class ExpenseDescriptionFilter extends StringFilter {

	public ExpenseDescriptionFilter(Integer code) {
		super(code);
	}

	@Override
	public boolean matches(Object obj) {
		if (obj instanceof Expense) {
			Expense objExp = (Expense) obj;
			String arg = getStringArg();
			// Both sides are lower-cased, so a description "Taxi fare" matches the argument "TAX".
			return (objExp.getDescription().toLowerCase().indexOf(arg.toLowerCase()) != -1);
		}
		return false;
	}

}
