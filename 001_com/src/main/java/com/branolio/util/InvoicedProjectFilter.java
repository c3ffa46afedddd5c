/*
 * Accepts Project objects whose own isInvoiced flag is true; anything that is not a Project, null
 * included, yields false.
 */
package com.branolio.util;

import com.branolio.common.filter.Filter2;
import com.branolio.data.Project;

class InvoicedProjectFilter extends Filter2
{
  public InvoicedProjectFilter(Integer id)
  {
    super(id, "project.invoicedstatus.invoiced");
  }

  @Override
  public boolean matches(Object object)
  {
    if (object instanceof Project)
    {
      return ((Project) object).isInvoiced();
    }
    else
    {
      return false;
    }
  }
}
