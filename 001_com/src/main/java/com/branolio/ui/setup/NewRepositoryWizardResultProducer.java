package com.branolio.ui.setup;

import com.branolio.common.swing.toolbar.WindowManager;
import com.branolio.common.settings.AppSettings;
import com.branolio.data.Business;
import com.branolio.data.CatalogItem;
import com.branolio.data.ExpenseCategory;
import com.branolio.data.Person;
import com.branolio.data.PersonRole;
import com.branolio.data.TaskCategory;
import com.branolio.data.Tax;
import com.branolio.data.TaxGroup;
import com.branolio.data.TaxRule;
import com.branolio.data.TripRate;
import com.branolio.repository.Repository;
import com.branolio.ui.DialogKeys;
import com.branolio.ui.MainWindow;
import com.branolio.ui.RunMode;

import java.io.File;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.netbeans.spi.wizard.WizardException;
import org.netbeans.spi.wizard.WizardPage;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Turns the wizard data into a result. It stores the folder and email settings, then creates,
 * converts or restores a repository according to "repository.source".
 */
public class NewRepositoryWizardResultProducer implements WizardPage.WizardResultProducer {

	private static Logger logger = LoggerFactory.getLogger(NewRepositoryWizardResultProducer.class.getName());

	@Override
	public Object finish(Map wizardData) throws WizardException {
		// repository folder
		File repositoryDir = new File(wizardData.get("repository.folder").toString());

		// backup folder
		File backupDir = new File(wizardData.get("backup.folder").toString());

		// create missing folders
		if (!repositoryDir.exists()) {
			logger.warn(repositoryDir + " doesn't exist and will be created.");
			try {
				// A failed mkdir is only logged. finish carries on and still saves the folder to
				// the settings.
				FileUtils.forceMkdir(repositoryDir);
			} catch (Exception e) {
				logger.error("Failed to create repository directory " + repositoryDir, e);
			}
		}

		if (!backupDir.exists()) {
			logger.warn(backupDir + " doesn't exist and will be created.");
			try {
				FileUtils.forceMkdir(backupDir);
			} catch (Exception e) {
				logger.error("Failed to create backup directory " + backupDir, e);
			}
		}

		// store email account for repository
		AppSettings.getInstance().setValue(com.branolio.config.AppSettings.serverEmailNotificationAccount, wizardData.get("server.emailnotification.account"));
		
		// store email notification settings for repository
		AppSettings.getInstance().setValue(com.branolio.config.AppSettings.serverEmailNotificationSaveEnabled, wizardData.get("server.emailnotification.saveenabled"));
		AppSettings.getInstance().setValue(com.branolio.config.AppSettings.serverEmailNotificationSaveFolder, wizardData.get("server.emailnotification.savefolder"));
		
		// store folder for repository
		AppSettings.getInstance().setValue(com.branolio.config.AppSettings.repositoryDir, wizardData.get("repository.folder").toString());

		// store folder for backup
		AppSettings.getInstance().setValue(com.branolio.config.AppSettings.backupDir, wizardData.get("backup.folder").toString());

		// Settings are saved before branching on the source, so they persist even if repository
		// creation fails or the source is unknown. createEmptyRepository later reads the folders
		// back from these settings, so this order matters.
		AppSettings.getInstance().save();

		// "repository.source" must be set. A null value throws at the equals call below, and an
		// unknown value falls through to null with nothing created.
		Object type = wizardData.get("repository.source");
		
		if (type.equals("repository.source.empty")) {
			// create empty repository
			return createEmptyRepository(wizardData);
		} else if (type.equals("repository.source.ibiz")) {
			// restore repository from IBiz file
			return restoreFromIbizBackup(wizardData);
		} else if (type.equals("repository.source.backup")) {
			// populate repository from backup file
			return restoreFromBackup(wizardData);
		}
		return null;
	}

