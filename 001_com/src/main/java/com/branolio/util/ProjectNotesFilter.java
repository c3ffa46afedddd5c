/*
 * Matches projects whose notes contain the search text, ignoring case.
 */
package com.branolio.util;

import com.branolio.common.filter.AbstractSearchFilter;
import com.branolio.data.Project;

class ProjectNotesFilter extends AbstractSearchFilter {

    public ProjectNotesFilter(Integer id) {
        super(id);
    }

    @Override
    public boolean matches(Object object) {
        if (object instanceof Project) {
            Project project = (Project) object;
            String txt = getText();
            // Empty text matches every project, since indexOf of an empty string returns 0.
            return project.getNotes().toLowerCase()
                    .indexOf(txt.toLowerCase()) != -1;
        }
        return false;
    }

}
