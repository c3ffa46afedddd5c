package com.branolio.util;

import com.branolio.common.filter.AbstractSearchFilter;
import com.branolio.data.Project;

/**
 * Search filter accepting a project whose number contains the pattern regardless of case, for
 * example pattern 12 matches number P-0123; other objects never match.
 */
class ProjectNumberSearch extends AbstractSearchFilter {

  public ProjectNumberSearch(Integer validatorId) {
    super(validatorId);
  }

  @Override
  public boolean matches(Object obj) {
    if (obj instanceof Project) {
      Project project = (Project) obj;
      String pattern = getPattern();
      return project.getNumber().toLowerCase().indexOf(pattern.toLowerCase()) != -1;
    }
    return false;
  }
}
