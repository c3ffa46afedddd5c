/*
 * Edits an invoice item that is tied to a product, and saves both records. The constructor loads
 * the item and preselects its project. On confirm, the form is written first into the item and
 * then into the product from item.getProduct(), and each is stamped and persisted through its own
 * DAO.
 */
package com.branolio.ui.item;

import com.branolio.common.I18nSupport;
import com.branolio.data.Item;
import com.branolio.data.Product;
import com.branolio.repository.dao.DAOAccess;

import java.awt.Frame;
import java.util.Date;

public class ItemProductEditDialog extends ProductDialogBase {

    private DAOAccess daoAccess;
    private Item item;

    public ItemProductEditDialog(Frame owner, Item item, DAOAccess daoAccess) {
        super(owner, I18nSupport.getString("item.action.edit"), true);

        this.daoAccess = daoAccess;
        this.item = item;

        loadItem(item);
        projectPicker.setProject(item.getProject());

        okButton.setText(I18nSupport.getString("common.action.done"));
    }

    @Override
    protected void doInputAction() {
        super.doInputAction();        
        saveToItem(item);

        item.setUpdated(new Date());
        // The item is persisted before the product is touched, so an exception in saveToProduct or
        // the product persist leaves the item already saved.
        daoAccess.getItemDAO().persist(item);

        Product product = item.getProduct();
        saveToProduct(product);

        // A new Date is created here, so the product's update time can differ slightly from the
        // item's.
        product.setUpdated(new Date());
        daoAccess.getProductDAO().persist(product);
    }
}
