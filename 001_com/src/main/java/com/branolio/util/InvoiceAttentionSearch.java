/*
 * Search filter matching an invoice whose attention text contains the pattern, ignoring case; the
 * client's attention is used when the invoice has none, and a missing attention never matches.
 */
package com.branolio.util;

import com.branolio.common.filter.AbstractSearchFilter;
import com.branolio.data.Invoice;

class InvoiceAttentionSearch extends AbstractSearchFilter {

  public InvoiceAttentionSearch(Integer validatorId) {
    super(validatorId);
  }

  @Override
  public boolean matches(Object obj) {
    if (obj instanceof Invoice) {
      Invoice invoice = (Invoice) obj;
      String attention;
      if (invoice.getAttention() != null) attention = invoice.getAttention();
      else attention = invoice.getClient().getAttention();
      if (attention == null) return false;
      String pattern = getPattern();
      return attention.toLowerCase().indexOf(pattern.toLowerCase()) != -1;
    }
    return false;
  }
}
