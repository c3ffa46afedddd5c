/*
 * Matches projects whose description contains the search text, ignoring case.
 */
package com.branolio.util;

import com.branolio.common.filter.AbstractSearchFilter;
import com.branolio.data.Project;

class ProjectDescriptionFilter extends AbstractSearchFilter {

    public ProjectDescriptionFilter(Integer id) {
        super(id);
    }

    @Override
    public boolean matches(Object object) {
        if (object instanceof Project) {
            Project project = (Project) object;
            String txt = getText();
            // No separate empty-text check is needed: indexOf of an empty string is 0, so empty
            // text accepts every project.
            return project.getDescription().toLowerCase()
                    .indexOf(txt.toLowerCase()) != -1;
        }
        return false;
    }

}
