/*
 * Starts the CSV clients import wizard through its static runWizard method; the action reads no
 * arguments and keeps no state.
 */
package com.branolio.action;

import com.branolio.common.swing.action.BaseAction;
import com.branolio.common.I18nSupport;
import com.branolio.ui.thirdparty.csv.ClientsImportWizard;

public class ImportContactsAction extends BaseAction
{
    public ImportContactsAction()
    {
        super(I18nSupport.getStringWithEllipsis("contact.action.csvimport"));
    }

    @Override
    public void perform()
    {
        ClientsImportWizard.runWizard();
    }
}
