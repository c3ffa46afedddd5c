/*
 * Builds the shared form for a single tax: a name text field and a percent rate field with their
 * labels, on two rows. Both fields are kept in protected members so subclasses can read them when
 * the user confirms. Subclasses supply the confirm behaviour; this class only lays out the
 * widgets.
 */
package com.branolio.ui.taxes;

import com.branolio.common.I18nSupport;
import com.branolio.common.swing.PercentAmountField;
import com.branolio.ui.BaseDialog;

import java.awt.Dialog;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public abstract class AbstractTaxDialog extends BaseDialog {
    /**
     * Assigned only inside createContentPanel, so it is null until that method has run.
     */
    protected JTextField nameField;
    protected PercentAmountField rateField;

    public AbstractTaxDialog(Dialog parent, String title, boolean modal) {
        super(parent, title, modal);
    }

    protected JPanel createContentPanel() {
        JPanel panel = new JPanel();
        panel.setLayout(new GridBagLayout());

        JLabel nameLabel = new JLabel(I18nSupport.getStringWithColon("tax.name"));
        JLabel rateLabel = new JLabel(I18nSupport.getStringWithColon("tax.defaultrate"));
        nameField = new JTextField(12);
        rateField = new PercentAmountField("#,###,###.000");

        // Column 0 holds right-aligned labels that never stretch. Column 1 holds fields with
        // weightx 1 and horizontal fill, so any extra width goes to the fields. The first row's
        // 10-pixel top inset spaces it from the dialog edge.
        panel.add(nameLabel, new GridBagConstraints(
            0, 0, 1, 1, 0, 0, GridBagConstraints.EAST,
            GridBagConstraints.NONE, new Insets(10, 5, 5, 5), 0, 0));
        panel.add(nameField, new GridBagConstraints(
            1, 0, 1, 1, 1, 0, GridBagConstraints.WEST,
            GridBagConstraints.HORIZONTAL, new Insets(10, 5, 5, 5), 0, 0));

        panel.add(rateLabel, new GridBagConstraints(
            0, 1, 1, 1, 0, 0, GridBagConstraints.EAST,
            GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        panel.add(rateField, new GridBagConstraints(
            1, 1, 1, 1, 1, 0, GridBagConstraints.WEST,
            GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));

        return panel;
    }

}