	/**
	 * Restore the selected backup file
	 * @param map wizard data
	 * @return always null
	 */
	private Object restoreFromBackup(Map map) {
		// This key differs from the "ibiz.backupFile" key used by the iBiz branch.
		File backupFile = (File) map.get("backupFile");
		((MainWindow) WindowManager.getInstance().findFrame(DialogKeys.dialogKey)).restoreBackup(backupFile);
		return null;
	}

	/**
	 * Restore the backup file produced by the iBiz conversion
	 * @param map wizard data
	 * @return always null
	 */
	private Object restoreFromIbizBackup(Map map) {
		File backupFile = (File) map.get("ibiz.backupFile");
		((MainWindow) WindowManager.getInstance().findFrame(DialogKeys.dialogKey)).restoreBackup(backupFile);
		return null;

	}

	/**
	 * Create an empty repository using the values entered in the wizard
	 * @param map wizard data
	 * @return null; a failure is thrown as a WizardException carrying its message
	 */
	private Object createEmptyRepository(Map map) throws WizardException {
		// repository folder
		File destFolder = AppSettings.getInstance().getFileValue(com.branolio.config.AppSettings.repositoryDir);
		Business business = (Business) map.get("business");
		//create taxes
		if (business.isTaxesEnabled()) {
			// When taxes are enabled, tax 1 is always created. Taxes 2 and 3 are optional and are
			// skipped when their name is null.
			String tax1Name = (String) map.get("tax1.name");
			BigDecimal tax1Rate = (BigDecimal) map.get("tax1.rate");
			Tax tax1 = new Tax(tax1Name, tax1Rate);
			tax1.setCreated(new Date());
			business.addTax(tax1);
			TaxRule tax1Rule = new TaxRule(tax1);
			// All taxes go into one group, whose first rule is tax 1.
			TaxGroup group1 = new TaxGroup(tax1Rule);
			group1.setCreated(new Date());
			String tax2Name = (String) map.get("tax2.name");
			BigDecimal tax2Rate = (BigDecimal) map.get("tax2.rate");
			// The flag is unboxed below, so a null flag throws whenever a tax 2 name is present.
			// The same applies to tax 3.
			Boolean tax2CumulatedFlag = (Boolean) map.get("tax2.cumulated");
			if (tax2Name != null) {
				Tax tax2 = new Tax(tax2Name, tax2Rate);
				tax2.setCreated(new Date());
				business.addTax(tax2);
				TaxRule tax2Rule = new TaxRule(tax2);
				if (tax2CumulatedFlag) {
					// Cumulated taxes always compound on tax 1. This holds for tax 3 as well,
					// never tax 2.
					tax2Rule.setCumulatedTax(tax1);
				}
				group1.add(tax2Rule);
			}
			String tax3Name = (String) map.get("tax3.name");
			BigDecimal tax3Rate = (BigDecimal) map.get("tax3.rate");
			Boolean tax3CumulatedFlag = (Boolean) map.get("tax3.cumulated");
			if (tax3Name != null) {
				Tax tax3 = new Tax(tax3Name, tax3Rate);
				tax3.setCreated(new Date());
				business.addTax(tax3);
				TaxRule tax3Rule = new TaxRule(tax3);
				if (tax3CumulatedFlag) {
					tax3Rule.setCumulatedTax(tax1);
				}
				group1.add(tax3Rule);
			}
			business.addTaxGroup(group1);
		}
		try {
			// backup existing database if one exists
			if (Repository.isDatabaseCreated(destFolder)) {
				File backupFolder = AppSettings.getInstance().getFileValue(com.branolio.config.AppSettings.backupDir);
				// The time part uses hyphens instead of colons, giving names like "auto yyyy-MM-dd
				// HH-mm-ss.fro". Two backups in the same second get the same name.
				File backupFile = new File(backupFolder, "auto " + new SimpleDateFormat("yyyy-MM-dd HH-mm-ss").format(new Date()) + ".fro");
				// An existing database in the target folder is backed up before create runs on
				// that folder.
				Repository.getInstance().offlineBackup(destFolder, backupFile);
			}
			// create repository
			Repository.getInstance().create(destFolder);

			// create admin account only if run mode is standalone
			Person person = (Person) map.get("person");
			// In standalone mode the wizard's person is replaced by a built-in admin account. In
			// other modes the "person" from the map must be non-null, because populateRepository
			// reads its username. A null run mode throws here, and the catch below turns it into
			// the thrown message.
			if (((RunMode) AppSettings.getInstance().getRawValue(com.branolio.config.AppSettings.applicationMode)).equals(RunMode.STANDALONE)) {
				person = new Person("admin", "Admin", "", "", true, PersonRole.ADMIN);
				person.setCreated(new Date());
			}
			populateRepository(destFolder, business, person);
		} catch (Exception e) {
			// Any failure, including one from populateRepository, is thrown with its message, so
			// the wizard stays open and shows it. The start page is refreshed only on success.
			throw new WizardException(e.getMessage());
		}
		((MainWindow) WindowManager.getInstance().findFrame(DialogKeys.dialogKey)).refreshStartPage();
		return null;
	}

