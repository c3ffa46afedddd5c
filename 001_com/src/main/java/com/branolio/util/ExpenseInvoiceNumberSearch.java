/*
 * Search filter that accepts an expense only when it is linked to an item whose invoice number
 * equals the search pattern exactly, case included; any other object never matches.
 */
package com.branolio.util;

import com.branolio.common.filter.AbstractSearchFilter;
import com.branolio.data.Expense;
import com.branolio.data.Item;

class ExpenseInvoiceNumberSearch extends AbstractSearchFilter {

  public ExpenseInvoiceNumberSearch(Integer validatorId) {
    super(validatorId);
  }

  @Override
  public boolean matches(Object obj) {
    if (obj instanceof Expense) {
      Item item = ((Expense) obj).getItem();
      String pattern = getPattern();
      return item != null && item.getInvoice().getNumber().equals(pattern);
    }
    return false;
  }
}
