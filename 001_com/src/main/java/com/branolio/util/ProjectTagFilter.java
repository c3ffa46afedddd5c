/*
 * Matches projects whose tags contain the search text.
 */
package com.branolio.util;

import com.branolio.common.filter.AbstractSearchFilter;
import com.branolio.data.Project;

class ProjectTagFilter extends AbstractSearchFilter {

    public ProjectTagFilter(Integer id) {
        super(id);
    }

    @Override
    public boolean matches(Object object) {
        if (object instanceof Project) {
            Project project = (Project) object;
            String txt = getText();
            // Unlike the other text filters, the text goes to contains as given, without
            // lower-casing either side.
            return project.getTags().contains(txt);
        }
        return false;
    }
}
