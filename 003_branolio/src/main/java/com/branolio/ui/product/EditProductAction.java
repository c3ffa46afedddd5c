/*
 * Opens the product edit dialog for the product given as the first action argument, parented to
 * the current frame. When that product is already invoiced it shows a warning instead.
 */
package com.branolio.ui.product;

import com.branolio.common.I18nSupport;
import com.branolio.common.swing.action.BaseAction;
import com.branolio.common.swing.toolbar.WindowManager;
import com.branolio.data.Product;

import java.awt.event.ActionEvent;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class EditProductAction extends BaseAction {

    public EditProductAction() {
        super(I18nSupport.getString("product.action.edit"));
        putValue(SMALL_ICON, null);
    }

    public void actionPerformed(ActionEvent e) {
        if (arguments != null && arguments.length > 0) {
            Product product = (Product) arguments[0];
            arguments = null;

            JFrame parent = WindowManager.getInstance().getCurrentFrame();
            // An invoiced product is locked here, and ProductContextMenu applies the same check to
            // hide Edit for it.
            if (product.isInvoiced()) {
                JOptionPane.showMessageDialog(parent,
                        I18nSupport.getString("product.message.noneditablewarning"),
                        I18nSupport.getString("product.action.edit"),
                        JOptionPane.WARNING_MESSAGE);
            } else {
                JDialog dialog = new EditProductDialog(parent, product);
                // Packing first gives the dialog its final size, so setLocationRelativeTo centres
                // it correctly over the parent.
                dialog.pack();

                dialog.setLocationRelativeTo(parent);
                dialog.setVisible(true);
            }
        }
    }
}
