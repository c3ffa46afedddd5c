package com.branolio.common.filter;

import java.util.ArrayList;
import java.util.List;

/**
 * Filter implementation, used for composite filters made out of more filters separated by a logical AND operator
 */
public final class AllFilter extends Filter {

	private List<Filter> filters;

	/**
	 * Constructs a filter from other filters, separated by a logical AND.<br>
	 * The implementation chains all filters and return true only if all filters
	 * return true
	 * 
	 * @param filter1
	 * @param filter2
	 */
	public AllFilter(Filter filter1, Filter filter2) {
		super(new Integer(-1), "");
		filters = new ArrayList<Filter>();
		filters.add(filter1);
		filters.add(filter2);
	}

	/**
	 * @param filter1
	 * @param filter2
	 * @param filter3
	 */
	public AllFilter(Filter filter1, Filter filter2, Filter filter3) {
		super(new Integer(-1), "");
		filters = new ArrayList<Filter>();
		filters.add(filter1);
		filters.add(filter2);
		filters.add(filter3);
	}

	/**
	 * Constructs an 'ALL' filter made out of a list of filters
	 * 
	 * @param filters  list of filters
	 */
	public AllFilter(List<Filter> filters) {
		super(new Integer(-1), "");
		this.filters = filters;
	}

	/**
	 * Overrides {@link Filter#matches(Object) Filter's}
	 * 
	 * @see com.branolio.common.filter.Filter#matches(java.lang.Object)
	 */
	@Override
	public boolean matches(Object check) {
		boolean ok = true;
		for (Filter f : filters) {
			if (!f.matches(check)) {
				ok = false;
			}
		}
		return ok;
	}

}
