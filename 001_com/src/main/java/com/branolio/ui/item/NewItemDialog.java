/*
 * Creates a new invoice item and stores it for a given invoice. The constructor prepares a blank
 * unit-based item, fills the form from it and sets tax visibility from the invoice's client. On
 * OK, validation asks the user to confirm a zero quantity. doInputAction then saves the form into
 * a fresh Item, records when it was created and by whom, and adds it to the invoice through the
 * DAO.
 */
package com.branolio.ui.item;

import com.branolio.common.I18nSupport;
import com.branolio.data.Invoice;
import com.branolio.data.Item;
import com.branolio.data.QuantityType;
import com.branolio.repository.Repository;
import com.branolio.repository.dao.DAOAccess;

import java.awt.Dialog;
import java.math.BigDecimal;
import java.util.Date;

import javax.swing.JOptionPane;

public class NewItemDialog extends CatalogLinkedItemDialog {
    private DAOAccess daoAccess;
    private Invoice invoice;

    public NewItemDialog(Dialog parent, Invoice invoice, DAOAccess daoAccess) {
        super(parent, I18nSupport.getString("item.action.new"), true);
        this.daoAccess = daoAccess;
        this.invoice = invoice;

        Item item = new Item();
        // A new item defaults to the UNIT quantity type, with the unit of measure shown as that
        // type's text.
        item.setQuantityType(QuantityType.UNIT);
        item.setUnitOfMeasure(QuantityType.UNIT.toString());

        populateFields(item);
        updateTaxVisibility(invoice.getClient());

        okButton.setText(I18nSupport.getString("common.action.create"));
    }

    @Override
    protected boolean isInputValid() {
        if (!super.isInputValid())
            return false;

        // compareTo treats any scale of zero as zero, so both 0 and 0.00 trigger the question,
        // whereas BigDecimal.equals would miss 0.00. Answering anything other than Yes returns
        // focus to the quantity field and keeps the dialog open.
        if (quantityField.getAmount().compareTo(BigDecimal.ZERO) == 0 &&
            JOptionPane.showConfirmDialog(this, I18nSupport.getString("item.message.nounitsquestion"), getTitle(), JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
            quantityField.requestFocus();
            return false;
        }

        return super.isInputValid();
    }

    @Override
    protected void doInputAction() {
        super.doInputAction();
        // The form is saved into a fresh Item rather than the one built in the constructor, then
        // stamped with the current date and person before being added to the invoice.
        Item item = new Item();
        saveFields(item);

        item.setCreated(new Date());
        item.setCreator(Repository.getInstance().getPerson());

        daoAccess.getItemDAO().addItem(invoice, item);
    }
}
