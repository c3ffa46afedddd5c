/*
 * A modal dialog that lists the tax amounts of a TaxAmountsLabel, with one name label and one
 * editable money field per tax. When the dialog is confirmed, doInputAction builds a new set from
 * the fields and hands it back to the same label. Each field carries its tax as a client property,
 * so the field list alone is enough to rebuild the set.
 */
package com.branolio.ui.expense;

import com.branolio.common.I18nSupport;
import com.branolio.common.money.Money;
import com.branolio.data.Tax;
import com.branolio.data.TaxAmount;
import com.branolio.ui.OkCancelDialog;
import com.branolio.util.dialogs.MoneyField;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class TaxAmountsDialog extends OkCancelDialog {
    private TaxAmountsLabel taxAmountsEditor;
    private JPanel amountsPanel;
    private List<MoneyField> amountFields;

    /**
     * populateAmountRows adds rows to amountsPanel, so it relies on createContentPanel having
     * created that panel before this constructor body runs.
     */
    public TaxAmountsDialog(JDialog parent, TaxAmountsLabel taxAmountsEditor) {
        super(parent, I18nSupport.getString("expense.taxamounts"), true);
        this.taxAmountsEditor = taxAmountsEditor;
        populateAmountRows();
        okButton.setText(I18nSupport.getString("common.action.done"));
    }

    /**
     * Lays out each tax amount on its own GridBag row, with its name in column 0 and its money
     * field in column 1. The row counter increases once per tax amount.
     */
    private void populateAmountRows() {
        int row = 0;
        amountFields = new ArrayList<MoneyField>();
        for (TaxAmount taxAmount : taxAmountsEditor.getTaxAmounts()) {
            JLabel nameLabel = new JLabel();
            nameLabel.setText(taxAmount.getTax() + ":");
            MoneyField amountField = new MoneyField();
            // the tax is read back from the field when the dialog is confirmed
            amountField.putClientProperty("tax", taxAmount.getTax());
            // The currency selector is turned off, so only the amount can be edited.
            amountField.setCurrencyEnabled(false);
            amountField.setMoney(taxAmount.getAmount());
            amountFields.add(amountField);
            amountsPanel.add(nameLabel, new GridBagConstraints(0, row, 1, 1, 0.0, 0.0,
                    GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
            // Weight 1.0 on the field column gives that column all the extra width, which keeps
            // the name labels right-aligned against the fields.
            amountsPanel.add(amountField, new GridBagConstraints(1, row, 1, 1, 1.0, 0.0,
                    GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
            row++;
        }
    }

    @Override
    protected JComponent createContentPanel() {
        amountsPanel = new JPanel();
        amountsPanel.setLayout(new GridBagLayout());
        return amountsPanel;
    }

    @Override
    protected void doInputAction() {
        Set<TaxAmount> taxAmounts = new HashSet<TaxAmount>();
        for (MoneyField amountField : amountFields) {
            Tax tax = (Tax) amountField.getClientProperty("tax");
            Money amount = amountField.getMoney();
            taxAmounts.add(new TaxAmount(tax, amount));
        }
        taxAmountsEditor.setTaxAmounts(taxAmounts);
    }
}