	/**
	 * Populate repository using the values defined in the wizard
	 */
	private void populateRepository(File repositoryFolder, Business business, Person person) throws Exception {
		// Both are switched off before the repository is opened and are not switched back on here.
		Repository.getInstance().setAutomaticBackupEnabled(false);
		Repository.getInstance().setServerEnabled(false);
		// open repository
		Repository.getInstance().open(repositoryFolder, person.getUsername(), true);
		try {
		Business newBusiness = new Business();
		// The stored business is a copy. Child entities are still read from the wizard's business,
		// but they are stored against the copy, and the enabled checks below use the copy.
		newBusiness.copyFrom(business);
		// add business
		Repository.getInstance().getDAOAccess().getBusinessDAO().addBusiness(newBusiness);
		// add person
		Repository.getInstance().getDAOAccess().getPersonDAO().addPerson(newBusiness, person);
		// add catalog items
		for (CatalogItem catalogItem : business.getCatalogItems()) {
			// The creator is set on the wizard's own objects before they are added.
			catalogItem.setCreator(person);
			Repository.getInstance().getDAOAccess().getItemDAO().addCatalogItem(newBusiness, catalogItem);
		}
		// add task categories
		for (TaskCategory taskCategory : business.getTaskCategories()) {
			taskCategory.setCreator(person);
			Repository.getInstance().getDAOAccess().getTaskDAO().addTaskCategory(newBusiness, taskCategory);
		}
		// add expense categories
		if (newBusiness.isExpensesEnabled()) {
			for (ExpenseCategory expenseCategory : business.getExpenseCategories()) {
				expenseCategory.setCreator(person);
				Repository.getInstance().getDAOAccess().getExpenseDAO().addExpenseCategory(newBusiness, expenseCategory);
			}
		}
		// Trip rates need both trips and billing enabled, whereas the trips page is shown when
		// trips alone are enabled.
		if (newBusiness.isTripsEnabled() && newBusiness.isBillingEnabled()) {
			// add trip rates
			for (TripRate tripRate : business.getTripRates()) {
				tripRate.setCreator(person);
				Repository.getInstance().getDAOAccess().getTripDAO().addTripRate(newBusiness, tripRate);
			}
		}
		if (newBusiness.isTaxesEnabled()) {
			// add taxes
			for (Tax tax : business.getTaxes()) {
				// Taxes are stored before the groups whose rules refer to them.
				tax.setCreator(person);
				Repository.getInstance().getDAOAccess().getTaxDAO().addTax(newBusiness, tax);
			}
			// add tax groups
			for (TaxGroup taxGroup : business.getTaxGroups()) {
				taxGroup.setCreator(person);
				Repository.getInstance().getDAOAccess().getTaxDAO().addTaxGroup(newBusiness, taxGroup);
			}
		}
		} finally {
			// close repository
			Repository.getInstance().close();
		}
	}

	@Override
	public boolean cancel(Map wizardData) {
		// Cancelling is always allowed. Nothing has been created before finish.
		return true;
	}

}
