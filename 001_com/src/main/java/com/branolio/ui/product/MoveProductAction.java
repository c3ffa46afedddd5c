/*
 * Opens the move dialog for one product or a list of products, after refusing with a warning if
 * any of them is invoiced. canMove gives the same verdict without any dialog, and it also rejects
 * an empty list. actionPerformed reads its input from the inherited arguments and then clears
 * them.
 */
package com.branolio.ui.product;

import com.branolio.common.swing.action.BaseAction;
import com.branolio.common.swing.toolbar.WindowManager;
import com.branolio.common.I18nSupport;
import com.branolio.data.Product;
import com.branolio.repository.Repository;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class MoveProductAction extends BaseAction {

    public MoveProductAction() {
        super(I18nSupport.getStringWithEllipsis("product.action.move"));
        putValue(SMALL_ICON, null);
    }

    /**
     * Returns false for an empty list or for a list holding any invoiced product.
     */
    public static boolean canMove(List<Product> products) {
        if (products.isEmpty()) return false;
        if (Product.hasInvoiced(products)) return false;
        return true;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        List<Product> products = new ArrayList<Product>();
        // With no arguments the action does nothing. An argument that is neither a Product nor a
        // List leaves the list empty.
        if (arguments == null || arguments.length <= 0) return;
        if (arguments[0] instanceof Product)
            products.add((Product) arguments[0]);
        else if (arguments[0] instanceof List)
            products = (List<Product>) arguments[0];
        // Once the arguments are cleared, a later firing without new arguments stops at the check
        // above and does not reuse this selection.
        arguments = null;

        JFrame frame = WindowManager.getInstance().getActiveFrame();
        if (Product.hasInvoiced(products)) {
            // A single invoiced product gets its own message text; several products get the
            // multiple-item text. Both dialogs use the move action name as their title.
            if (products.size() == 1)
                JOptionPane.showMessageDialog(frame, I18nSupport.getString("product.message.editwarning"), I18nSupport.getString("product.action.move"), JOptionPane.WARNING_MESSAGE);
            else
                JOptionPane.showMessageDialog(frame, I18nSupport.getString("product.message.editmultiplewarning"), I18nSupport.getString("product.action.move"), JOptionPane.WARNING_MESSAGE);
            return;
        }

        MoveProductDialog dialog = new MoveProductDialog(frame, products, Repository.getInstance().getDAOAccess());
        dialog.pack();
        dialog.setLocationRelativeTo(frame);
        dialog.setVisible(true);
    }
}
