package com.branolio.util;

import com.branolio.common.filter.Filter;
import com.branolio.data.Client;

/**
 * Matches active clients only. Values of any other type, and null, never match.
 */
class ClientActiveFilter extends Filter {

    public ClientActiveFilter(Integer index) {
        super(index, "client.status.active");
    }

    /**
     * Returns true if the provided value is a
     * {@link com.branolio.data.Client} and is active.
     */
    @Override
    public boolean matches(Object value) {
        if (value instanceof Client) {
            return ((Client)value).isActive();
        } else {
            return false;
        }
    }

}
