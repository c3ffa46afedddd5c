/*
 * Creates a tax group from a checklist of the supplied taxes. The OK button is enabled only while
 * at least one tax is ticked, and on confirm the group is appended to the group table.
 */
package com.branolio.ui.taxes;

import com.branolio.common.I18nSupport;
import com.branolio.data.Tax;
import com.branolio.data.TaxGroup;

import java.awt.Dialog;
import java.util.Date;
import java.util.List;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

public class TaxGroupCreateDialog extends TaxGroupDialog {
    private TaxGroupTable groupTable;

    public TaxGroupCreateDialog(Dialog parent, TaxGroupTable groupTable, List<Tax> taxes) {
        super(parent, I18nSupport.getString("taxgroup.action.new"), true);
        this.groupTable = groupTable;
        table.loadTaxes(taxes);
        // Attached after loadTaxes because loadTaxes installs a new model, and a listener on an
        // earlier model would never hear the checkbox edits.
        table.getModel().addTableModelListener(new TableModelListener() {
            public void tableChanged(TableModelEvent e) {
                updateOkButton();
            }
        });
        // Sets the starting state, since the listener reacts only to later edits. Every tax starts
        // ticked, so OK starts disabled only when the tax list is empty.
        updateOkButton();
        okButton.setText(I18nSupport.getString("common.action.create"));
        nameField.setText(I18nSupport.getString("common.text.default"));
    }

    private void updateOkButton() {
        okButton.setEnabled(! table.getEnabledRules().isEmpty());
    }

    protected void doInputAction() {
        String name = nameField.getText();
        TaxGroup taxGroup = new TaxGroup(name);
        taxGroup.setEnabled(enabledCheckBox.isSelected());
        taxGroup.setCreated(new Date());

        // The rules arrive as a HashSet, so the group does not get them in the table's row order.
        taxGroup.setTaxRules(table.getEnabledRules());
        groupTable.addGroup(taxGroup);
    }

}
