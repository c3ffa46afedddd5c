/*
 * Edits an existing invoice item in a modal dialog. The constructor loads the item into the form
 * and adjusts the form for the invoice's client. On confirm, it writes the form back into the same
 * Item object, stamps its update time and persists it through the item DAO.
 */
package com.branolio.ui.item;

import com.branolio.common.I18nSupport;
import com.branolio.data.Item;
import com.branolio.repository.dao.DAOAccess;

import java.awt.Frame;
import java.util.Date;

public class ItemEditDialog extends ItemDialog {

    private DAOAccess daoAccess;
    private Item item;

    public ItemEditDialog(Frame parent, Item item, DAOAccess daoAccess) {
        super(parent, I18nSupport.getString("item.action.edit"), true);        
        
        this.item = item;
        this.daoAccess = daoAccess;

        loadItem(item);
        // Requires the item to have an invoice, because getClient() is called on it without a null
        // check.
        updateForClient(item.getInvoice().getClient());
        okButton.setText(I18nSupport.getString("common.action.done"));
    }

    @Override
    protected void doInputAction() {
        // The base handling runs first; after that the form values are copied into the item that
        // was passed in, so the caller's reference sees the edits.
        super.doInputAction();

        saveItem(item);
        item.setUpdated(new Date());
        daoAccess.getItemDAO().persist(item);
    }
}
