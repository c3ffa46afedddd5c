/*
 * Search filter accepting an invoice whose reference contains the pattern once both are
 * lower-cased, so pattern AB matches reference xab1; other objects never match.
 */
package com.branolio.util;

import com.branolio.common.filter.AbstractSearchFilter;
import com.branolio.data.Invoice;

class InvoiceReferenceSearch extends AbstractSearchFilter {

  public InvoiceReferenceSearch(Integer validatorId) {
    super(validatorId);
  }

  @Override
  public boolean matches(Object obj) {
    if (obj instanceof Invoice) {
      Invoice invoice = (Invoice) obj;
      String reference = invoice.getReference();
      String pattern = getPattern();
      return reference.toLowerCase().indexOf(pattern.toLowerCase()) != -1;
    }
    return false;
  }
}
