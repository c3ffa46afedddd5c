/*
 * Keeps projects whose number contains the string argument, ignoring case. Any other object never
 * matches.
 */
package com.branolio.util;

import com.branolio.common.filter.StringFilter;
import com.branolio.data.Project;

/**
 * Filter on project number.
 */
class ProjectNumberFilter extends StringFilter {

  public ProjectNumberFilter(Integer id) {
    super(id);
  }

  /** {@inheritDoc} Filter on project number. */
  @Override
  public boolean matches(Object obj) {
    if (obj instanceof Project) {
      Project o = (Project) obj;
      String arg = getStringArg();
      // This is a substring search, so the argument "12" matches both "P-120" and "2012".
      return o.getNumber().toLowerCase().indexOf(arg.toLowerCase()) != -1;
    }
    return false;
  }
}
