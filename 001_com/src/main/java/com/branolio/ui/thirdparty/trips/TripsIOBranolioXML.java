/*
 * Converts between a list of trips and an XML document whose trips root holds one trip element per
 * trip. read parses the document with DOM and pulls each field's text through getChildText or
 * getChildAttribute. It then converts the values and attaches each new Trip to a client and
 * project obtained from ImportRepository. write builds the same element layout and serializes it
 * as indented UTF-8. Times are written with the system default zone's offset and parsed back with
 * ZonedDateTime, so a written file reads back to the same instants.
 */
package com.branolio.ui.thirdparty.trips;

import com.branolio.common.lang.Distance;
import com.branolio.data.Client;
import com.branolio.data.Project;
import com.branolio.data.Tags;
import com.branolio.data.Trip;
import com.branolio.data.TripRate;
import com.branolio.repository.Repository;
import com.branolio.ui.thirdparty.ImportRepository;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Read trips from a Branolio trips XML file.
 */
public class TripsIOBranolioXML
{
    private static final String TRIPS_TAG = "trips";

    private static final String TRIP_TAG = "trip";

    private static final String CLIENT_TAG = "client";

    private static final String PROJECT_TAG = "project";

    private static final String START_TIME_TAG = "startTime";

    private static final String END_TIME_TAG = "endTime";

    private static final String START_LOCATION_TAG = "startLocation";

    private static final String END_LOCATION_TAG = "endLocation";

    private static final String DISTANCE_TAG = "distance";

    private static final String DESCRIPTION_TAG = "description";

    private static final String TAGS_TAG = "tags";

    private static final String BILLABLE_TAG = "billable";

    private static final String RATE_TAG = "rate";

    /**
     * Returns the first text node under the first descendant element with this tag, or "" when
     * that element is absent or has no text. getElementsByTagName searches all descendants in
     * document order, not only direct children.
     */
    private static String getChildText( Element doc, String tag )
    {
        NodeList elements = doc.getElementsByTagName( tag );
        if ( elements.getLength() > 0 )
        {
            NodeList textNodes = elements.item( 0 ).getChildNodes();
            for ( int i = 0; i < textNodes.getLength(); ++i )
            {
                Node item = textNodes.item( i );
                if ( item.getNodeType() == Node.TEXT_NODE )
                {
                    return item.getNodeValue();
                }
            }
        }

        return "";
    }

    /**
     * Reads an attribute of the first descendant with the tag. Under the DOM API this yields ""
     * both when the element is missing and when the attribute is absent.
     */
    private static String getChildAttribute( Element doc, String tag, String attr )
    {
        NodeList elements = doc.getElementsByTagName( tag );
        if ( elements.getLength() > 0 )
        {
            return ((Element) elements.item( 0 )).getAttribute( attr );
        }

        return "";
    }

