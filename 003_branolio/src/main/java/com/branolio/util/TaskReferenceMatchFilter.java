/*
 * Matches tasks whose reference contains the string argument, ignoring case, so argument "ab"
 * matches reference "XAB-3"; other objects never match. Registered as code 717.
 */
package com.branolio.util;

import com.branolio.common.filter.StringFilter;
import com.branolio.data.Task;

/**
 * Tasks	reference	filtro	match
 */
class TaskReferenceMatchFilter extends StringFilter {

	public TaskReferenceMatchFilter(Integer code) {
		super(code);
	}

	@Override
	public boolean matches(Object obj) {
		if (obj instanceof Task) {
			Task task = (Task) obj;
			String reference = getStringArg();
			return task.getReference().toLowerCase().indexOf(reference.toLowerCase()) != -1;
		}
		return false;
	}

}
