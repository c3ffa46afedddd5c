/*
 * Creates a new TaxGroup from a list of taxes, offering one rule per tax with a checkbox each, and
 * passes it to the owning TaxGroupTable on OK.
 */
package com.branolio.ui.tax;

import com.branolio.common.I18nSupport;
import com.branolio.data.Tax;
import com.branolio.data.TaxGroup;
import com.branolio.repository.Repository;

import java.awt.Dialog;
import java.util.Date;
import java.util.List;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

public class TaxGroupDialog extends TaxGroupEditDialog {
    
    private TaxGroupTable owner;

    public TaxGroupDialog(Dialog parent, 
            TaxGroupTable owner,
            List<Tax> taxes ) {
        super(parent, I18nSupport.getString("taxgroup.action.new"), true);
        this.owner = owner;

        groupTable.setTaxes(taxes);
        // Every checkbox toggle fires a model event, so the Create button is re-evaluated after
        // each change; the call after the listener sets its initial state.
        groupTable.getModel().addTableModelListener( new TableModelListener() {
            @Override
            public void tableChanged(TableModelEvent e) {
                updateOkButton();
            }
        });
        updateOkButton();

        okButton.setText( I18nSupport.getString("common.action.create") );
        nameField.setText( I18nSupport.getString("common.text.default") );
    }

    private void updateOkButton() {
        // Create stays disabled while no rule is enabled, so a group created here has at least one
        // rule.
        okButton.setEnabled( !groupTable.getEnabledRules().isEmpty() );
    }

    @Override
    protected void doInputAction() {
        String name = nameField.getText();
        
        TaxGroup group = new TaxGroup(name);
        group.setEnabled( enabledCheckBox.isSelected() );
        group.setCreated( new Date() );
        group.setCreator( Repository.getInstance().getPerson() );
        group.setTaxRules( groupTable.getEnabledRules() );
        owner.addGroup( group );
    }
    
}
