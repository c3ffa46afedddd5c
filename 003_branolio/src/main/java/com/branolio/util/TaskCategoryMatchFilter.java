/*
 * Matches tasks whose category name contains the string argument, ignoring case. An empty argument
 * matches every task, even one with no category; otherwise a task without a category fails. Code
 * 711.
 */
package com.branolio.util;

import com.branolio.common.filter.StringFilter;
import com.branolio.data.Task;
import com.branolio.data.TaskCategory;

/**
 * tareas filtro Categoria Match
 */
class TaskCategoryMatchFilter extends StringFilter {

	public TaskCategoryMatchFilter(Integer code) {
		super(code);
	}

	@Override
	public boolean matches(Object obj) {
		if (obj instanceof Task) {
			Task task = (Task) obj;
			TaskCategory category = task.getCategory();
			String name = getStringArg();
			return name.length() == 0 || (category!= null && category.getName().toLowerCase().indexOf(name.toLowerCase()) != -1);
		}
		return false;
	}
}
