/*
 * Matches products whose date lies in the filter's range, as decided by getRange().contains with
 * false as its second argument.
 */
package com.branolio.util;

import com.branolio.common.filter.AbstractDateRangeFilter;
import com.branolio.data.Product;

import java.util.Date;

/**
 * Filter products by date.
 */
class ProductDateFilter extends AbstractDateRangeFilter {

	/**
	 * Constructor.
	 * @param id the filter id
	 */
	public ProductDateFilter(Integer id) {
		super(id);
	}

	@Override
	public boolean matches(Object obj) {
		if (obj instanceof Product) {
			Product product = (Product) obj;
			Date date = product.getDate();
			return getRange().contains(date, false);
		}
		// Anything that is not a Product never matches.
		return false;
	}

}
