package com.branolio.util;

import com.branolio.common.filter.AbstractSearchFilter;
import com.branolio.data.Person;
import com.branolio.data.Task;

/**
 * Matches tasks with an assignee whose name contains the search text, ignoring case. Empty text
 * matches every task.
 */
class TaskAssigneeFilter extends AbstractSearchFilter {

    public TaskAssigneeFilter(Integer id) {
        super(id);
    }

    @Override
    public boolean matches(Object object) {
        if (object instanceof Task) {
            String txt = getText().toLowerCase();
            if (txt.length() == 0) {
                return true;
            }
            for (Person assignee : ((Task) object).getAssignees()) {
                if (assignee.getName().toLowerCase().indexOf(txt) != -1) {
                    return true;
                }
            }
        }
        return false;
    }

}
