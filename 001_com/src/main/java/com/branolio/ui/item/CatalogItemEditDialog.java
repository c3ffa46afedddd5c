/*
 * Edits an existing catalog item in place. The constructor relabels the OK button and fills the
 * inherited form through loadItem. Confirming writes the form back into the same object through
 * saveItem, stamps it with the current time and repaints the table.
 */
package com.branolio.ui.item;

import com.branolio.common.I18nSupport;
import com.branolio.data.CatalogItem;

import java.awt.Dialog;
import java.util.Date;

public class CatalogItemEditDialog extends CatalogItemFormDialog {

    private CatalogItem catalogItem;
    private CatalogItemTable catalogPanel;

    public CatalogItemEditDialog(Dialog parent, CatalogItem catalogItem, CatalogItemTable catalogPanel) {
        super(parent, I18nSupport.getString("item.catalogItem.action.edit"), true);

        this.catalogItem = catalogItem;
        this.catalogPanel = catalogPanel;

        okButton.setText(I18nSupport.getString("common.action.done"));

        loadItem(catalogItem);
    }

    @Override
    protected void doInputAction() {
        // Changes go into the passed-in object itself, so every holder of that reference sees them
        // without a separate update.
        saveItem(catalogItem);

        // set update date
        catalogItem.setUpdated(new Date());

        // force table redraw
        catalogPanel.repaint();
    }
}
