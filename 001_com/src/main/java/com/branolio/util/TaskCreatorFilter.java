/*
 * Matches tasks whose creator's name contains the search text, ignoring case.
 */
package com.branolio.util;

import com.branolio.common.filter.AbstractSearchFilter;
import com.branolio.data.Person;
import com.branolio.data.Task;

class TaskCreatorFilter extends AbstractSearchFilter {

    public TaskCreatorFilter(Integer id) {
        super(id);
    }

    @Override
    public boolean matches(Object object) {
        if (object instanceof Task) {
            Task task = (Task) object;
            Person creator = task.getCreator();
            String txt = getText();
            // Empty text accepts every task, with or without a creator. Otherwise a task with no
            // creator fails before getName is reached.
            return txt.length() == 0
                    || (creator != null
                    && creator.getName().toLowerCase()
                    .indexOf(txt.toLowerCase()) != -1);
        }
        return false;
    }

}
