/*
 * Edits the name and enabled flag of an existing TaxGroup in place. The fields are filled from the
 * group, and OK writes them back to the same object with a fresh update time.
 */
package com.branolio.ui.tax;

import com.branolio.common.I18nSupport;
import com.branolio.data.TaxGroup;

import java.awt.Dialog;
import java.util.Date;

public class EditTaxGroupDialog extends TaxGroupEditDialog {
    
    private TaxGroup group;
    
    public EditTaxGroupDialog( Dialog parent, TaxGroup group ) {
        super(parent, I18nSupport.getString("taxgroup.action.edit"), true);
        this.group = group;
        
        nameField.setText( group.getName() );
        enabledCheckBox.setSelected( group.getEnabled() );
        
        // Group edition doesn't allow changes in taxes, and only name and
        // enabled state are editable.
        scrollPane.setVisible(false);
        okButton.setText( I18nSupport.getString("common.action.done") );
    }
    
    @Override
    protected boolean isInputValid() {
        // An empty name makes the input invalid.
        return nameField.getText().length() > 0;
    }
    
    @Override
    protected void doInputAction() {
        String name = nameField.getText();
        boolean enabled = enabledCheckBox.isSelected();
        
        // The group object passed in is changed directly; nothing else is notified here.
        group.setUpdated( new Date() );
        group.setName(name);
        group.setEnabled(enabled);
    }
    
}
