/*
 * Edits an invoice item that is tied to a project. The constructor loads the item and sets the
 * project field, and on confirm the form is written back into the same Item, stamped and
 * persisted.
 */
package com.branolio.ui.item;

import com.branolio.common.I18nSupport;
import com.branolio.data.Item;
import com.branolio.repository.dao.DAOAccess;

import java.awt.Frame;
import java.util.Date;

public class ItemProjectEditDialog extends ItemDialogBase {

    private DAOAccess daoAccess;
    private Item item;

    public ItemProjectEditDialog(Frame owner, Item item, DAOAccess daoAccess) {
        super(owner, I18nSupport.getString("item.action.edit"), true);
        
        this.item = item;
        this.daoAccess = daoAccess;

        loadItem(item);
        projectField.setProject(item.getProject());
        okButton.setText(I18nSupport.getString("common.action.done"));
    }

    @Override
    protected void doInputAction() {
        saveToItem(item);

        item.setUpdated(new Date());
        daoAccess.getItemDAO().persist(item);
    }
}
