/*
 * Matches tasks whose category name contains the search text, ignoring case.
 */
package com.branolio.util;

import com.branolio.common.filter.AbstractSearchFilter;
import com.branolio.data.Task;
import com.branolio.data.TaskCategory;

class TaskCategoryFilter extends AbstractSearchFilter {

    public TaskCategoryFilter(Integer id) {
        super(id);
    }

    @Override
    public boolean matches(Object object) {
        if (object instanceof Task) {
            Task task = (Task) object;
            TaskCategory category = task.getCategory();
            String txt = getText();
            // Empty text accepts every task, even one without a category. With text, a null
            // category fails; for example "des" matches category "Design".
            return txt.length() == 0
                    || (category != null && category.getName().toLowerCase()
                    .indexOf(txt.toLowerCase()) != -1);
        }
        return false;
    }

}
