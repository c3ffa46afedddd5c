/*
 * Acts on the finished repository wizard's settings map. It stores the chosen repository and
 * backup folders, then branches on "repository.source": it either builds a new repository from the
 * business record filled in by the pages, or hands a selected backup file to the main window for
 * restore. For a new repository, createEmptyRepository attaches the taxes to the business and
 * first backs up any database already in the folder. It then creates the repository, and
 * populateRepository opens it, writes the business and its lists through the DAOs and closes it.
 * Only after that is the main window's open2 called.
 */
package com.branolio.ui.setup;

import com.branolio.settings.PreferenceKeys;
import com.branolio.common.settings.Settings;
import com.branolio.common.swing.toolbar.WindowManager;
import com.branolio.data.Business;
import com.branolio.data.CatalogItem;
import com.branolio.data.ExpenseCategory;
import com.branolio.data.TaskCategory;
import com.branolio.data.Tax;
import com.branolio.data.TaxGroup;
import com.branolio.data.TaxRule;
import com.branolio.data.TripRate;
import com.branolio.repository.Repository;
import com.branolio.ui.MainWindow;
import com.branolio.ui.ToolbarActions;

import java.io.File;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import org.netbeans.spi.wizard.WizardException;
import org.netbeans.spi.wizard.WizardPage;

public class NewRepositoryWizardResultProducer implements WizardPage.WizardResultProducer {

    /**
     * The folders are saved before anything is created, so they persist even if creation fails.
     * Returns null when done, or throws a WizardException with the exception message if the
     * repository could not be made.
     */
    public Object finish(Map map) throws WizardException {
        // The folders are read with toString, so both keys must be present and non-null in the
        // map.
        Settings.getInstance().setValue(PreferenceKeys.repositoryDir, map.get("repository.folder").toString());
        Settings.getInstance().setValue(PreferenceKeys.backupDir, map.get("backup.folder").toString());
        Settings.getInstance().save();

        Object repositorySource = map.get("repository.source");

        // The value must be non-null here. "empty" and "ibiz" are the same values
        // SetupWizardBranchControllerRepositorySource branches on, and any other value only saves
        // the folders.
        if (repositorySource.equals("empty")) {
            return createEmptyRepository(map);
        } else if (repositorySource.equals("ibiz")) {
            return restoreIbizBackup(map);
        } else {
            return null;
        }
    }

    /**
     * Cancelling is always allowed, and nothing is saved in that case.
     */
    public boolean cancel(Map map) {
        return true;
    }

    /**
     * Expects a File under "ibiz.backupFile". The restore itself is done by the main window
     * registered under ToolbarActions.secondary.
     */
    private Object restoreIbizBackup(Map map) {
        File f = (File) map.get("ibiz.backupFile");
        MainWindow mainWindow = (MainWindow) WindowManager.getInstance().getFrame(ToolbarActions.secondary);
        mainWindow.restoreBackup(f);
        return null;
    }

