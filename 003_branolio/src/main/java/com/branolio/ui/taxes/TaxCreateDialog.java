/*
 * Collects a new tax's name and default rate and appends the tax to the given tax table when
 * confirmed.
 */
package com.branolio.ui.taxes;

import com.branolio.common.I18nSupport;
import com.branolio.data.Tax;

import java.awt.Dialog;
import java.math.BigDecimal;
import java.util.Date;

public class TaxCreateDialog extends AbstractTaxDialog {
    private TaxTable taxTable;

    public TaxCreateDialog(Dialog parent, TaxTable taxTable) {
        super(parent, I18nSupport.getString("tax.action.new"), true);
        this.taxTable = taxTable;
        okButton.setText(I18nSupport.getString("common.action.create"));
    }

    /**
     * Builds the Tax with a creation time of now and passes it to TaxTable.addTax, which appends
     * it and fires a row insert so the new row appears.
     */
    protected void doInputAction() {
        String name = nameField.getText();
        BigDecimal defaultRate = rateField.getAmount();

        Tax tax = new Tax(name, defaultRate);
        tax.setCreated(new Date());
        taxTable.addTax(tax);
    }

}
