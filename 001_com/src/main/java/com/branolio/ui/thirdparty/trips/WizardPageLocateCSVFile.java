/*
 * Supplies the trips-specific parts of the CSV locate-file page: the settings that remember
 * formats and directory, the list of expected CSV fields, and the conversion of imported rows into
 * Trip objects. getRecords reads rows keyed by the names declared in getFields and parses times,
 * distance, billable flag and tags. It then resolves client, project and rate through
 * ImportRepository and attaches each trip to its project. The names in getFields and the keys
 * looked up in getRecords must stay identical, since each row arrives as a map from those names.
 */
package com.branolio.ui.thirdparty.trips;

import com.branolio.common.I18nSupport;
import com.branolio.common.csvimport.CSVField;
import com.branolio.common.csvimport.CSVFormat;
import com.branolio.common.csvimport.CSVImporter;
import com.branolio.common.csvimport.FieldType;
import com.branolio.common.lang.Distance;
import com.branolio.common.settings.Setting;
import com.branolio.config.AppSettings;
import com.branolio.data.Client;
import com.branolio.data.Project;
import com.branolio.data.Tags;
import com.branolio.data.Trip;
import com.branolio.data.TripRate;
import com.branolio.repository.Repository;
import com.branolio.ui.thirdparty.AbstractWizardPageLocateCSVFile;
import com.branolio.ui.thirdparty.ImportRepository;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * First wizard page that allows the user to select the input CSV file with trips and their data.
 */
public class WizardPageLocateCSVFile extends AbstractWizardPageLocateCSVFile
{
    /*
     * (non-Javadoc)
     * 
     * @see com.branolio.ui.thirdparty.AbstractWizardPageLocateCSVFile#getImportCSVFormatsSetting()
     */
    @Override
    protected Setting getImportCSVFormatsSetting()
    {
        return AppSettings.tripsImportFormats;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.branolio.ui.thirdparty.AbstractWizardPageLocateCSVFile#getImportDirSetting()
     */
    @Override
    protected Setting getImportDirSetting()
    {
        return AppSettings.tripsImportDir;
    }

    public static String getDescription()
    {
        return I18nSupport.getString( "common.action.import.locatefile" );
    }

    /**
     * The fields that describe a trip
     * 
     * @return a list of fields
     */
    @Override
    protected List<CSVField> getFields()
    {
        List<CSVField> fields = new ArrayList<CSVField>();

        fields.add( CSVField.text( "client", true, 255 ) );
        fields.add( CSVField.text( "project", true, 255 ) );

        fields.add( CSVField.text( "trip.description", false, 4000 ) );
        fields.add( CSVField.datetime( "trip.start.time", true ) );
        fields.add( CSVField.datetime( "trip.end.time", true ) );
        fields.add( CSVField.text( "trip.start.location", false, 255 ) );
        fields.add( CSVField.text( "trip.end.location", false, 255 ) );
        fields.add( CSVField.distance( "trip.distance", true ) );
        fields.add( CSVField.text( "trip.tags", false, 255 ) );
        fields.add( CSVField.bool( "trip.billing.billable", true ) );
        // There is no separate column for the rate name or unit; getRecords derives both from the
        // price and the trip's distance unit.
        fields.add( CSVField.money( "trip.rate.price", true ) );

        return fields;
    }

    /**
     * Get the records from the file by importing it.
     * 
     * <p>
     * If a client or project does not exist, they are created to import the trips file.
     * </p>
     * 
     * @param file
     *            the file
     * @param format
     *            the CSV format
     * @return a list of trips
     * @throws IOException
     */
    @Override
    protected List getRecords( File file, CSVFormat format ) throws IOException
    {
        // The importer returns an untyped list, so each element is cast to a Map and its values to
        // String in the loop.
        List records = CSVImporter.importRows( file, getFields(), format );

        List<Trip> trips = new ArrayList<Trip>();
        for ( Object r : records )
        {
            Map map = (Map) r;

            String clientName = (String) map.get( "client" );
            String projectName = (String) map.get( "project" );
            String tripDescription = (String) map.get( "trip.description" );
            String tripStartTimeValue = (String) map.get( "trip.start.time" );
            String tripEndTimeValue = (String) map.get( "trip.end.time" );
            String startLocation = (String) map.get( "trip.start.location" );
            String endLocation = (String) map.get( "trip.end.location" );
            String tripDistanceValue = (String) map.get( "trip.distance" );
            String tagsValue = (String) map.get( "trip.tags" );
            String billableValue = (String) map.get( "trip.billing.billable" );
            String rateValue = (String) map.get( "trip.rate.price" );

            Date tripStartTime = FieldType.parseDateTime( tripStartTimeValue );
            Date tripEndTime = FieldType.parseDateTime( tripEndTimeValue );
            Distance tripDistance = FieldType.toDistance( tripDistanceValue );
            boolean billable = FieldType.parseBoolean( billableValue );
            // Tags stay null when the row has no value for that key, and a null tags value shows
            // as "N/A" in TripTable.
            Tags tags = tagsValue != null ? Tags.valueOf( tagsValue ) : null;

            ImportRepository importRepository = new ImportRepository();
            Client client = importRepository.createClientIfMissing( clientName );
            Project project = importRepository.createProjectIfMissing( client, projectName );
            // The price text serves as both the rate name and the price, and the unit is the code
            // of the trip distance's own unit. For example, price text 0.30 gives a rate named
            // 0.30, priced 0.30 per the distance's unit.
            TripRate rate = importRepository.createTripRateIfMissing( rateValue, rateValue, tripDistance.getUnit()
                    .getCode() );
            // As in the XML reader, a non-billable project forces billable to false and drops the
            // rate, whatever the CSV row says.
            if ( !project.isBillable() )
            {
                billable = false;
                rate = null;
            }

            Trip trip = new Trip( tripStartTime, startLocation, tripEndTime, endLocation, tripDistance, tripDescription, billable, rate );
            trip.setTags( tags );

            // The creation time is taken separately for each trip during import, so trips from one
            // file can carry slightly different timestamps.
            trip.setCreated( new Date() );
            trip.setCreator( Repository.getInstance().getPerson() );
            project.addTrip( trip );
            
            trips.add( trip );
        }

        return trips;
    }
}
