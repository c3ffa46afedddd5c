package com.branolio.util;

import com.branolio.common.filter.Filter;
import com.branolio.data.Client;

/**
 * Matches clients that are not active. Any other type, including null, never matches.
 */
class ClientNotActiveFilter extends Filter {

    public ClientNotActiveFilter(Integer index) {
        super(index, "client.status.notactive");
    }
    
    /**
     * Returns true if the provided value is a {@link com.branolio.data.Client}
     * and is not active.
     */
    @Override
    public boolean matches(Object value) {
        if (value instanceof Client) {
            return !((Client)value).isActive();
        } else {
            return false;
        }
    }

}
