/*
 * Matches projects whose isBillable() is true and rejects any object that is not a Project;
 * FilterRegistry registers it as code 10001.
 */
package com.branolio.util;

import com.branolio.common.filter.Filter;
import com.branolio.data.Project;

/**
 * filtro	de	projectos
 */
class ProjectBillableFilter extends Filter {
	
	public ProjectBillableFilter(Integer code) {
		super(code, "project.billing.billable");
	}
	
	@Override
	public boolean matches(Object obj) {
		if (obj instanceof Project) {
			Project project = (Project) obj;
			return project.isBillable();
		}
		return false;
	}
	
}
