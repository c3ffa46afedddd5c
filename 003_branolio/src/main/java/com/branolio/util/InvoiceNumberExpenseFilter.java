/*
 * Keeps expenses that are invoiced and whose item's invoice number equals the string argument.
 */
package com.branolio.util;

import com.branolio.common.filter.StringFilter;
import com.branolio.data.Expense;
import com.branolio.data.Item;

/**
 * Filters on invoice number.
 */
class InvoiceNumberExpenseFilter extends StringFilter {

  public InvoiceNumberExpenseFilter(Integer id) {
    super(id);
  }

  /** {@inheritDoc} Filters on invoice number. */
  @Override
  public boolean matches(Object obj) {
    if (obj instanceof Expense) {
      Expense o = (Expense) obj;
      Item item = o.getItem();
      String no = getStringArg();
      // The isInvoiced test runs first, so the item's invoice is only read for invoiced expenses.
      // Unlike the substring filters, equals needs an exact, case-sensitive match.
      return o.isInvoiced() && item.getInvoice().getNumber().equals(no);
    }
    return false;
  }
}
