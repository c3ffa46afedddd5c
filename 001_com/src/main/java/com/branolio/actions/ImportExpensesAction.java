/*
 * Menu action whose only work is starting the expenses import wizard.
 */
package com.branolio.actions;

import com.branolio.common.swing.action.BaseAction;
import com.branolio.common.I18nSupport;
import com.branolio.ui.thirdparty.expenses.ExpensesImportWizard;

/**
 * Launches data import wizard.
 */
public class ImportExpensesAction extends BaseAction {

    /**
     * Public constructor.
     */
    public ImportExpensesAction() {
        super(I18nSupport.getStringWithEllipsis("expenses.action.import"));
    }

    @Override
    public void perform() {
        // The wizard is started through a static call; no frame or arguments are passed to it.
        ExpensesImportWizard.runWizard();
    }
}
