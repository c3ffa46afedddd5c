package com.branolio.util;

import com.branolio.common.filter.Filter;
import com.branolio.data.Product;

/**
 * Matches products that are not invoiced. Any other type, including null, never matches.
 */
class ProductNotInvoicedFilter extends Filter {

    public ProductNotInvoicedFilter(Integer index) {
        super(index, "product.status.notinvoiced");
    }

    /**
     * Returns true if the provided value is a {@link com.branolio.data.Product}
     * and is not invoiced.
     */
    @Override
    public boolean matches(Object value) {
        if (value instanceof Product) {
            return !((Product)value).isInvoiced();
        } else {
            return false;
        }
    }

}
