package com.branolio.util;

import com.branolio.common.filter.StringFilter;
import com.branolio.data.Project;

class ProjectReferenceFilter extends StringFilter {

    public ProjectReferenceFilter(Integer index) {
        super(index);
    }

    /**
     * Returns true if the provided value is a {@link com.branolio.data.Project}
     * and its reference contains the supplied string (ignoring case differences).
     */
    @Override
    public boolean matches(Object value) {
        if (value instanceof Project) {
            Project project = (Project)value;
            String reference = getStringArg();
            // The reference must be non-null. The test is a case-insensitive substring match
            // against the filter argument.
            String projectReference = project.getReference();
            return projectReference.toLowerCase().indexOf(reference.toLowerCase()) != -1;
        } else {
            return false;
        }
    }

}
