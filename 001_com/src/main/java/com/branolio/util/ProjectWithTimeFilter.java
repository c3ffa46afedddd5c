package com.branolio.util;

import com.branolio.common.filter.Filter2;
import com.branolio.data.Project;
import com.branolio.data.Task;

/**
 * Keeps projects with at least one time entry on one of their tasks.
 */
class ProjectWithTimeFilter extends Filter2 {

    public ProjectWithTimeFilter(Integer id) {
        super(id, "project.filter.withtime");
    }

    @Override
    public boolean matches(Object object) {
        if (object instanceof Project) {
            for (Task task : ((Project) object).getTasks()) {
                if (!task.getTimeEntries().isEmpty()) {
                    return true;
                }
            }
        }
        return false;
    }

}
