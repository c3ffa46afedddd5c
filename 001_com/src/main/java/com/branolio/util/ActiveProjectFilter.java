/*
 * Accepts only Project objects whose isActive is true; every other object, including null, fails
 * the instanceof check and yields false.
 */
package com.branolio.util;

import com.branolio.common.filter.Filter2;
import com.branolio.data.Project;

class ActiveProjectFilter extends Filter2
{
  public ActiveProjectFilter(Integer id)
  {
    super(id, "project.status.active");
  }

  @Override
  public boolean matches(Object object)
  {
    if (object instanceof Project)
    {
      return ((Project) object).isActive();
    }
    else
    {
      return false;
    }
  }
}
