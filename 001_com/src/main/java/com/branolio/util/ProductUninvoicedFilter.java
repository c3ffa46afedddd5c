package com.branolio.util;

import com.branolio.common.filter.Filter2;
import com.branolio.data.Product;

/**
 * Filter products that are not invoiced
 */
class ProductUninvoicedFilter extends Filter2 {

	/**
	 * Constructor
	 * @param id the filter id
	 */
	public ProductUninvoicedFilter(Integer id) {
		super(id, "product.status.uninvoiced");
	}

	@Override
	public boolean matches(Object obj) {
		if (obj instanceof Product) {
			Product product = (Product) obj;
			// Inverse of the product's invoiced flag; non-product objects, including null, never
			// match.
			return !product.isInvoiced();
		}
		return false;
	}

}
