/*
 * Edits an existing recurring invoice and writes the changes through the repository DAOs when the
 * user confirms. The constructor records the opening time, and on confirm each item's created and
 * updated stamps are compared with it. Items created after that time are added. Older items
 * updated after it are copied onto the stored item and persisted. Stored items whose uuid no
 * longer appears in the table are removed. The client cannot be changed in this dialog.
 */
package com.branolio.ui.recurringinvoice;

import com.branolio.common.I18nSupport;
import com.branolio.config.AppSettings;
import com.branolio.data.RecurringInvoice;
import com.branolio.data.RecurringInvoiceItem;
import com.branolio.repository.Repository;
import com.branolio.util.dialogs.WindowBounds;

import java.awt.Frame;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * Dialog to edit an existing recurring invoice.
 */
public class EditRecurringInvoiceDialog extends RecurringInvoiceDialog
{
    
    private RecurringInvoice invoice;
    /**
     * Time the dialog was built; the cut-off that separates items added or changed in this session
     * from items that were already stored.
     */
    private Date openedAt;
    
    /**
     * Creates a new dialog that shows info about the given
     * recurring invoice.
     */
    public EditRecurringInvoiceDialog (Frame parent, RecurringInvoice invoice)
    {
        super(parent, I18nSupport.getString("recurringinvoice.action.edit"), true);
        
        this.invoice = invoice;
        openedAt = new Date();
        
        // An existing invoice keeps its client, so the client choice is locked and the new-client
        // link is hidden.
        clientComboBox.setEnabled(false);
        newClientLink.setVisible(false);
        loadInvoice(invoice);
        okButton.setText(I18nSupport.getString( "common.action.done"));
    }
    
    /**
     * Persists this item.     
     */
    @Override
    protected void doInputAction ()
    {
        applyToInvoice(invoice);
        invoice.setUpdated(new Date());
        Repository.getInstance().getDAOAccess().getRecurringInvoiceDAO().persist(invoice);
        
        // Create or edit items
        List list = itemsTable.getItems();
        for (Iterator it = list.iterator(); it.hasNext(); )
        {
            RecurringInvoiceItem item = (RecurringInvoiceItem) it.next();
            // If created after the dialog was opened, create:
            if (item.getCreated().after(openedAt))
            {
                Repository.getInstance().getDAOAccess().getRecurringInvoiceItemDAO().addRecurringInvoiceItem(invoice, item);
            }
            // Otherwise, edit if changed:
            else
            {
                // An item with no updated stamp, or one stamped before the dialog opened, is left
                // untouched.
                if ((item.getUpdated() != null) && (item.getUpdated().after(openedAt)))
                {
                    // The change is applied to the item the invoice already holds, found by uuid,
                    // and that object is the one persisted.
                    RecurringInvoiceItem existing = invoice.getRecurringInvoiceItem(item.getUuid());
                    existing.copyFrom(item);
                    Repository.getInstance().getDAOAccess().getRecurringInvoiceItemDAO().persist(existing);
                }
            }
        }
        
        // Delete old items
        RecurringInvoiceItem[] existingItems = invoice.getRecurringInvoiceItems().toArray(new RecurringInvoiceItem[] {} );
        for (RecurringInvoiceItem item: existingItems)
        {
            boolean found = false;
            // Items are matched by uuid only; for n stored items and m table rows this takes n×m
            // comparisons.
            for (Iterator it = list.iterator(); it.hasNext(); )
            {
                RecurringInvoiceItem editingItem = (RecurringInvoiceItem) it.next();
                if (editingItem.getUuid().equals(item.getUuid()))
                {
                    found = true;
                }
            }
            if (!found)
            {
                Repository.getInstance().getDAOAccess().getRecurringInvoiceItemDAO().removeRecurringInvoiceItem(item);
            }
        }
            
        WindowBounds.saveBounds(this, AppSettings.recurringInvoiceBounds);
    }
    
}
