/*
 * Matches an expense when the project it belongs to reports isFinished() as true; objects that are
 * not an Expense are rejected. Registered as code 609.
 */
package com.branolio.util;

import com.branolio.common.filter.Filter;
import com.branolio.data.Expense;

/**
 * Filtra	gastos	de	proyectos	finalizados
 */
class ExpenseProjectFinishedFilter extends Filter {

	public ExpenseProjectFinishedFilter(Integer code) {
		super(code, "project.status.finished");
	}

	@Override
	public boolean matches(Object obj) {
		if (obj instanceof Expense) {
			Expense expense = (Expense) obj;
			return expense.getProject().isFinished();
		}
		return false;
	}

}
