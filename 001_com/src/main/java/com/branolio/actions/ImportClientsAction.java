/*
 * Menu action, with an ellipsis on its label, that starts the clients import wizard; it overrides
 * perform and reads no arguments.
 */
package com.branolio.actions;

import com.branolio.common.swing.action.BaseAction;
import com.branolio.common.I18nSupport;
import com.branolio.ui.thirdparty.clients.ClientsImportWizard;

public class ImportClientsAction extends BaseAction {

    public ImportClientsAction() {
        super(I18nSupport.getStringWithEllipsis("clients.action.import"));
    }

    @Override
    public void perform() {
        ClientsImportWizard.runWizard();
    }
}
