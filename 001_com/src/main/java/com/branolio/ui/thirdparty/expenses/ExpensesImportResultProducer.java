/*
 * Runs when the expenses import wizard finishes. It backs up the repository, then, for each
 * expense ticked in the preview table, finds or creates the client, project and category by name
 * in the business and stores the expense under that project through the DAOs. The file and the
 * table come from the wizard data under the keys "file" and "table". Every object it creates
 * shares one creation time and the current person as creator. Finishing and cancelling both save
 * the application settings.
 */
package com.branolio.ui.thirdparty.expenses;

import com.branolio.common.settings.AppSettings;
import com.branolio.data.Business;
import com.branolio.data.Client;
import com.branolio.data.Expense;
import com.branolio.data.ExpenseCategory;
import com.branolio.data.Project;
import com.branolio.repository.Repository;
import com.branolio.repository.dao.DAOAccess;
import com.branolio.ui.thirdparty.ImportRepository;

import java.io.File;
import java.util.Date;
import java.util.Map;

import org.netbeans.spi.wizard.WizardException;
import org.netbeans.spi.wizard.WizardPage;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stores the expenses ticked in the preview under the repository's clients, projects and
 * categories of the same names, creating those that are missing.
 */
class ExpensesImportResultProducer implements WizardPage.WizardResultProducer {
	private static Logger logger = LoggerFactory.getLogger( ExpensesImportResultProducer.class.getName() );

	@Override
	public Object finish( Map wizardData ) throws WizardException {
		File importFile = (File) wizardData.get( "file" );
		try {
			// A failed backup is logged, and the import still goes ahead.
			Repository.getInstance().backup();
		} catch ( Exception e ) {
			logger.error( "Failed to create a backup before importing expenses from " + importFile, e );
		}

		DAOAccess dao = Repository.getInstance().getDAOAccess();
		Business business = Repository.getInstance().getData();
		// Only rows ticked in the preview are stored, in the order they were ticked.
		ExpenseTable table = (ExpenseTable) wizardData.get( "table" );
		Date createDate = new Date();
		for ( Expense expense : table.getSelected() ) {
			Project project = expense.getProject();
			Client client = project.getClient();

			// Clients are matched by name only; the client object built during the import is never
			// stored.
			Client importClient = ImportRepository.findClient( business.getClients(), client.getName() );
			if ( importClient == null ) {
				// A new client starts from the business defaults and then gets the imported name.
				importClient = Client.createDefaultClient( business );
				importClient.setName( client.getName() );
				importClient.setCreated( createDate );
				importClient.setCreator( Repository.getInstance().getPerson() );
				dao.getClientDAO().addClient( business, importClient );
			}

			// The search covers only this client's projects.
			Project importProject = ImportRepository.findProject( importClient.getProjects(), project.getName() );
			if ( importProject == null ) {
				importProject = Project.createDefaultProject( importClient );
				importProject.setName( project.getName() );
				importProject.setCreated( createDate );
				importProject.setCreator( Repository.getInstance().getPerson() );
				dao.getProjectDAO().addProject( importClient, importProject );
			}

			ExpenseCategory category = expense.getCategory();
			if ( category != null ) {
				ExpenseCategory repositoryCategory = ImportRepository.findExpenseCategory( business.getExpenseCategories(), category.getName() );
				if ( repositoryCategory == null ) {
					repositoryCategory = new ExpenseCategory();
					repositoryCategory.setName( category.getName() );
					repositoryCategory.setCreated( createDate );
					repositoryCategory.setCreator( Repository.getInstance().getPerson() );
					dao.getExpenseDAO().addExpenseCategory( business, repositoryCategory );
				}
				// The stored expense never refers to a category outside the repository.
				expense.setCategory( repositoryCategory );
			}

			// The expense keeps its imported fields but gets the shared creation time and the
			// current person.
			expense.setCreated( createDate );
			expense.setCreator( Repository.getInstance().getPerson() );
			// Stored under the repository's project, not the project it was attached to while
			// reading.
			dao.getExpenseDAO().addExpense( importProject, expense );
		}

		AppSettings.getInstance().save();
		// No result object is returned.
		return null;
	}

	@Override
	public boolean cancel( Map wizardData ) {
		AppSettings.getInstance().save();
		return true;
	}
}
