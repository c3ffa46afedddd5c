package com.branolio.util;

import com.branolio.common.filter.StringFilter;
import com.branolio.data.Project;

class ProjectNotesFilter extends StringFilter {

    public ProjectNotesFilter(Integer index) {
        super(index);
    }

    /**
     * Returns true if the provided value is a
     * {@link com.branolio.data.Project} and its notes contain the supplied
     * string (ignoring case differences).
     */
    @Override
    public boolean matches(Object value) {
        if (value instanceof Project) {
            Project project = (Project)value;
            String notes = getStringArg();
            // Here "notes" holds the search argument, not the project's notes. The test is a
            // case-insensitive substring match.
            return project.getNotes().toLowerCase().indexOf(notes.toLowerCase()) != -1;
        } else {
            return false;
        }
    }

}
