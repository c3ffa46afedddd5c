package com.branolio.ui.thirdparty.expenses;

import com.branolio.common.I18nSupport;
import com.branolio.config.AppSettings;
import com.branolio.ui.thirdparty.AbstractWizardPageSelectSource;

/**
 * Wizard panel that allows users to specify which source to use to import
 * expenses from
 * 
 */
public class WizardPageSelectSource extends AbstractWizardPageSelectSource {
	/**
	 * Only CSV and BRANOLIO sources are offered. AppSettings.expensesIoIndex is handed to the base
	 * class with them.
	 */
	public WizardPageSelectSource() {
		super(
				I18nSupport.getString( "expenses.action.import" ),
				new ImportSource[] { ImportSource.CSV, ImportSource.BRANOLIO },
				AppSettings.expensesIoIndex );
	}
}
