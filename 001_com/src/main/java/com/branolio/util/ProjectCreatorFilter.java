/*
 * Matches a Project when its creator's name contains the filter's search text, ignoring case. Any
 * object that is not a Project is rejected.
 */
package com.branolio.util;

import com.branolio.common.filter.AbstractSearchFilter;
import com.branolio.data.Project;
import com.branolio.data.Person;

class ProjectCreatorFilter extends AbstractSearchFilter {

    public ProjectCreatorFilter(Integer id) {
        super(id);
    }

    @Override
    public boolean matches(Object object) {
        if (object instanceof Project) {
            Person creator = ((Project) object).getCreator();
            // Both sides are lowercased before the substring test. For example, the text "AN"
            // matches the creator "Dana", because "dana".indexOf("an") is 1.
            String txt = getText();
            // Empty text matches every project, even one with no creator.
            return txt.length() == 0
                    || (creator != null
                    && creator.getName().toLowerCase()
                    .indexOf(txt.toLowerCase()) != -1);
        }
        return false;
    }

}
