package com.branolio.util;

import com.branolio.common.filter.Filter;
import com.branolio.data.Client;

/**
 * Keeps clients that are active and have at least one unfinished project. An active client whose
 * projects are all finished, or who has none, is excluded.
 */
class ActiveClientWithUnfinishedProjectsFilter extends Filter {

    public ActiveClientWithUnfinishedProjectsFilter(Integer code) {
        super(code, "client.status.activewithunfinishedprojects");
    }


    /**
     * Returns information about whether the specified object
     * passes this filter.
     * @param o Object which condition should be tested to determine
     *          inclusion in the result set.
     * @return {@code true} if specified object satisfies filters condition;
     *         {@code false} otherwise.
     */
    @Override
    public boolean matches(Object o) {
        if (o instanceof Client) {
            Client client = (Client) o;
            return client.isActive() &&
                   !client.getUnfinishedProjects().isEmpty();
        }

        return false;
    }
}
