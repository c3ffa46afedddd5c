/*
 * Matches when at least one child filter matches, using id -2 and an empty label key.
 */
package com.branolio.common.filter;

import java.util.ArrayList;
import java.util.List;

public final class OrFilter extends Filter2 {

	private List<Filter2> filters;

	public OrFilter(Filter2 filter1, Filter2 filter2) {
		super(-2, ""); //$NON-NLS-1$
		filters = new ArrayList<Filter2>();
		filters.add(filter1);
		filters.add(filter2);
	}

	public OrFilter(List<Filter2> filters) {
		super(-2, ""); //$NON-NLS-1$
		this.filters = filters;
	}

	/**
	 * Evaluates every child with no short-circuit; an empty list yields false.
	 */
	public boolean matches(Object value) {

		boolean status = false;
		for (Filter2 filter : filters)
			if (filter.matches(value))
				status = true;

		return status;

	}

}
