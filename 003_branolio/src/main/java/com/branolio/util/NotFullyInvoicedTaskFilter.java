package com.branolio.util;

import com.branolio.common.filter.Filter;
import com.branolio.data.Task;

import java.math.BigDecimal;

/**
 * Filter on tasks that haven't been invoiced fully.
 */
class NotFullyInvoicedTaskFilter extends Filter {

  public NotFullyInvoicedTaskFilter(Integer id) {
    super(id, "task.invoicedstatus.notfullyinvoiced");
  }

  /** {@inheritDoc} Filter on tasks that haven't been invoiced fully. */
  @Override
  public boolean matches(Object obj) {
    if (obj instanceof Task) {
      Task task = (Task) obj;
      // A billable task matches when it has no items or its regular uninvoiced quantity is nonzero.
      // compareTo is used, so 0.00 counts as zero.
      return task.isBillable() && (task.getItems().isEmpty()
             || task.getRegularUninvoicedQuantity().compareTo(BigDecimal.ZERO) != 0);
    }
    return false;
  }
}
