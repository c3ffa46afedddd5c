/*
 * Keeps invoices whose client name contains the string argument, ignoring case. Any other object
 * never matches.
 */
package com.branolio.util;

import com.branolio.common.filter.StringFilter;
import com.branolio.data.Invoice;

/**
 * Filter on invoice client name.
 */
class InvoiceClientNameFilter extends StringFilter {

  public InvoiceClientNameFilter(Integer id) {
    super(id);
  }

  /** {@inheritDoc} Filter on invoice client name. */
  @Override
  public boolean matches(Object obj) {
    if (obj instanceof Invoice) {
      String clientName = ((Invoice) obj).getClient().getName();
      String filter = getStringArg();
      // Both sides are lowercased, so client "Smith Ltd" matches the argument "LTD" anywhere in
      // the name.
      return clientName.toLowerCase().indexOf(filter.toLowerCase()) != -1;
    }
    return false;
  }
}
