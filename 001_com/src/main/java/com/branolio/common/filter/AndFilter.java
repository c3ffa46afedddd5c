/*
 * Matches a value only when every child filter matches it, with id -1 and an empty label key.
 */
package com.branolio.common.filter;

import java.util.ArrayList;
import java.util.List;

public final class AndFilter extends Filter2 {

	private List<Filter2> filters;

	public AndFilter(Filter2 filter1, Filter2 filter2) {
		super(-1, ""); //$NON-NLS-1$
		filters = new ArrayList<Filter2>();
		filters.add(filter1);
		filters.add(filter2);
	}

	public AndFilter(Filter2 filter1, Filter2 filter2, Filter2 filter3) {
		super(-1, ""); //$NON-NLS-1$
		filters = new ArrayList<Filter2>();
		filters.add(filter1);
		filters.add(filter2);
		filters.add(filter3);
	}

	public AndFilter(List<Filter2> filters) {
		super(-1, ""); //$NON-NLS-1$
		this.filters = filters;
	}

	/**
	 * Calls every child even after one has failed, with no short-circuit; an empty list yields
	 * true.
	 */
	public boolean matches(Object value) {

		boolean status = true;
		for (Filter2 filter : filters)
			if (!filter.matches(value))
				status = false;

		return status;

	}

}
