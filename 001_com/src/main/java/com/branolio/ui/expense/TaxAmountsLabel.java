/*
 * Link-style label that shows a set of tax amounts as text and opens a TaxAmountsDialog for this
 * label when clicked. setTaxAmounts stores the set and renders it through TaxAmountsBag, and
 * getTaxAmounts returns that same stored set.
 */
package com.branolio.ui.expense;

import com.branolio.common.I18nSupport;
import com.branolio.common.swing.JXLinkLabel;
import com.branolio.data.TaxAmount;
import com.branolio.data.TaxAmountsBag;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Set;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

/**
 * Shows all taxes involved with a certain expense item
 */
public class TaxAmountsLabel extends JXLinkLabel {

    private Set<TaxAmount> taxAmounts;

    public TaxAmountsLabel() {
        super();
        addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // The label is expected to sit inside a JDialog; in any other window the cast
                // throws a ClassCastException, and with no window ancestor the owner is null.
                JDialog ownerDialog = (JDialog) SwingUtilities.getWindowAncestor(TaxAmountsLabel.this);
                TaxAmountsDialog dialog = new TaxAmountsDialog(ownerDialog, TaxAmountsLabel.this);
                dialog.pack();
                dialog.setLocationRelativeTo(ownerDialog);
                dialog.setVisible(true);
            }
        });
    }

    public void setTaxAmounts(Set<TaxAmount> taxes) {
        this.taxAmounts = taxes;
        setText(new TaxAmountsBag(taxes).toString());
        setToolTipText(I18nSupport.getString("expense.taxamounts.tooltip"));
    }

    public Set<TaxAmount> getTaxAmounts() {
        return taxAmounts;
    }
}
