/*
 * Creates a recurring invoice, either blank with a preselected client or as a duplicate of an
 * existing one, and stores it with its items when the user confirms. Both constructors fill the
 * fields of the shared base dialog. On confirm, doInputAction builds a fresh invoice from the
 * dialog fields and stamps its creation time and creator. It then adds the invoice under the
 * selected client, adds every table item to it, switches the main window's section and saves the
 * dialog bounds.
 */
package com.branolio.ui.recurringinvoice;

import com.branolio.common.swing.toolbar.WindowManager;
import com.branolio.common.I18nSupport;
import com.branolio.config.AppSettings;
import com.branolio.data.Client;
import com.branolio.data.DateRecurrence;
import com.branolio.data.RecurringInvoice;
import com.branolio.data.RecurringInvoiceItem;
import com.branolio.repository.Repository;
import com.branolio.repository.dao.DAOAccess;
import com.branolio.ui.DialogKeys;
import com.branolio.ui.MainWindow;
import com.branolio.ui.ViewType;
import com.branolio.util.dialogs.WindowBounds;

import java.awt.Frame;
import java.time.LocalDate;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * Dialog to add a new recurring invoice.
 */
public class NewRecurringInvoiceDialog extends RecurringInvoiceDialog
{
    
    /**
     * Creates a new dialog that prepares for adding a
     * recurring invoice.
     */
    public NewRecurringInvoiceDialog (Frame parent, Client defaultClient)
    {
        super(parent, I18nSupport.getString("recurringinvoice.action.new"), true);
        // Preselects the given client in the combo box.
        clientComboBox.setSelectedItem(defaultClient);
        okButton.setText(I18nSupport.getString( "common.action.create"));
    }
    
    /**
     * Constructor that fills the data from the given recurring invoice.
     */
    public NewRecurringInvoiceDialog (Frame parent, RecurringInvoice invitation)
    {
        super(parent, I18nSupport.getString("recurringinvoice.action.duplicate"), true);
        
        // The duplicate is built with makeCopy from the source invoice, plus a makeCopy of each of
        // its items.
        RecurringInvoice copy = invitation.makeCopy();
        for (RecurringInvoiceItem item: invitation.getRecurringInvoiceItems())
        {
            copy.addRecurringInvoiceItem(item.makeCopy());
        }
        
        // The copy starts today and loses any fixed end date.
        copy.getRecurrence().setStartDate(LocalDate.now());
        // Only a DATE end type loses its date; any other end type is kept as it is.
        if (copy.getRecurrence().getEndType().equals(DateRecurrence.EndType.DATE))
        {
            copy.getRecurrence().setEndDate(null);
        }

        loadInvoice(copy);
        // Selects the source invoice's client, so by default the duplicate goes to the same
        // client.
        clientComboBox.setSelectedItem(invitation.getClient());
        okButton.setText(I18nSupport.getString( "common.action.create"));
    }
    
    /**
     * Persists this item.
     */
    @Override
    protected void doInputAction ()
    {
        // The invoice is stored under whichever client is selected at the moment of confirming.
        Client client = (Client) clientComboBox.getSelectedItem();
        RecurringInvoice invitation = new RecurringInvoice();
        applyToInvoice(invitation);
        
        DAOAccess daoAccess = Repository.getInstance().getDAOAccess();
        invitation.setCreated(new Date());
        invitation.setCreator(Repository.getInstance().getPerson());
        // The invoice is added first, and then each table item is added to it, in table order.
        daoAccess.getRecurringInvoiceDAO().addRecurringInvoice(client, invitation);
        
        List items = itemsTable.getItems();
        for (Iterator it = items.iterator(); it.hasNext(); )
        {
            RecurringInvoiceItem item = (RecurringInvoiceItem) it.next();
            daoAccess.getRecurringInvoiceItemDAO().addRecurringInvoiceItem(invitation, item);
        }
        
        // Switch the main frame to its section.
        MainWindow frame = (MainWindow) WindowManager.getInstance().findFrame(DialogKeys.dialogKey);
        // Looks up the frame registered under DialogKeys.dialogKey, casts it to MainWindow and
        // switches it to the TASKS_TYPE section.
        frame.setSection(ViewType.TASKS_TYPE);
        
        WindowBounds.saveBounds(this, AppSettings.recurringInvoiceBounds);
    }
    
}