    private Object createEmptyRepository(Map map) throws WizardException {
        // Read back from settings, which finish has just updated, so it matches the folder chosen
        // in the wizard.
        File repositoryFolder = Settings.getInstance().getFile(PreferenceKeys.repositoryDir);

        Business business = (Business) map.get("business");
        // With taxes enabled, tax1 is required and becomes the first rule of a single tax group.
        // tax2 and tax3 are added only when their name is present. For example, names "A" and "B"
        // with tax2.cumulated true give two taxes and one group of two rules, with the B rule
        // cumulated on A.
        if (business.isTaxesEnabled()) {
            String name = (String) map.get("tax1.name");
            BigDecimal rate = (BigDecimal) map.get("tax1.rate");
            Tax tax1 = new Tax(name, rate);
            tax1.setCreated(new Date());
            business.addTax(tax1);
            TaxGroup taxGroup = new TaxGroup(new TaxRule(tax1));
            taxGroup.setCreated(new Date());

            name = (String) map.get("tax2.name");
            rate = (BigDecimal) map.get("tax2.rate");
            Boolean cumulated = (Boolean) map.get("tax2.cumulated");
            if (name != null) {
                Tax tax2 = new Tax(name, rate);
                tax2.setCreated(new Date());
                business.addTax(tax2);
                TaxRule taxRule = new TaxRule(tax2);
                // The Boolean is unboxed, so it must be non-null whenever the name is present.
                if (cumulated) {
                    taxRule.setCumulatedTax(tax1);
                }
                taxGroup.add(taxRule);
            }

            name = (String) map.get("tax3.name");
            rate = (BigDecimal) map.get("tax3.rate");
            cumulated = (Boolean) map.get("tax3.cumulated");
            if (name != null) {
                Tax tax3 = new Tax(name, rate);
                tax3.setCreated(new Date());
                business.addTax(tax3);
                TaxRule taxRule = new TaxRule(tax3);
                if (cumulated) {
                    // tax3 is also cumulated on tax1, not on tax2.
                    taxRule.setCumulatedTax(tax1);
                }
                taxGroup.add(taxRule);
            }

            business.addTaxGroup(taxGroup);
        }

        try {
            // If a database already exists in the folder, it is first copied to a backup file
            // named "auto " plus the current time in yyyy-MM-dd HH-mm-ss form plus ".fro", before
            // create runs on the same folder.
            if (Repository.isDatabaseCreated(repositoryFolder)) {
                File backupFolder = Settings.getInstance().getFile(PreferenceKeys.backupDir);
                File backupFile = new File(backupFolder,
                        "auto " + new SimpleDateFormat("yyyy-MM-dd HH-mm-ss").format(new Date()) + ".fro");
                Repository.getInstance().offlineBackup(repositoryFolder, backupFile);
            }

            Repository.getInstance().create(repositoryFolder);

            // An exception from the backup, creation or population stops here, and its message is
            // thrown. The main window is then not reopened.
            populateRepository(repositoryFolder, business);
        } catch (Exception e) {
            throw new WizardException(e.getMessage());
        }

        // Reached only when backup, creation and population all succeeded.
        MainWindow mainWindow = (MainWindow) WindowManager.getInstance().getFrame(ToolbarActions.secondary);
        mainWindow.open2();
        
        return null;
    }

    private void populateRepository(File f, Business source) throws Exception {
        // Automatic backup is switched off before opening, and this method never switches it back
        // on.
        Repository.getInstance().setAutomaticBackupEnabled(false);

        Repository.getInstance().open(f);
        // The finally closes the repository even when a write fails, and the exception then
        // propagates to createEmptyRepository.
        try {

        Business business = new Business();

        // The persisted copy is the owner passed to every DAO call below, while the item lists are
        // still read from source.
        business.copyFrom(source);

        Repository.getInstance().getDAOAccess().getBusinessDAO().persist(business);

        for (CatalogItem item : source.getCatalogItems()) {
            Repository.getInstance().getDAOAccess().getItemDAO().addCatalogItem(business, item);
        }

        for (TaskCategory taskCategory : source.getTaskCategories()) {
            Repository.getInstance().getDAOAccess().getTaskDAO().addTaskCategory(business, taskCategory);
        }

        // The flags are read from the copy. Expense categories are written only with expenses on,
        // and trip rates only when both trips and billing are on.
        if (business.isExpensesEnabled()) {
            for (ExpenseCategory expenseCategory : source.getExpenseCategories()) {
                Repository.getInstance().getDAOAccess().getExpenseDAO().addExpenseCategory(business, expenseCategory);
            }
        }

        if (business.isTripsEnabled() && business.isBillingEnabled()) {
            for (TripRate tripRate : source.getTripRates()) {
                Repository.getInstance().getDAOAccess().getTripDAO().addTripRate(business, tripRate);
            }
        }
        if (business.isTaxesEnabled()) {
            // Taxes are written before the groups whose rules refer to them.
            for (Tax tax : source.getTaxes()) {
                Repository.getInstance().getDAOAccess().getTaxDAO().addTax(business, tax);
            }

            for (TaxGroup taxGroup : source.getTaxGroups()) {
                Repository.getInstance().getDAOAccess().getTaxDAO().addTaxGroup(business, taxGroup);
            }
        }
        } finally {
            Repository.getInstance().close();
        }
    }
}
