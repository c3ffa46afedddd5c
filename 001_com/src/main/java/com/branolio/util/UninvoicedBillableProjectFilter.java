/*
 * Keeps a Project only when it is billable and not yet invoiced. A non-billable project is
 * excluded even if it is uninvoiced, and non-projects never match.
 */
package com.branolio.util;

import com.branolio.common.filter.Filter2;
import com.branolio.data.Project;

class UninvoicedBillableProjectFilter extends Filter2
{
  public UninvoicedBillableProjectFilter(Integer id)
  {
    super(id, "project.invoicedstatus.uninvoiced");
  }

  @Override
  public boolean matches(Object object)
  {
    if (object instanceof Project)
    {
      Project project = (Project) object;
      return project.isBillable() && !project.isInvoiced();
    }
    return false;
  }
}