    /**
     * Read the XML Trips
     * 
     * @param inputStream
     *            the xml input stream
     * @return a list of trips. It builds a trip tree: Clients -> Projects -> Trips
     * @throws Exception
     *             when a xml element is missing or invalid
     */
    public List<Trip> read( InputStream inputStream ) throws Exception
    {
        List<Trip> trips = new ArrayList<Trip>();

        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // Reject DOCTYPE declarations to prevent external entity resolution
        factory.setFeature( "http://apache.org/xml/features/disallow-doctype-decl", true );
        DocumentBuilder builder = factory.newDocumentBuilder();
        Document doc = builder.parse( inputStream );
        Element root = doc.getDocumentElement();
        // normalize merges adjacent text nodes, so getChildText sees each value as a single text
        // node.
        root.normalize();

        // Trip elements are collected from anywhere in the document, not only directly under the
        // root.
        NodeList nl = doc.getElementsByTagName( TRIP_TAG );

        for ( int i = 0; i < nl.getLength(); ++i )
        {
            Element tripElement = (Element) nl.item( i );

            String clientName = getChildText( tripElement, CLIENT_TAG );
            String projectName = getChildText( tripElement, PROJECT_TAG );
            String startTimeValue = getChildText( tripElement, START_TIME_TAG );
            String endTimeValue = getChildText( tripElement, END_TIME_TAG );
            String startLocation = getChildText( tripElement, START_LOCATION_TAG );
            String endLocation = getChildText( tripElement, END_LOCATION_TAG );
            String distanceValue = getChildText( tripElement, DISTANCE_TAG );
            String description = getChildText( tripElement, DESCRIPTION_TAG );
            String tagsValue = getChildText( tripElement, TAGS_TAG );
            String billableValue = getChildText( tripElement, BILLABLE_TAG );
            String rateNameValue = getChildText( tripElement, RATE_TAG );
            // The rate name comes from the element text, and the price and unit come from its
            // attributes, matching how write emits the rate element.
            String rateValue = getChildAttribute( tripElement, RATE_TAG, "price" );
            String rateUnitValue = getChildAttribute( tripElement, RATE_TAG, "unit" );

            // ZonedDateTime.parse accepts the ISO offset form that write produces. An absent or
            // empty time element gives "", which throws DateTimeParseException and aborts the
            // whole read.
            java.util.Date startTime = java.util.Date.from( ZonedDateTime.parse( startTimeValue ).toInstant() );
            java.util.Date endTime = java.util.Date.from( ZonedDateTime.parse( endTimeValue ).toInstant() );

            Distance distance = Distance.parseDistance( distanceValue );
            Tags tags = Tags.valueOf( tagsValue );
            // Any text other than "true" (case ignored), including a missing element, reads as
            // false.
            boolean billable = Boolean.valueOf( billableValue );

            ImportRepository importRepository = new ImportRepository();
            Client client = importRepository.createClientIfMissing( clientName );
            Project project = importRepository.createProjectIfMissing( client, projectName );
            TripRate rate = importRepository.createTripRateIfMissing( rateNameValue, rateValue, rateUnitValue );
            // A project that is not billable overrides the file: the trip is stored as
            // non-billable and without a rate, whatever the billable and rate elements say.
            if ( !project.isBillable() )
            {
                billable = false;
                rate = null;
            }

            Trip trip = new Trip( startTime, startLocation, endTime, endLocation, distance, description, billable, rate );
            trip.setTags( tags );

            // The creation time and creator are set to the import moment and the current user;
            // write does not emit them, so they are never read from the file.
            trip.setCreated( new Date() );
            trip.setCreator( Repository.getInstance().getPerson() );

            project.addTrip( trip );

            trips.add( trip );
        }

        return trips;
    }

