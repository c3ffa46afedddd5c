package com.branolio.ui.thirdparty.trips;

import com.branolio.common.settings.AppSettings;
import com.branolio.data.Business;
import com.branolio.data.Client;
import com.branolio.data.Project;
import com.branolio.data.Trip;
import com.branolio.data.TripRate;
import com.branolio.repository.Repository;
import com.branolio.repository.dao.DAOAccess;

import java.io.File;
import java.util.Collection;
import java.util.Date;
import java.util.Map;

import org.netbeans.spi.wizard.WizardException;
import org.netbeans.spi.wizard.WizardPage;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * When the wizard finishes, the trips have to be imported with the corresponding clients and projects.
 * This is the implementation of the result producer for the wizard.
 */
class TripsImportResultProducer implements WizardPage.WizardResultProducer
{
    /**
     * Logger used only to report a failed backup before the import.
     */
    private static Logger logger = LoggerFactory.getLogger( TripsImportResultProducer.class.getName() );

    /**
     * Returns the first client whose name equals clientName exactly, case included, or null when
     * none matches.
     */
    private static Client findClientByName( Collection<Client> clients, String clientName )
    {
        for ( Client c : clients )
        {
            if ( c.getName().equals( clientName ) )
            {
                return c;
            }
        }

        return null;
    }

    /**
     * Returns the first project whose name equals projectName exactly, or null. Callers pass only
     * one client's projects, so the same project name under two clients gives two projects.
     */
    private static Project findProjectByName( Collection<Project> projects, String projectName )
    {
        for ( Project p : projects )
        {
            if ( p.getName().equals( projectName ) )
            {
                return p;
            }
        }

        return null;
    }

    /**
     * Rates match on price and distance unit only, and the name is ignored. An imported rate with
     * an existing price and unit but a new name reuses the existing rate.
     */
    private static TripRate findTripRate( Collection<TripRate> all, TripRate rate )
    {
        for ( TripRate tr : all )
        {
            if ( tr.getPrice().equals( rate.getPrice() ) && tr.getDistanceUnit().equals( rate.getDistanceUnit() ) )
            {
                return tr;
            }
        }

        return null;
    }

    @Override
    public Object finish( Map wizardData ) throws WizardException
    {
        // Read here only to name the file in the backup error message.
        File importFile = (File) wizardData.get( "file" );

        try
        {
            // A failed backup is logged, and the import still goes ahead.
            Repository.getInstance().backup();
        }
        catch ( Exception e )
        {
            logger.error( "Failed to create a backup before importing trips from " + importFile.getAbsolutePath(), e );
        }

        // Bulk data manipulation. Better go directly to repository
        DAOAccess dao = Repository.getInstance().getDAOAccess();
        Business business = Repository.getInstance().getData();
        // Only the trips ticked in the preview table are imported, in the order they were ticked.
        TripTable table = (TripTable) wizardData.get( "table" );
        // One timestamp is shared by every client, project, rate and trip created in this run.
        Date createDate = new Date();
        for ( Trip trip : table.getSelected() )
        {
            // The trip still points to the project and client built while reading the file. They
            // are used only to look up or create the repository counterparts by name.
            Project project = trip.getProject();
            Client client = project.getClient();

            // Locate current client in the repository
            Client importClient = findClientByName( business.getClients(), client.getName() );
            if ( importClient == null )
            {
                // Create the client in the repository
                importClient = Client.createDefaultClient( business );
                importClient.setName( client.getName() );
                importClient.setCreated( createDate );
                importClient.setCreator( Repository.getInstance().getPerson() );

                dao.getClientDAO().addClient( business, importClient );
            }

            // Locate current project in the repository
            Project importProject = findProjectByName( importClient.getProjects(), project.getName() );
            if ( importProject == null )
            {
                // Create the project in the repository
                importProject = Project.createDefaultProject( importClient );
                importProject.setName( project.getName() );
                importProject.setCreated( createDate );
                importProject.setCreator( Repository.getInstance().getPerson() );

                dao.getProjectDAO().addProject( importClient, importProject );
            }

            TripRate rate = trip.getRate();
            if ( rate != null )
            {
                // Locate current rate in the repository
                TripRate repositoryRate = findTripRate( business.getTripRates(), rate );
                if ( repositoryRate == null )
                {
                    // Add this rate to repository, we will establish the creation date to the rate
                    repositoryRate = new TripRate();
                    repositoryRate.setEnabled( true );
                    repositoryRate.setName( trip.getRate().getName() );
                    repositoryRate.setDistanceUnit( trip.getRate().getDistanceUnit() );
                    repositoryRate.setPrice( trip.getRate().getPrice() );
                    repositoryRate.setCreated( createDate );
                    repositoryRate.setCreator( Repository.getInstance().getPerson() );

                    dao.getTripDAO().addTripRate( business, repositoryRate );
                }
                // The rate read from the file is replaced by the repository rate, so the stored
                // trip never refers to a rate outside the repository.
                trip.setRate( repositoryRate );
            }

            trip.setCreated( createDate );
            trip.setCreator( Repository.getInstance().getPerson() );
            // The trip is stored under the repository project, whatever project it was read with.
            dao.getTripDAO().addTrip( importProject, trip );
        }

        // Ensure the settings are properly saved
        AppSettings.getInstance().save();

        // The wizard result is null. The imported data lives in the repository.
        return null;
    }

    /**
     * Cancel button was pressed.
     * 
     * This method ensures any configuration changes are persisted before the wizard window closes.
     */
    @Override
    public boolean cancel( Map wizardData )
    {
        // Ensure we save the preferences...
        AppSettings.getInstance().save();

        return true;
    }

}
