/*
 * Builds the right-click menu for one product, taking the shared actions from the ActionManager
 * with arguments specific to this menu.
 */
package com.branolio.ui.product;

import com.branolio.action.ActionKeys;
import com.branolio.common.swing.action.ActionManager;
import com.branolio.data.Product;
import com.branolio.util.widgets.UiFactory;

import javax.swing.JPopupMenu;

/**
 * A pop up menu for contexts in which a product is selected.
 */
public class ProductContextMenu extends JPopupMenu {

    public ProductContextMenu(Product product) {
        ActionManager actionManager = ActionManager.getInstance();
        add(UiFactory.createMenuItem(
                actionManager.getAction(ActionKeys.PRODUCT_NEW, new Object[]{product.getProject()})));
        addSeparator();
        add(UiFactory.createMenuItem(
                actionManager.getAction(ActionKeys.PRODUCT_COPY, new Object[]{product})));

        // Edit and Delete are left out for invoiced products, matching the checks inside those
        // actions.
        if (!product.isInvoiced()) {
            add(UiFactory.createMenuItem(
                    actionManager.getAction(ActionKeys.PRODUCT_EDIT, new Object[]{product})));
            add(UiFactory.createMenuItem(
                    actionManager.getAction(ActionKeys.PRODUCT_DELETE, new Object[]{product})));
        }
    }

}
