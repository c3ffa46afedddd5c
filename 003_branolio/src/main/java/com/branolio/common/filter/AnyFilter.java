package com.branolio.common.filter;

import java.util.ArrayList;
import java.util.List;

/**
 * Filter implementation, used for composite filters made out of more filters separated by a logical OR operator
 */
public final class AnyFilter extends Filter {

	private List<Filter> filters;

	/**
	 * Constructs a filter from others, separated by a logical OR.<br>
	 * The implementation chains all filters and returns true if any filter
	 * returns true
	 * 
	 * @param filter1
	 * @param filter2
	 */
	public AnyFilter(Filter filter1, Filter filter2) {
		super(new Integer(-2), "");
		filters = new ArrayList<Filter>();
		filters.add(filter1);
		filters.add(filter2);
	}

	/**
	 * Constructs an 'ANY' filter made out of a list of filters
	 * 
	 * @param filters  list of filters
	 */
	public AnyFilter(List<Filter> filters) {
		super(new Integer(-2), "");
		this.filters = filters;
	}

	/**
	 * Overrides {@link Filter#matches(Object) Filter's}
	 * 
	 * @see com.branolio.common.filter.Filter#matches(java.lang.Object)
	 */
	@Override
	public boolean matches(Object check) {
		boolean ok = false;
		for (Filter f : filters) {
			if (f.matches(check)) {
				ok = true;
			}
		}
		return ok;
	}
}
