package com.branolio.util;

import com.branolio.common.filter.AbstractSearchFilter;
import com.branolio.data.Project;

/**
 * Search filter accepting a project whose name contains the pattern regardless of case, for
 * example pattern web matches name Website; other objects never match.
 */
class ProjectNameSearch extends AbstractSearchFilter {

  public ProjectNameSearch(Integer validatorId) {
    super(validatorId);
  }

  @Override
  public boolean matches(Object obj) {
    if (obj instanceof Project) {
      Project project = (Project) obj;
      String pattern = getPattern();
      return project.getName().toLowerCase().indexOf(pattern.toLowerCase()) != -1;
    }
    return false;
  }
}
