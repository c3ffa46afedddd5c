package com.branolio.ui.recurringinvoice;

import com.branolio.common.swing.columns.FilteredTableModel;
import com.branolio.common.I18nSupport;
import com.branolio.common.filter.Filter2;
import com.branolio.common.money.Money;
import com.branolio.data.Business;
import com.branolio.data.Client;
import com.branolio.data.DateRecurrence;
import com.branolio.data.Invoice;
import com.branolio.data.RecurringInvoice;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Table model to display the list of recurring invoices for all clients
 * of a business.
 */
public class RecurringInvoiceTableModel extends FilteredTableModel
{
    
    /**
     * Source of the rows. getAllObjects() reads the clients from it on each call, so clients added
     * later show up once the model collects its rows again.
     */
    private Business business;
    
    /**
     * Creates a table model for the recurring invoices in the given business
     * and shows those matched by the given filter.
     */
    public RecurringInvoiceTableModel (Business business, Filter2 filter)
    {
        // Both fields are set before rebuild() and refresh() run, so those superclass steps see
        // this business and filter.
        this.business = business;
        this.filter = filter;
        
        rebuild();
        refresh();
    }
    
    /**
     * Adds all invoices from the given client.
     */
    public void addClientInvoices (Client client)
    {
        // Adds each recurring invoice of the client one by one. Use this when a client appears
        // without collecting the whole business again.
        for (RecurringInvoice invitation: client.getRecurringInvoices())
        {
            add(invitation);
        }
    }
    
    /**
     * Removes all invoices from the given client.
     */
    public void removeClientInvoices (Client client)
    {
        for (RecurringInvoice invitation: client.getRecurringInvoices())
        {
            remove(invitation);
        }
    }
    
    /**
     * Returns a list with all the filterable objects in this list.
     */
    @Override
    protected List getAllObjects()
    {
        // Rows come client by client in the order business.getClients() iterates, and then in each
        // client's list order. A business with no clients gives an empty list.
        List list = new ArrayList();
        Iterator it = business.getClients().iterator();
        while (it.hasNext())
        {
            Client client = (Client) it.next();
            List<RecurringInvoice> invitations = client.getRecurringInvoicesAsList();
            for (RecurringInvoice invitation: invitations)
            {
                list.add(invitation);
            }
        }
        return list;
    }
    
    /**
     * Returns the ids of hidden columns; this model has none.
     */
    public String[] getHiddenColumnIds()
    {
        return new String[] {};
    }
    
    /**
     * Returns the id of the column that should be sized based on
     * its maximum width.
     */
    @Override
    public String getMaximumWidthColumnId()
    {
        // This id must be one of those returned by createColumnIds().
        return "recurringinvoice.name";
    }
    
    /**
     * Returns the internal names of each column.  These are only
     * for referencing the columns from code, and must not change.
     */
    @Override
    protected String[] createColumnIds()
    {
        // The order here fixes the column indexes that getValueAt() switches on: 0 client, 1 name,
        // 2 status, 3 last, 4 frequency, 5 next, 6 total.
        return new String[] { "client",
                              "recurringinvoice.name",
                              "recurringinvoice.status",
                              "recurringinvoice.instance.last",
                              "recurringinvoice.frequency",
                              "recurringinvoice.instance.next",
                              "recurringinvoice.total" };
    }
    
    /**
     * Returns a list of the internal names of columns that are
     * hidden by default.
     */
    @Override
    protected String[] createHiddenByDefaultColumnIds()
    {
        return new String[] { };
    }
    
    /**
     * Returns the user-readable names of each column.  This array
     * must always be the same size as createColumnIds()'s array.
     */
    @Override
    protected String[] createColumnNames()
    {
        return new String[] { I18nSupport.getString("client"),
                              I18nSupport.getString("recurringinvoice.name"),
                              I18nSupport.getString("recurringinvoice.status"),
                              I18nSupport.getString("recurringinvoice.instance.last"),
                              I18nSupport.getString("recurringinvoice.schedule"),
                              I18nSupport.getString("recurringinvoice.instance.next"),
                              I18nSupport.getString("recurringinvoice.total") };
    }
    
    /**
     * Returns the types of each column.  This array must always be
     * the same size as createColumnIds()'s array.
     */
    @Override
    protected Class<?>[] createColumnTypes()
    {
        // RecurringInvoiceTable picks renderers by these types. It also finds its link column by
        // Invoice.class and its generate column by LocalDate.class, so each of those types must
        // stay on a single column.
        return new Class<?>[] { String.class,
                                String.class,
                                RecurringInvoice.Status.class,
                                Invoice.class,
                                DateRecurrence.class,
                                LocalDate.class,
                                Money.class };
    }
    
    /**
     * Returns the value at the specified cell.
     */
    @Override
    public Object getValueAt(int rowIndex, int columnIndex)
    {
        // Every row is a RecurringInvoice, because getAllObjects() adds nothing else.
        RecurringInvoice invoice = (RecurringInvoice) getRowValue(rowIndex);
        switch (columnIndex)
        {
            // Client
            case 0:
                return invoice.getClient().getName();
            // Name
            case 1:
                return invoice.getName();
            // Status
            case 2:
                return invoice.getStatus();
            // Last
            case 3:
                // This may be null when nothing has been generated yet. The Invoice renderer then
                // shows an empty cell.
                return invoice.getLastInvoice();
            // Recurrence
            case 4:
                return invoice.getRecurrence();
            // Next
            case 5:
                LocalDate next = invoice.getNextDate();
                // A missing next date becomes LocalDate.MAX, so an ascending sort puts these rows
                // after all dated ones. The LocalDate renderer shows MAX as blank.
                return next == null ? LocalDate.MAX : next;
            // Total
            case 6:
                return invoice.getTotal();
            default:
                // Reached only for an index outside 0..6.
                return null;
        }
    }

}
