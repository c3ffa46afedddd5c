package com.branolio.ui.item;

import com.branolio.common.I18nSupport;
import com.branolio.data.CatalogItem;

import java.awt.Dialog;
import java.util.Date;

/**
 * Dialog for creating a new {@link CatalogItem}.
 */
public class CatalogItemDialog2 extends CatalogItemDialog {

    private CatalogItem item;

    /**
     * Creates a new modal item dialog with a default title.
     *
     * @param owner the owning dialog
     */
    public CatalogItemDialog2(Dialog owner) {
        super(owner, I18nSupport.getString("item.catalogItem.action.new"), true);

        okButton.setText(I18nSupport.getString("common.action.create"));
    }

    @Override
    protected void doInputAction() {
        // The item exists only once the input action has run, so a cancelled dialog leaves it null
        // and createCatalogItem returns null.
        item = new CatalogItem();
        saveFields(item);
        item.setCreated(new Date());
    }

    /**
     * Shows a modal dialog for creating a new item and returns what item the user typed in or
     * null if dialog was cancelled.
     */
    public static CatalogItem createCatalogItem(Dialog owner) {
        CatalogItemDialog2 dialog = new CatalogItemDialog2(owner);
        dialog.pack();
        dialog.setLocationRelativeTo(owner);
        // The dialog is modal, so this call blocks until it closes and the item is read only after
        // the user's choice.
        dialog.setVisible(true);

        return dialog.item;
    }
}