    /**
     * Write a list of trips to the output stream
     * 
     * @param trips
     *            the trips
     * @param outputStream
     *            the outputStream
     * @throws Exception
     */
    public void write( List<Trip> trips, OutputStream outputStream ) throws Exception
    {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        DocumentBuilder builder = factory.newDocumentBuilder();

        Document doc = builder.newDocument();
        Element rootEl = doc.createElement( TRIPS_TAG );
        // The root carries version "1.0", but read ignores it and only looks for trip elements.
        rootEl.setAttribute( "version", "1.0" );
        doc.appendChild( rootEl );

        for ( Trip trip : trips )
        {
            Project project = trip.getProject();
            Client client = project.getClient();

            Element tripNode = doc.createElement( TRIP_TAG );
            // Child elements are appended in a fixed order, but read locates them by tag name, so
            // their order does not matter when reading.
            rootEl.appendChild( tripNode );

            // Client
            Element clientNode = doc.createElement( CLIENT_TAG );
            clientNode.appendChild( doc.createTextNode( client.getName() ) );
            tripNode.appendChild( clientNode );

            // Project
            Element projectNode = doc.createElement( PROJECT_TAG );
            projectNode.appendChild( doc.createTextNode( project.getName() ) );
            tripNode.appendChild( projectNode );

            // StartTime
            Element startTimeNode = doc.createElement( START_TIME_TAG );
            // Each time is rendered in the system default zone along with its offset, so the text
            // keeps the exact instant even when read on a machine in another zone.
            startTimeNode.appendChild( doc.createTextNode(
                    DateTimeFormatter.ISO_OFFSET_DATE_TIME.format( trip.getStartTime().toInstant().atZone(
                            ZoneId.systemDefault() ) ) ) );
            tripNode.appendChild( startTimeNode );

            // EndTime
            Element endTimeNode = doc.createElement( END_TIME_TAG );
            endTimeNode.appendChild( doc.createTextNode( DateTimeFormatter.ISO_OFFSET_DATE_TIME.format( trip.getEndTime().toInstant().atZone(
                            ZoneId.systemDefault() ) ) ) );
            tripNode.appendChild( endTimeNode );

            // StartLocation
            Element startLocationNode = doc.createElement( START_LOCATION_TAG );
            // A null location still produces an empty element, and read returns "" for it, so null
            // locations come back as empty strings.
            if ( trip.getStartLocation() != null )
            {
                startLocationNode.appendChild( doc.createTextNode( trip.getStartLocation() ) );
            }
            tripNode.appendChild( startLocationNode );

            // EndLocation
            Element endLocationNode = doc.createElement( END_LOCATION_TAG );
            if ( trip.getEndLocation() != null )
            {
                endLocationNode.appendChild( doc.createTextNode( trip.getEndLocation() ) );
            }
            tripNode.appendChild( endLocationNode );

            // Distance
            Element distanceNode = doc.createElement( DISTANCE_TAG );
            // The distance is written with toISOString, which is the text read later passes to
            // Distance.parseDistance.
            distanceNode.appendChild( doc.createTextNode( trip.getDistance().toISOString() ) );
            tripNode.appendChild( distanceNode );

            // Description
            Element descriptionNode = doc.createElement( DESCRIPTION_TAG );
            descriptionNode.appendChild( doc.createTextNode( trip.getDescription() ) );
            tripNode.appendChild( descriptionNode );

            // Tags
            Element tagsNode = doc.createElement( TAGS_TAG );
            tagsNode.appendChild( doc.createTextNode( trip.getTags().toString() ) );
            tripNode.appendChild( tagsNode );

            // Billable
            Element billableNode = doc.createElement( BILLABLE_TAG );
            billableNode.appendChild( doc.createTextNode( Boolean.toString( trip.isBillable() ) ) );
            tripNode.appendChild( billableNode );

            // Trips without a rate get no rate element. Reading such a file passes "" for the rate
            // name, price and unit to createTripRateIfMissing.
            if ( trip.getRate() != null )
            {
                Element rateNode = doc.createElement( RATE_TAG );
                rateNode.setAttribute( "price", trip.getRate().getPrice().toISOString() );
                rateNode.setAttribute( "unit", trip.getRate().getDistanceUnit().toString() );
                rateNode.appendChild( doc.createTextNode( trip.getRate().getName() ) );
                tripNode.appendChild( rateNode );
            }
        }

        DOMSource source = new DOMSource( doc );
        // Wrapping the stream in a UTF-8 writer fixes the output encoding regardless of the
        // platform default.
        StreamResult result = new StreamResult( new OutputStreamWriter( outputStream, "UTF-8" ) );

        TransformerFactory tfactory = TransformerFactory.newInstance();
        // The indent-number attribute sets four spaces per nesting level, and it takes effect
        // together with the INDENT property turned on below.
        tfactory.setAttribute( "indent-number", 4 );
        Transformer transformer = tfactory.newTransformer();
        transformer.setOutputProperty( OutputKeys.INDENT, "yes" );
        transformer.transform( source, result );
    }
}
