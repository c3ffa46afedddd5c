/*
 * Builds a two-row form for editing a tax (a name and a default percentage rate) and rejects the
 * input while any text component exceeds its character limit. createContentPanel creates the
 * fields and stores them in protected members, so subclasses can fill and read them only after
 * that method has run. isInputValid searches the whole dialog and reports the exceeded component
 * it finds in an error box titled like the dialog.
 */
package com.branolio.ui.tax;

import com.branolio.common.I18nSupport;
import com.branolio.common.swing.PercentField;
import com.branolio.common.swing.LimitedTextField;
import com.branolio.common.swing.TextComponentSupport;
import com.branolio.ui.OkCancelDialog;

import java.awt.Dialog;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.text.JTextComponent;

public abstract class TaxEditDialog extends OkCancelDialog {
    // Variables
    protected LimitedTextField nameField;
    protected PercentField rateField;

    public TaxEditDialog(Dialog owner, String title, boolean modal) {
        super(owner, title, modal);
    }

    @Override
    protected JPanel createContentPanel() {

        JPanel panel = new JPanel();
        panel.setLayout(new GridBagLayout());

        // Controls
        JLabel nameLabel = new JLabel(I18nSupport.getStringWithColon("tax.name"));
        JLabel rateLabel = new JLabel(I18nSupport.getStringWithColon("tax.defaultrate"));

        // The name is capped at 255 characters, and the component's name reuses the label's
        // resource key.
        this.nameField = new LimitedTextField(12);
        this.nameField.setName("tax.name");
        this.nameField.setCharactersLimit(255);
        // The pattern shows three decimal places with thousands grouping.
        this.rateField = new PercentField("#,###,###.000");

        // Layout
        panel.add(nameLabel, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(10, 5, 5, 5), 0, 0));
        // Column 1 has weightx 1.0 and horizontal fill while the label column has neither, so
        // widening the dialog widens only the inputs. The first row's larger top inset leaves
        // extra room under the dialog edge.
        panel.add(nameField, new GridBagConstraints(1, 0, 1, 1, 1.0, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(10, 5, 5, 5), 0, 0));
        panel.add(rateLabel, new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        panel.add(rateField, new GridBagConstraints(1, 1, 1, 1, 1.0, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));

        return panel;
    }

    @Override
    protected boolean isInputValid() {
        // The search covers this whole dialog, so limits that subclasses set on fields they add
        // are checked too; the message names the exceeded component's limit before false is
        // returned.
        JTextComponent component = TextComponentSupport.findExceededComponent(this);
        if (component != null) {
            JOptionPane.showMessageDialog(this, TextComponentSupport.getCharactersLimitMessage(component), this.getTitle(), JOptionPane.ERROR_MESSAGE);
            return false;
        }
        return true;
    }
}
