package com.branolio.util;

import com.branolio.common.filter.Filter2;
import com.branolio.data.Client;
import com.branolio.data.Task;

/**
 * Filter tasks that are from a client that is not active
 */
class TaskClientNotActiveFilter extends Filter2 {

	/**
	 * Constructor
	 * @param id the filter id
	 */
	public TaskClientNotActiveFilter(Integer id) {
		super(id, "client.status.notactive");
	}

	@Override
	public boolean matches(Object obj) {
		if (obj instanceof Task) {
			Task task = (Task) obj;
			// Expects every task to have a project and every project a client; a null link throws.
			Client client = task.getProject().getClient();
			return !client.isActive();
		}
		return false;
	}

}
