/*
 * Swing action that removes a product through the product DAO. It takes the product from the first
 * action argument and uses the current window frame as the parent for its warning and confirmation
 * dialogs.
 */
package com.branolio.ui.product;

import com.branolio.common.I18nSupport;
import com.branolio.common.swing.action.BaseAction;
import com.branolio.common.swing.toolbar.WindowManager;
import com.branolio.data.Product;
import com.branolio.repository.Repository;

import java.awt.event.ActionEvent;
import java.text.MessageFormat;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * Deletes the product given as arguments[0] after asking for confirmation.
 * Invoiced products are not deleted.
 */
public class DeleteProductAction extends BaseAction {

    public DeleteProductAction() {
        super(I18nSupport.getString("product.action.delete"));
        putValue(SMALL_ICON, null);
    }

    public void actionPerformed(ActionEvent e) {
        if (arguments != null && arguments.length > 0) {
            Product product = (Product) arguments[0];
            // Clearing the arguments makes a later call without new arguments a no-op, so no stale
            // product can be deleted by it.
            arguments = null;

            JFrame parent = WindowManager.getInstance().getCurrentFrame();

            if (product.isInvoiced()) {
                JOptionPane.showMessageDialog(parent,
                        I18nSupport.getString("product.message.nondeletablewarning"),
                        I18nSupport.getString("product.action.delete"),
                        JOptionPane.WARNING_MESSAGE);
            } else {
                // The deletion warning is run through MessageFormat with the product name as its
                // only argument. Only an explicit Yes removes the product; choosing No or closing
                // the dialog leaves it in place.
                if (JOptionPane.showConfirmDialog(parent,
                        MessageFormat.format(I18nSupport.getString("product.message.deletewarning"), product.getName()),
                        I18nSupport.getString("product.action.delete"),
                        JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
                    Repository.getInstance().getDAOAccess().getProductDAO().removeProduct(product);
                }
            }
        }
    }
}
