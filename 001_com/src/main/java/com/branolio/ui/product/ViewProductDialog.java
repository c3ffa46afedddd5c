/*
 * Shows one product in the product form with every input disabled, so the dialog is only for
 * looking. OK is relabelled Close, and Cancel is hidden.
 */
package com.branolio.ui.product;

import com.branolio.common.I18nSupport;
import com.branolio.data.Product;

import java.awt.Frame;

import javax.swing.JComponent;

/**
 * Read-only view of one product: the product form, filled and locked. Nothing is saved.
 */
@SuppressWarnings("serial")
public class ViewProductDialog extends ProductDialog {

    public ViewProductDialog(Frame owner, Product product) {
        super(owner, I18nSupport.getString("product.action.view"), true);
        loadProduct(product);
        // The project is set here, on top of whatever loadProduct fills in.
        projectField.setProject(product.getProject());
        JComponent[] fields = { projectField, dateField, nameField, catalogItemCombo, descriptionField,
            priceField, unitCombo, quantityField, quantityDiscountField, priceDiscountField, taxCheckBox,
            taxGroupField, addCatalogItemCheckBox };
        for (JComponent field : fields) {
            field.setEnabled(false);
        }
        descriptionField.setEditable(false);
        okButton.setText(I18nSupport.getString("common.action.close"));
        // Enabled explicitly because, with Cancel hidden, this button is the dialog's only way
        // out.
        okButton.setEnabled(true);
        cancelButton.setVisible(false);
        restoreDescriptionSize();
    }

    @Override
    protected void doInputAction() {
        // a view changes nothing
    }
}
