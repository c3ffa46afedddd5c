/*
 * Collects an optional project and product from the action arguments and opens a new-product
 * dialog with them, parented to and centred on the current frame.
 */
package com.branolio.ui.product;

import com.branolio.common.I18nSupport;
import com.branolio.common.swing.action.BaseAction;
import com.branolio.common.swing.toolbar.WindowManager;
import com.branolio.data.Product;
import com.branolio.data.Project;

import java.awt.event.ActionEvent;

import javax.swing.JDialog;
import javax.swing.JFrame;

/**
 * Opens a dialog that allows to create a new product.
 */
public class NewProductAction extends BaseAction {

    public NewProductAction() {
        super(I18nSupport.getString("product.action.new"));
        putValue(SMALL_ICON, null);
    }

    public void actionPerformed(ActionEvent e) {
        Project project = null;
        Product product = null;

        if (arguments != null && arguments.length > 0) {
            // Arguments are matched by type, not position. If several of one type are given the
            // last one wins, and other types are ignored. Either value stays null when absent, and
            // the dialog still opens.
            for (int i = 0; i < arguments.length; i++) {
                Object argument = arguments[i];
                if (argument instanceof Project) {
                    project = (Project) argument;
                } else if (argument instanceof Product) {
                    product = (Product) argument;
                }
            }
        }
        // Cleared on every call, so the next invocation does not reuse these arguments.
        arguments = null;

        JFrame parent = WindowManager.getInstance().getCurrentFrame();
        JDialog dialog = new NewProductDialog(parent, project, product);
        dialog.pack();

        dialog.setLocationRelativeTo(parent);
        dialog.setVisible(true);
    }
}
