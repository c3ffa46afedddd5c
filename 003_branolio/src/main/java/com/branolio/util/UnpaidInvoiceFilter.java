/*
 * Keeps invoices that are not marked as paid, the inverse of isPaid. Any object that is not an
 * Invoice is rejected.
 */
package com.branolio.util;

import com.branolio.common.filter.Filter;
import com.branolio.data.Invoice;

/**
 * Show unpaid invoices.
 */
class UnpaidInvoiceFilter extends Filter {

  public UnpaidInvoiceFilter(Integer id) {
    super(id, "invoice.status.notpaid");
  }

  @Override
  public boolean matches(Object obj) {
    if (obj instanceof Invoice) {
      return !((Invoice) obj).isPaid();
    }
    return false;
  }
}
