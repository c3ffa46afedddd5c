package com.branolio.ui.payment;

import com.branolio.common.swing.columns.FilteredTableModel;
import com.branolio.common.I18nSupport;
import com.branolio.common.filter.Filter2;
import com.branolio.common.money.Money;
import com.branolio.common.money.MoneyBag;
import com.branolio.data.Business;
import com.branolio.data.Client;
import com.branolio.data.Invoice;
import com.branolio.data.Payment;
import com.branolio.data.Person;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * Table model for the list of payments.
 */
class PaymentTableModel extends FilteredTableModel {

    private Business business;

    
    /**
     * Creates a new payment table model.
     * 
     * @param business the business whose payments are managed 
     * @param filter the expression used to filter the payments
     */
    public PaymentTableModel(Business business, Filter2 filter) {
        super();

        this.business = business;
        // Both fields are assigned before refresh, so the first load uses this business and
        // filter.
        this.filter = filter;
        
        refresh();
    }


    /**
     * Returns a money bag with all the amounts of all payments.
     * 
     * @return sum of all amounts
     */
    public MoneyBag getTotal() {
        // Adds each row's amount into one MoneyBag; with no rows, the bag stays empty.
        MoneyBag sum = new MoneyBag();
        
        for (Object element: objects) {
            Payment payment = (Payment) element;
            sum.add(payment.getAmount());
        }
        
        return sum;
    }
    
    /** {@inheritDoc} */
    protected List getAllObjects() {
        // Walks clients, then their invoices, then the invoices' payments, so row order follows
        // those collections. Every payment of the business is collected.
        List paymentList = new ArrayList();

        Collection clients = business.getClients();

        for (Iterator iterator = clients.iterator(); iterator.hasNext();) {
            Client client = (Client) iterator.next();

            for (Iterator iterator2 = client.getInvoices().iterator(); iterator2.hasNext();) {
                Invoice invoice = (Invoice) iterator2.next();

                for (Iterator iterator3 = invoice.getPayments().iterator(); iterator3.hasNext();) {
                    Payment payment = (Payment) iterator3.next();

                    paymentList.add(payment);
                }
                
            }
        }
        
        return paymentList;
    }

    /**
     * Adds a newly created payment to the table.
     * 
     * @param payment the new payment
     */
    public void addPayment(Payment payment) {
        super.add(payment);
    }

    /**
     * Removes a payment from the table.
     * 
     * @param payment the previous payment
     */
    public void removePayment(Payment payment) {
        super.remove(payment);
    }

    /**
     * Adds all the payments for the given invoice.
     * 
     * @param invoice the invoice whose payments need to be added
     */
    public void addInvoicePayments(Invoice invoice) {
        // No duplicate check is made here; each payment of the invoice is passed to add
        // individually.
        Collection payments = invoice.getPayments();

        for (Iterator iterator = payments.iterator(); iterator.hasNext();) {
            Payment payment = (Payment) iterator.next();
            addPayment(payment);
        }
    }

    /**
     * Removes all the payments for the given invoice.
     * 
     * @param invoice the invoice whose payments need to be removed
     */
    public void removeInvoicePayments(Invoice invoice) {
        Collection payments = invoice.getPayments();

        for (Iterator iterator = payments.iterator(); iterator.hasNext();) {
            Payment payment = (Payment) iterator.next();
            removePayment(payment);
        }
    }

    /**
     * Adds all payments for the given client.
     * 
     * @param client the client whose payments need to be added
     */
    public void addClientPayments(Client client) {
        // Goes through the per-invoice methods, so client-level and invoice-level changes add and
        // remove the same rows.
        Collection invoices = client.getInvoices();

        for (Iterator iterator = invoices.iterator(); iterator.hasNext();) {
            Invoice invoice = (Invoice) iterator.next();

            addInvoicePayments(invoice);
        }
    }

    /**
     * Removes all payments for the given client.
     * 
     * @param client the client whose payments need to be removed
     */
    public void removeClientPayments(Client client) {
        Collection invoices = client.getInvoices();

        for (Iterator iterator = invoices.iterator(); iterator.hasNext();) {
            Invoice invoice = (Invoice) iterator.next();

            removeInvoicePayments(invoice);
        }
    }

    /** {@inheritDoc} */
    public String getMaximumWidthColumnId() {
        return "payment.notes";
    }


    /**
     * Columns shown only outside STANDALONE mode; PaymentTable passes these ids to its column
     * selector.
     */
    public String[] getCreatorColumnIds() {
        return new String[] {
                "payment.creator"
        };
    }
    
    /** {@inheritDoc} */
    protected String[] createColumnIds() {
        // Ids, names, types and the case numbers in getValueAt must keep the same order. For
        // example, index 6 is payment.amount, typed Money, returned by case 6.
        return new String[] {
                "client",
                "invoice",
                "payment.creator",
                "payment.notes",
                "payment.date",
                "payment.reference",
                "payment.amount",
        };
    }

    /** {@inheritDoc} */
    protected String[] createHiddenByDefaultColumnIds() {
        // Hidden by default even when the mode allows it; saved column settings may show it.
        return new String[] {
                "payment.creator"
        };
    }
    
    /** {@inheritDoc} */
    protected String[] createColumnNames() {
        return new String[] {
                I18nSupport.getString("client"),
                I18nSupport.getString("invoice"),
                I18nSupport.getString("payment.creator"),
                I18nSupport.getString("payment.notes"),
                I18nSupport.getString("payment.date"),
                I18nSupport.getString("payment.reference"),
                I18nSupport.getString("payment.amount"),
        };
    }

    /** {@inheritDoc} */
    protected Class<?>[] createColumnTypes() {
        // The Invoice type selects PaymentTable's Invoice renderer, which shows the invoice
        // number, or an empty cell for null.
        return new Class[] {
                String.class,
                Invoice.class,
                Person.class,
                String.class,
                Date.class,
                String.class,
                Money.class,
        };
    }

    /** {@inheritDoc} */
    public Object getValueAt(int row, int col) {
        Payment payment = (Payment) getRowValue(row);

        // A column index outside 0 to 6 yields null.
        Object value = null;

        switch (col) {
        case 0:
            // Assumes every payment has an invoice with a client; if either is null, this throws.
            value = payment.getInvoice().getClient().getName();
            break;
        case 1:
            value = payment.getInvoice();
            break;
        case 2:
            value = payment.getCreator();
            break;
        case 3:
            value = payment.getNotes();
            break;
        case 4:
            value = payment.getDate();
            break;
        case 5:
            value = payment.getReference();
            break;
        case 6:
            value = payment.getAmount();
            break;
        }

        return value;
    }

}
