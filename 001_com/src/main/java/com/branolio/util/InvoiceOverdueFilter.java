/*
 * Filter created with a fixed status key that accepts only invoices reporting themselves overdue;
 * every other object is rejected.
 */
package com.branolio.util;

import com.branolio.common.filter.Filter2;
import com.branolio.data.Invoice;

class InvoiceOverdueFilter extends Filter2 {

  /**
   * Creates a new instance of this class.
   */
  public InvoiceOverdueFilter(Integer validatorId) {
    super(validatorId, "invoice.status.overdue");
  }

  @Override
  public boolean matches(Object obj) {
    if (obj instanceof Invoice) {
      return ((Invoice) obj).isOverdue();
    }
    return false;
  }
}
