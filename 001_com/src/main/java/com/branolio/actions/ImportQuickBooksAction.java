/*
 * A menu action with an ellipsis label that runs the QuickBooks import wizard through its static
 * entry point.
 */
package com.branolio.actions;

import com.branolio.common.swing.action.BaseAction;
import com.branolio.common.I18nSupport;
import com.branolio.ui.thirdparty.quickbooks.QuickBooksImportWizard;

public class ImportQuickBooksAction extends BaseAction {

	public ImportQuickBooksAction() {
		super(I18nSupport.getStringWithEllipsis("thirdparty.quickbooks.wizard.action.import"));
	}

	@Override
	public void perform() {
		QuickBooksImportWizard.runWizard();
	}

}
