/*
 * Edits the name and enabled flag of an existing tax group in place. The inherited rule table is
 * hidden, so the group's rules can't be changed here.
 */
package com.branolio.ui.taxes;

import com.branolio.common.I18nSupport;
import com.branolio.data.TaxGroup;

import java.awt.Dialog;
import java.util.Date;

public class TaxGroupEditDialog extends TaxGroupDialog {
    private TaxGroup group;

    public TaxGroupEditDialog(Dialog parent, TaxGroup group) {
        super(parent, I18nSupport.getString("taxgroup.action.edit"), true);
        this.group = group;
        nameField.setText(group.getName());
        enabledCheckBox.setSelected(group.getEnabled());
        tableScrollPane.setVisible(false);
        okButton.setText(I18nSupport.getString("common.action.done"));
    }

    /**
     * Any non-empty name passes, including one made only of spaces.
     */
    protected boolean isInputValid() {
        return nameField.getText().length() > 0;
    }

    protected void doInputAction() {
        String name = nameField.getText();
        boolean enabled = enabledCheckBox.isSelected();
        // Writes straight onto the group passed to the constructor and stamps its update time.
        group.setUpdated(new Date());
        group.setName(name);
        group.setEnabled(enabled);
    }

}
