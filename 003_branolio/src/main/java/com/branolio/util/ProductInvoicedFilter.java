package com.branolio.util;

import com.branolio.common.filter.Filter;
import com.branolio.data.Product;

/**
 * Matches invoiced products only. Any other type, including null, never matches.
 */
class ProductInvoicedFilter extends Filter {

    public ProductInvoicedFilter(Integer index) {
        super(index, "product.status.invoiced");
    }

    /**
     * Returns true if the provided value is a
     * {@link com.branolio.data.Product} and is invoiced.
     */
    @Override
    public boolean matches(Object value) {
        if (value instanceof Product) {
            return ((Product)value).isInvoiced();
        } else {
            return false;
        }
    }

}
