package com.branolio.ui.payment;

import com.branolio.common.filter.Filter;
import com.branolio.common.I18nSupport;
import com.branolio.common.money.Money;
import com.branolio.common.money.MoneyBag;
import com.branolio.common.swing.columns.FilteredTableModel;
import com.branolio.data.Business;
import com.branolio.data.Client;
import com.branolio.data.Invoice;
import com.branolio.data.Payment;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * A <code>TableModel</code> for payments.
 */
class PaymentTableModel extends FilteredTableModel { 
    
    /** The business the payments are associated with. */
    private Business business;
    
    
    /**
     * Create a new payment table model.
     *
     * @param business the business.
     * @param filter the filter for the rows.
     */
    public PaymentTableModel(Business business, Filter filter) {
        this.business = business;
        // Both fields must be set before refresh, since getAllObjects reads business.
        this.filter = filter;
        refresh();
    }
    

    /**
     * Calculate the total.
     *
     * @return the total.
     */
    public MoneyBag totalAmount() {
        // For example, payments of 100 and 50 give a bag holding 150. With no rows, the result is
        // an empty bag.
        MoneyBag o = new MoneyBag();
        for (Iterator<?> i = objects.iterator(); i.hasNext();) {
            Payment payment = (Payment) i.next();
            o.add(payment.getAmount());
        }
        return o;
        
    }

    
    /**
     * {@inheritDoc}
     */
    @Override
    @SuppressWarnings("unchecked")
    protected List getAllObjects() {
        // Only payments reachable through a client's invoice appear. Payments are listed client by
        // client, then invoice by invoice.
        List allPayments = new ArrayList();
        for (Iterator<Client> i = business.getClients().iterator(); i.hasNext();) {
            Client client = i.next();
            for (Iterator<Invoice> ii = client.getInvoices().iterator(); ii.hasNext();) {
                Invoice invoice = ii.next();
                for (Iterator<Payment> iii = invoice.getPayments().iterator(); iii.hasNext();) {
                    Payment payment = iii.next();
                    allPayments.add(payment);
                }
            }
        }
        
        return allPayments;
    }
    
    
    /**
     * Add a payment to the model.
     *
     * @param payment the payment to add.
     */
    public void addPayment(Payment payment) {
        super.add(payment);
    }
    
    
    /**
     * Remove a payment from the model.
     *
     * @param payment the payment to remove.
     */
    public void removePayment(Payment payment) {
        super.remove(payment);
    }
    
    
    /**
     * Add an invoice's payments to the table.
     *
     * @param invoice the invoice.
     */
    public void addInvoicePayments(Invoice invoice) {
        // Each payment of the invoice goes through addPayment one at a time. removeInvoicePayments
        // mirrors this for removal.
        for (Iterator<Payment> i = invoice.getPayments().iterator(); i.hasNext();) {
            Payment payment = i.next();
            addPayment(payment);
        }	 
    }
    
    
    /**
     * Remove an invoice's payments from the table.
     *
     * @param invoice the invoice.
     */
    public void removeInvoicePayments(Invoice invoice) {
        for (Iterator<Payment> i = invoice.getPayments().iterator(); i.hasNext();) {
            Payment payment = i.next();
            removePayment(payment);
        }         
    }
    
    
    /**
     * Add a client's invoice payments to the table.
     *
     * @param client the client.
     */
    public void addClientPayments(Client client) {
        // This covers every invoice of the client by delegating to addInvoicePayments.
        // removeClientPayments mirrors it.
        for (Iterator<Invoice> i = client.getInvoices().iterator(); i.hasNext();) {
            Invoice invoice = i.next();
            addInvoicePayments(invoice);
        } 
    }
    
    
    /**
     * Remove a client's invoice payments from the table.
     *
     * @param client the client.
     */
    public void removeClientPayments(Client client) {
        for (Iterator<Invoice> i = client.getInvoices().iterator(); i.hasNext();) {
            Invoice invoice = i.next();
            removeInvoicePayments(invoice);
        } 
    }
    
    
    /**
     * {@inheritDoc}
     */
    @Override
    public String getMaximumWidthColumnId() {
        // The notes column gets the remaining width.
        return "payment.notes";
    }
    
    
    /**
     * {@inheritDoc}
     */
    @Override
    protected String[] createColumnIds() {
        // The order here must match createColumnNames, createColumnTypes and getColumnValue.
        // PaymentsPanel also looks up the "payment.amount" id by name.
        return new String[] { "client",
                              "invoice",
                              "payment.notes",
                              "payment.date",
                              "payment.reference",
                              "payment.amount" };
    }
    
    
    /**
     * {@inheritDoc}
     */
    @Override
    protected String[] createColumnNames() {
        return new String[] { I18nSupport.getString("client"),
                              I18nSupport.getString("invoice"),
                              I18nSupport.getString("payment.notes"),
                              I18nSupport.getString("payment.date"),
                              I18nSupport.getString("payment.reference"),
                              I18nSupport.getString("payment.amount") };
    }
    
    
    /**
     * {@inheritDoc}
     */
    @Override
    protected Class<?>[] createColumnTypes() {
        // The invoice column is typed Invoice so that PaymentTable's Invoice renderer shows the
        // invoice number.
        return new Class[] { String.class,
                             Invoice.class,
                             String.class,
                             Date.class,
                             String.class,
                             Money.class };
    }
    
    
    /**
     * {@inheritDoc}
     */
    @Override
    protected Object[] getColumnValue(Object o) {
        Payment payment = (Payment) o;
        // The client cell falls back to an empty string when there is no invoice or no client. The
        // invoice cell may be null, which the renderer shows as blank.
        Invoice invoice = payment != null ? payment.getInvoice() : null;
        Client client = invoice != null ? invoice.getClient() : null;
        Object[] ao = new Object[] {
            client != null ? client.getName() : "",
            invoice,
            payment.getNotes(),
            payment.getDate(),
            payment.getReference(),
            payment.getAmount() };      
        return ao;
    }
    
}
