/*
 * Matches projects that have at least one member whose name contains any of the comma-separated
 * search terms, ignoring case.
 */
package com.branolio.util;

import java.util.Iterator;

import com.branolio.common.filter.AbstractSearchFilter;
import com.branolio.data.Person;
import com.branolio.data.Project;

import org.apache.commons.lang.StringUtils;

class ProjectMemberFilter extends AbstractSearchFilter {

    public ProjectMemberFilter(Integer id) {
        super(id);
    }

    @Override
    public boolean matches(Object object) {
        if (object instanceof Project) {
            String txt = getText();
            // Empty text accepts every project before any members are read.
            if (txt.length() == 0) {
                return true;
            }
            Project project = (Project) object;
            // accept several values separated by comma
            String[] names = StringUtils.split(txt, ',');
            Iterator<Person> iter = project.getMembers().iterator();
            while (iter.hasNext()) {
                Person member = iter.next();
                // Each term is trimmed before comparing, so "dev, ops" tests "dev" and "ops". The
                // first hit returns true, and a project with no members never matches non-empty
                // text.
                for (String name : names) {
                    if (member.getName().toLowerCase().indexOf(name.trim().toLowerCase()) != -1) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

}
