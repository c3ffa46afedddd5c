/*
 * Applies the finished QuickBooks wizard to the current business. After a backup attempt it marks
 * QuickBooks as enabled, copies the company and employee names onto the business, adds task
 * categories and clients whose names are not yet present, and persists them. Task categories are
 * added and the business is persisted before any client is added. Existing entries are matched by
 * exact name only, and nothing is updated or removed.
 */
package com.branolio.ui.thirdparty.quickbooks;

import com.branolio.config.AppSettings;
import com.branolio.data.Business;
import com.branolio.data.Client;
import com.branolio.data.TaskCategory;
import com.branolio.repository.Repository;

import java.io.File;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.netbeans.spi.wizard.WizardException;
import org.netbeans.spi.wizard.WizardPage;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Wizard page finisher. Persists all of the data provided from the wizard pages
 * and saves it to the business data.
 * 
 */
class QuickBooksResultProducer implements WizardPage.WizardResultProducer {
	private static Logger logger = LoggerFactory.getLogger( QuickBooksResultProducer.class.getName() );

	@Override
	public Object finish( Map wizardData ) throws WizardException {
		// The "file" entry must be present; a null value makes toString throw NullPointerException
		// before any backup.
		File file = new File( wizardData.get( "file" ).toString() );

		// A failed backup is only logged, and the import continues without one.
		try {
			Repository.getInstance().backup();
		} catch ( Exception e ) {
			logger.error( "Failed to create a backup before importing QuickBooks data from " + file.getAbsolutePath(),
				e );
		}

		Business business = Repository.getInstance().getData();

		String companyCreateTime = (String) wizardData.get( "COMPANYCREATETIME" );
		com.branolio.common.settings.AppSettings appSettings = com.branolio.common.settings.AppSettings.getInstance();
		appSettings.setValue( AppSettings.quickBooksEnabled, Boolean.TRUE );
		appSettings.setValue( AppSettings.quickBooksCompanyCreateTime, companyCreateTime );

		String companyName = (String) wizardData.get( "COMPANYNAME" );
		String employeeName = (String) wizardData.get( "EMPNAME" );
		business.setName( companyName );
		business.setAttention( employeeName );
		business.setBillingEnabled( true );

		// Both "taskCategories" and "clients" must hold lists, since a missing entry makes its
		// loop throw NullPointerException.
		List<TaskCategory> taskCategories = (List<TaskCategory>) wizardData.get( "taskCategories" );
		for ( TaskCategory taskCategory : taskCategories ) {
			if ( !hasTaskCategory( business, taskCategory.getName() ) ) {
				taskCategory.setCreated( new Date() );
				taskCategory.setCreator( Repository.getInstance().getPerson() );
				Repository.getInstance().getDAOAccess().getTaskDAO().addTaskCategory( business, taskCategory );
			}
		}

		business.setUpdated( new Date() );
		Repository.getInstance().getDAOAccess().getBusinessDAO().persist( business );

		List<Client> clients = (List<Client>) wizardData.get( "clients" );
		for ( Client client : clients ) {
			if ( !hasClient( business, client.getName() ) ) {
				// A fresh default client is built instead of storing the wizard's object, and only
				// the name and active flag are carried over.
				Client newClient = Client.createDefaultClient( business );
				newClient.setName( client.getName() );
				newClient.setActive( client.isActive() );
				newClient.setCreated( new Date() );
				newClient.setCreator( Repository.getInstance().getPerson() );
				Repository.getInstance().getDAOAccess().getClientDAO().addClient( business, newClient );
			}
		}

		return null;
	}

	@Override
	public boolean cancel( Map wizardData ) {
		return true;
	}

	/**
	 * A null name never matches, so such a category is always added. The comparison is
	 * case-sensitive, so "Design" does not match "design".
	 */
	private boolean hasTaskCategory( Business business, String taskCategoryName ) {
		if ( taskCategoryName == null ) {
			return false;
		}

		for ( TaskCategory existingTaskCategory : business.getTaskCategories() ) {
			if ( existingTaskCategory.getName().equals( taskCategoryName ) ) {
				/*
				 * Task category already exists
				 */
				return true;
			}
		}

		return false;
	}

	private boolean hasClient( Business business, String clientName ) {
		if ( clientName == null ) {
			return false;
		}

		for ( Client existingClient : business.getClients() ) {
			if ( existingClient.getName().equals( clientName ) ) {
				/*
				 * Client already exists
				 */
				return true;
			}
		}

		return false;
	}
}
