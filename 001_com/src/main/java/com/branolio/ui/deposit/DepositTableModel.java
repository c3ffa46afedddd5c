/*
 * Supplies one row per deposit of the current client, oldest first, with a running balance column.
 * getAllObjects sorts a copy of the client's deposits by date and rebuilds depositBalances, the
 * cumulative balance up to each deposit. getValueAt reads column 5 from that map, and the other
 * columns straight from the Deposit. Column order is shared by the names, the types and the
 * indexes in getValueAt, so all three must change together.
 */
package com.branolio.ui.deposit;

import com.branolio.common.swing.columns.FilteredTableModel;
import com.branolio.common.I18nSupport;
import com.branolio.common.money.Money;
import com.branolio.common.money.MoneyBag;
import com.branolio.data.Client;
import com.branolio.data.Deposit;
import com.branolio.data.Invoice;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class DepositTableModel extends FilteredTableModel {

    private Client client;
    /**
     * Lookups depend on Deposit's equals and hashCode. The map stays unset or stale when
     * getAllObjects runs without a client.
     */
    private Map<Deposit, MoneyBag> depositBalances;

    public DepositTableModel() {
        refresh();
    }

    public void setClient(Client client) {
        this.client = client;
        refresh();
    }

    @Override
    protected List getAllObjects() {
        // With no client the model is empty, and depositBalances is not touched.
        if (client == null) {
            return new ArrayList<Deposit>();
        }
        List<Deposit> deposits = new ArrayList<Deposit>(client.getDeposits());
        // Sorts ascending by date. Collections.sort is stable, so deposits with equal dates keep
        // the order of getDeposits.
        Collections.sort(deposits, new Comparator<Deposit>() {

            @Override
            public int compare(Deposit o1, Deposit o2) {
                return Long.compare(o1.getDateLong(), o2.getDateLong());
            }
        });

        // calculate balances
        depositBalances = new HashMap<Deposit, MoneyBag>();
        // Each row stores its own MoneyBag copy of the running total. Storing balance itself would
        // make every row show the final total. Example: deposits of 100 EUR, -30 EUR and 20 USD
        // give the rows 100 EUR; 70 EUR; 70 EUR and 20 USD.
        MoneyBag balance = new MoneyBag();
        for (Deposit d : deposits) {
            balance.add(d.getAmount());
            MoneyBag b = new MoneyBag();
            b.add(balance);
            depositBalances.put(d, b);
        }
        return deposits;
    }

    @Override
    protected String[] createColumnNames() {
        return new String[]{
                    I18nSupport.getString("deposit.date"),
                    I18nSupport.getString("deposit.notes"),
                    I18nSupport.getString("deposit.reference"),
                    I18nSupport.getString("invoice"),
                    I18nSupport.getString("deposit.amount"),
                    I18nSupport.getString("deposit.balance")
                };
    }

    @Override
    protected Class[] createColumnTypes() {
        return new Class[]{
                    Date.class,
                    String.class,
                    String.class,
                    Invoice.class,
                    Money.class,
                    MoneyBag.class
                };
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        Deposit d = (Deposit) getRowValue(rowIndex);
        switch (columnIndex) {
            case 0:
                return d.getDate();
            case 1:
                return d.getNotes();
            case 2:
                return d.getReference();
            case 3:
                // A deposit tied to a payment shows that payment's invoice. Otherwise it shows
                // null, which DepositTable renders blank.
                if (d.getPayment() != null) {
                    return d.getPayment().getInvoice();
                }
                return null;
            case 4:
                return d.getAmount();
            case 5:
                return depositBalances.get(d);
            default:
                return null;
        }
    }
}
