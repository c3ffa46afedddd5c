/*
 * Opens the product dialog in create mode for a given project, optionally prefilled from an
 * existing product, and on confirmation stores a new product, stamped with the current time, under
 * the project held by the project field.
 */
package com.branolio.ui.product;

import com.branolio.common.I18nSupport;
import com.branolio.data.Product;
import com.branolio.data.Project;
import com.branolio.repository.Repository;

import java.awt.Frame;
import java.util.Date;

public class NewProductDialog extends ProductDialog {

    public NewProductDialog(Frame parent, Project project, Product copy) {
        super(parent, I18nSupport.getString("product.action.new"), true);
        // Setting the project fires the "project" listener that ProductDialog installs, which
        // shows or hides the tax-exempt box for that project's client.
        this.projectField.setProject(project);
        if (copy != null)
            this.populateFields(copy);
        this.okButton.setText(I18nSupport.getString("common.action.create"));
    }

    @Override
    protected void doInputAction() {
        Project project = this.projectField.getProject();
        Product product = new Product();
        this.applyToProduct(product);
        product.setCreated(new Date());
        Repository.getInstance().getDAOAccess().getProductDAO().addProduct(project, product);
    }

}
