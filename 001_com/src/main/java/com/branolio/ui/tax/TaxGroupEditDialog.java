/*
 * Builds a form for a tax group: a name field, an enabled check box and a table of taxes in a
 * striped scroll pane. It refuses the input while any text field is over its character limit.
 * createContentPanel creates every control and assigns the protected members, so subclasses can
 * populate the name, the flag and the table only after it has run. Validation follows the tax
 * dialog: one search over the dialog, one error box with the dialog title, and false when an
 * exceeded component is found.
 */
package com.branolio.ui.tax;

import com.branolio.common.swing.columns.StripedTable;
import com.branolio.common.I18nSupport;
import com.branolio.common.swing.TextComponentSupport;
import com.branolio.common.swing.LimitedTextField;
import com.branolio.ui.OkCancelDialog;

import java.awt.Dialog;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.text.JTextComponent;

public abstract class TaxGroupEditDialog extends OkCancelDialog {
    // Variables
    protected LimitedTextField nameField;
    protected JCheckBox enabledCheckBox;
    protected TaxTable groupTable;
    protected JScrollPane scrollPane;

    public TaxGroupEditDialog(Dialog owner, String title, boolean modal) {
        super(owner, title, modal);
    }

    @Override
    protected JPanel createContentPanel() {

        JPanel panel = new JPanel();
        panel.setLayout(new GridBagLayout());

        // Controls
        JLabel nameLabel = new JLabel(I18nSupport.getStringWithColon("taxgroup.name"));
        this.enabledCheckBox = new JCheckBox(I18nSupport.getString("taxgroup.enabled"));
        // New groups start enabled unless a subclass clears the box.
        this.enabledCheckBox.setSelected(true);

        this.nameField = new LimitedTextField(12);
        this.nameField.setName("taxgroup.name");
        // This is the same 255-character cap as the tax name, and the component is named after its
        // label key.
        this.nameField.setCharactersLimit(255);
        this.groupTable = new TaxTable();
        // Code reaches the table through groupTable, but the scroll pane that wraps it is what
        // goes into the layout.
        this.scrollPane = StripedTable.createStripedScrollPane(this.groupTable);

        // Layout
        panel.add(nameLabel, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(10, 5, 5, 5), 0, 0));
        panel.add(nameField, new GridBagConstraints(1, 0, 1, 1, 1.0, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(10, 5, 5, 5), 0, 0));
        // The check box sits in column 1 with no label of its own, lined up under the name field.
        panel.add(this.enabledCheckBox, new GridBagConstraints(1, 1, 1, 1, 1.0, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
        // The scroll pane spans both columns with weight 1.0 in each direction and BOTH fill, so
        // the table takes all extra space when the dialog is resized.
        panel.add(this.scrollPane, new GridBagConstraints(0, 2, 2, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));

        return panel;
    }

    @Override
    protected boolean isInputValid() {
        JTextComponent component = TextComponentSupport.findExceededComponent(this);
        if (component != null) {
            JOptionPane.showMessageDialog(this, TextComponentSupport.getCharactersLimitMessage(component), this.getTitle(), JOptionPane.ERROR_MESSAGE);
            return false;
        }
        return true;
    }
}
