/*
 * Product-creation dialog built on ProductDialog. It presets the project field and, when it is
 * given an existing product, fills the form from it so the new product starts as a copy. On
 * confirmation it builds a fresh Product from the fields, stamps it with the creation time and the
 * current person, and adds it through the product DAO.
 */
package com.branolio.ui.product;

import com.branolio.common.I18nSupport;
import com.branolio.data.Product;
import com.branolio.data.Project;
import com.branolio.repository.Repository;

import java.awt.Frame;
import java.math.BigDecimal;
import java.util.Date;

import javax.swing.JOptionPane;

public class NewProductDialog extends ProductDialog {

    public NewProductDialog(Frame parent, Project project, Product copyProduct) {
        super(parent, I18nSupport.getString("product.action.new"), true);

        projectField.setProject(project);

        if (copyProduct != null)
            loadProduct(copyProduct);

        okButton.setText(I18nSupport.getString("common.action.create"));

        restoreDescriptionSize();
    }

    @Override
    protected boolean isInputValid() {
        // A zero quantity is kept only if the user confirms it. Declining returns focus to the
        // quantity field and stops before the inherited checks run.
        if (quantityField.getAmount().compareTo(BigDecimal.ZERO) == 0) {
            if (JOptionPane.showConfirmDialog(this,
                    I18nSupport.getString("product.message.nounitsquestion"),
                    getTitle(), JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
                quantityField.requestFocus();
                return false;
            }
        }
        return super.isInputValid();
    }

    @Override
    protected void doInputAction() {
        super.doInputAction();

        // The project is read from the field at confirm time, not taken from the constructor, so a
        // project the user changed in the form is the one that gets the product.
        Project project = projectField.getProject();

        Product product = new Product();
        saveProduct(product);
        // Creation date and creator are set after saveProduct, so they replace anything copied
        // from the form.
        product.setCreated(new Date());
        product.setCreator(Repository.getInstance().getPerson());

        Repository.getInstance().getDAOAccess().getProductDAO().addProduct(project, product);
    }
}
