/*
 * Copies the product given as the first action argument and hands the copy to the product DAO,
 * which adds it to the original's project. Nothing happens when no argument is set.
 */
package com.branolio.ui.product;

import com.branolio.common.I18nSupport;
import com.branolio.common.swing.action.BaseAction;
import com.branolio.data.Product;
import com.branolio.data.Project;
import com.branolio.repository.Repository;

import java.awt.event.ActionEvent;

public class CopyProductAction extends BaseAction {

    public CopyProductAction() {
        super(I18nSupport.getString("product.action.copy"));
        putValue(SMALL_ICON, null);
    }

    public void actionPerformed(ActionEvent e) {
        if (arguments != null && arguments.length > 0) {
            Product product = (Product) arguments[0];
            // Clearing the arguments means a later call that sets none does nothing, rather than
            // copying the same product again.
            arguments = null;

            Project project = product.getProject();
            Product copy = product.makeCopy();

            // persist it
            Repository.getInstance().getDAOAccess().getProductDAO().addProduct(project, copy);
        }
    }
}
