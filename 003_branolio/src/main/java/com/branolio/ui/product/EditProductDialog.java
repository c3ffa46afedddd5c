/*
 * Edit variant of the product dialog: it fills the inherited fields from an existing product. On
 * confirmation it writes them back, stamps the update time, persists the product, and moves it
 * when another project was chosen.
 */
package com.branolio.ui.product;

import com.branolio.common.I18nSupport;
import com.branolio.data.Product;
import com.branolio.data.Project;
import com.branolio.repository.Repository;
import com.branolio.repository.dao.DAOAccess;

import java.awt.Frame;
import java.util.Date;

/**
 * A dialog with fields to edit a product.
 */
public class EditProductDialog extends ProductDialog {

    private Product product;
    private DAOAccess daoAccess;

    public EditProductDialog(Frame parent, Product product) {
        this(parent, product, Repository.getInstance().getDAOAccess());
    }

    /**
     * The DAO access can be passed in; the two-argument constructor uses the repository's. Fields
     * are populated before the project selector is set, and the OK button is relabelled as done.
     */
    public EditProductDialog(Frame parent, Product product, DAOAccess daoAccess) {
        super(parent, I18nSupport.getString("product.action.edit"), true);

        this.daoAccess = daoAccess;
        this.product = product;
        populateFields(product);
        projectField.setSelectedProject(product.getProject());

        okButton.setText(I18nSupport.getString("common.action.done"));
    }

    /**
     * The product is persisted before the project check, and a changed project is then handled
     * separately by moveProduct.
     */
    protected void doInputAction() {
        super.doInputAction();

        // apply it to the product...
        applyToProduct(product);
        product.setUpdated(new Date());

        // persist the product...
        daoAccess.getProductDAO().persist(product);

        // update its project if it has changed...
        Project original = product.getProject();
        Project current = projectField.getSelectedProject();
        // Projects are compared by reference, so moveProduct runs only when a different Project
        // instance is selected.
        if (original != current) {
            // need to move it...
            daoAccess.getProductDAO().moveProduct(product, current);
        }
    }
}
