/*
 * Branolio-file branch of the expenses import wizard: this subclass names the setting that
 * remembers the import directory and turns the chosen file's stream into expenses with
 * ExpensesIOBranolioXML.
 */
package com.branolio.ui.thirdparty.expenses;

import com.branolio.common.I18nSupport;
import com.branolio.common.settings.Setting;
import com.branolio.config.AppSettings;
import com.branolio.ui.thirdparty.AbstractWizardPageLocateBranolioFile;

import java.io.InputStream;
import java.util.List;

/**
 * Wizard page where the Branolio expenses XML file to import from is chosen.
 */
public class WizardPageLocateBranolioFile extends AbstractWizardPageLocateBranolioFile {

	@Override
	protected Setting getImportDirSetting() {
		return AppSettings.expensesImportDir;
	}

	@Override
	protected List getRecords( InputStream stream ) throws Exception {
		// A new reader is made for each file, so each read resolves its clients and projects on
		// its own.
		return new ExpensesIOBranolioXML().read( stream );
	}

	public static String getDescription() {
		return I18nSupport.getString( "common.action.import.locatefile" );
	}
}
