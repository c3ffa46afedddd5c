/*
 * Creates one Tax from the name and rate fields of TaxEditDialog and passes it to the given
 * TaxTable2, stamped with the current time and the repository's current person.
 */
package com.branolio.ui.tax;

import com.branolio.common.I18nSupport;
import com.branolio.data.Tax;
import com.branolio.repository.Repository;

import java.awt.Dialog;
import java.math.BigDecimal;
import java.util.Date;

public class NewTaxDialog extends TaxEditDialog {

    private TaxTable2 taxAdder;

    public NewTaxDialog(Dialog parent, TaxTable2 taxAdder) {
        super(parent, I18nSupport.getString("tax.action.new"), true);
        this.taxAdder = taxAdder;

        okButton.setText( I18nSupport.getString("common.action.create") );
    }

    @Override
    protected void doInputAction() {
        String name = nameField.getText();
        // The rate is taken from the percent field as is, with no conversion here.
        BigDecimal rate = rateField.getAmount();
        
        Tax tax = new Tax(name,rate);
        tax.setCreated( new Date() );
        tax.setCreator( Repository.getInstance().getPerson() );
        taxAdder.addTax(tax);
    }
}
