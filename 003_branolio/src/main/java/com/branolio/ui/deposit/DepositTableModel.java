/*
 * Turns one client's deposits into table rows sorted by date, each with its linked invoice and the
 * running balance after that deposit. getAllObjects builds the row list and refills
 * depositBalances, which getColumnValue then reads row by row. setClient stores the client and
 * calls refresh. Column names, column types and row values are three parallel six-entry arrays
 * whose order must match.
 */
package com.branolio.ui.deposit;

import com.branolio.common.I18nSupport;
import com.branolio.common.money.Money;
import com.branolio.common.money.MoneyBag;
import com.branolio.common.swing.columns.FilteredTableModel;
import com.branolio.data.Client;
import com.branolio.data.Deposit;
import com.branolio.data.Invoice;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Deposit table model.
 */
class DepositTableModel extends FilteredTableModel
{
  private Client client;
  
  /**
   * Cumulative balance after each deposit, keyed by the deposit itself, so lookups depend on
   * Deposit's equals and hashCode; it is rebuilt only when getAllObjects runs with a client.
   */
  private Map<Deposit, MoneyBag> depositBalances;

  public DepositTableModel()
  {
    refresh();
  }

  public void setClient(Client client)
  {
    this.client = client;
    refresh();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected List getAllObjects()
  {
    // With no client there are no rows, and depositBalances is left as it was.
    if (client == null) return new ArrayList();

    List deposits = new ArrayList(client.getDeposits());

    /* sort by date */
    Collections.sort(deposits, new Comparator<Deposit>() {
      // Ascending date order puts older deposits first, so the running balance accumulates in time
      // order.
      public int compare(Deposit a, Deposit b)
      {
        return a.getDate().compareTo(b.getDate());
      }
    });

    /* build deposit balances */
    depositBalances = new HashMap<Deposit, MoneyBag>();
    // Example: deposits of 100 EUR, -30 EUR and then 20 USD give balances of {100 EUR}, then {70
    // EUR}, then {70 EUR, 20 USD}.
    MoneyBag balance = new MoneyBag();
    for (Iterator it = deposits.iterator(); it.hasNext(); )
    {
      Deposit d = (Deposit) it.next();
      balance.add(d.getAmount());

      // Each row gets its own copy because the running bag keeps changing; storing balance itself
      // would leave every row showing the final total.
      MoneyBag b = new MoneyBag();
      b.add(balance);
      depositBalances.put(d, b);
    }

    return deposits;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected String[] createColumnNames()
  {
    return new String[]
        {
          I18nSupport.getString("deposit.date"),
          I18nSupport.getString("deposit.notes"),
          I18nSupport.getString("deposit.reference"),
          I18nSupport.getString("invoice"),
          I18nSupport.getString("deposit.amount"),
          I18nSupport.getString("deposit.balance")
        };
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected Class[] createColumnTypes()
  {
    return new Class[]
        {
          Date.class,
          String.class,
          String.class,
          Invoice.class,
          Money.class,
          MoneyBag.class
        };
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected Object[] getColumnValue(Object o)
  {
    Deposit d = (Deposit) o;
    // A deposit shows an invoice only when it has a payment; otherwise the invoice column gets
    // null.
    Invoice i = (d.getPayment() != null ? d.getPayment().getInvoice() : null);
    return new Object[]
            { d.getDate(), d.getNotes(), d.getReference(), i, d.getAmount(),
                depositBalances.get(d) };
  }

}
