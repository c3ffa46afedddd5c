/*
 * Converts expenses to and from an XML document whose root holds one element per expense, each
 * with child elements for client, project, date, category, amounts, texts, tags and the billable
 * flag. read parses the stream with DOCTYPE declarations refused, resolves clients, projects and
 * categories by name in a new ImportRepository, and attaches each new expense to its project.
 * write builds the reverse document with DOM and an indenting transformer. append and getChildText
 * share one convention: a null field is written as an empty element and read back as "".
 */
package com.branolio.ui.thirdparty.expenses;

import com.branolio.common.money.Money;
import com.branolio.data.Client;
import com.branolio.data.Expense;
import com.branolio.data.ExpenseCategory;
import com.branolio.data.Project;
import com.branolio.data.Tags;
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
 * Reads and writes expenses in the Branolio expenses XML file, in the layout of the trips file:
 * one expense element per expense with its client and project by name.
 */
public class ExpensesIOBranolioXML {
	private static final String EXPENSES_TAG = "expenses";
	private static final String EXPENSE_TAG = "expense";
	private static final String CLIENT_TAG = "client";
	private static final String PROJECT_TAG = "project";
	private static final String DATE_TAG = "date";
	private static final String CATEGORY_TAG = "category";
	private static final String AMOUNT_TAG = "amount";
	private static final String TOTAL_TAG = "total";
	private static final String DESCRIPTION_TAG = "description";
	private static final String NOTES_TAG = "notes";
	private static final String REFERENCE_TAG = "reference";
	private static final String TAGS_TAG = "tags";
	private static final String BILLABLE_TAG = "billable";

	/**
	 * The text of the first element with that tag below the expense, or "" when it is missing or
	 * empty.
	 */
	private static String getChildText( Element element, String tag ) {
		// getElementsByTagName searches all descendants, so the first match in document order is
		// used.
		NodeList elements = element.getElementsByTagName( tag );
		if ( elements.getLength() > 0 ) {
			NodeList textNodes = elements.item( 0 ).getChildNodes();
			for ( int i = 0; i < textNodes.getLength(); ++i ) {
				Node item = textNodes.item( i );
				// Only the first text child is returned; the normalize call in read merges
				// adjacent text nodes, so this child holds the whole value.
				if ( item.getNodeType() == Node.TEXT_NODE ) {
					return item.getNodeValue();
				}
			}
		}
		return "";
	}

	/**
	 * @return the expenses, each attached to a project (and client) made for the import
	 * @throws Exception when an element is missing or invalid
	 */
	public List<Expense> read( InputStream inputStream ) throws Exception {
		List<Expense> expenses = new ArrayList<Expense>();

		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Reject DOCTYPE declarations to prevent external entity resolution
		factory.setFeature( "http://apache.org/xml/features/disallow-doctype-decl", true );
		DocumentBuilder builder = factory.newDocumentBuilder();
		Document doc = builder.parse( inputStream );
		// Merges adjacent text nodes, which getChildText depends on.
		doc.getDocumentElement().normalize();

		ImportRepository importRepository = new ImportRepository();
		// Finds expense elements at any depth, not only the direct children of the root.
		NodeList nl = doc.getElementsByTagName( EXPENSE_TAG );
		for ( int i = 0; i < nl.getLength(); ++i ) {
			Element element = (Element) nl.item( i );

			// The client is resolved first and passed in, so the project is looked up with that
			// client.
			Project project = importRepository.createProjectIfMissing(
				importRepository.createClientIfMissing( getChildText( element, CLIENT_TAG ) ), getChildText( element, PROJECT_TAG ) );
			ExpenseCategory category = importRepository.createExpenseCategoryIfMissing( getChildText( element, CATEGORY_TAG ) );
			// The text must be an ISO date-time with an offset or zone, as write produces; an
			// empty or malformed date throws and stops the whole read.
			Date date = Date.from( ZonedDateTime.parse( getChildText( element, DATE_TAG ) ).toInstant() );
			Money amount = Money.parseMoney( getChildText( element, AMOUNT_TAG ) );
			Money total = Money.parseMoney( getChildText( element, TOTAL_TAG ) );
			// A non-billable project gives a non-billable expense, whatever the file says.
			boolean billable = project.isBillable() && Boolean.valueOf( getChildText( element, BILLABLE_TAG ) );

			Expense expense = new Expense( date, category, amount, getChildText( element, DESCRIPTION_TAG ),
				getChildText( element, NOTES_TAG ), getChildText( element, REFERENCE_TAG ), billable, total );
			expense.setTags( Tags.valueOf( getChildText( element, TAGS_TAG ) ) );
			// The creation time and creator are set to now and to the current person; they are not
			// taken from the file.
			expense.setCreated( new Date() );
			expense.setCreator( Repository.getInstance().getPerson() );
			// Attaching the expense to its project is what later lets write and the result
			// producer reach the client and project through getProject.
			project.addExpense( expense );
			expenses.add( expense );
		}
		return expenses;
	}

	public void write( List<Expense> expenses, OutputStream outputStream ) throws Exception {
		// A default builder is enough here because nothing is parsed.
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		Element rootEl = doc.createElement( EXPENSES_TAG );
		// The version attribute is written, but read does not check it.
		rootEl.setAttribute( "version", "1.0" );
		doc.appendChild( rootEl );

		for ( Expense expense : expenses ) {
			Project project = expense.getProject();
			Client client = project.getClient();

			Element node = doc.createElement( EXPENSE_TAG );
			rootEl.appendChild( node );
			append( doc, node, CLIENT_TAG, client.getName() );
			append( doc, node, PROJECT_TAG, project.getName() );
			// Written with the offset of the system zone, so read gets back the same instant.
			append( doc, node, DATE_TAG, DateTimeFormatter.ISO_OFFSET_DATE_TIME.format( expense.getDate().toInstant().atZone( ZoneId.systemDefault() ) ) );
			// A missing category becomes an empty element.
			append( doc, node, CATEGORY_TAG, expense.getCategory() == null ? null : expense.getCategory().getName() );
			// Amounts are written with toISOString and read back with Money.parseMoney.
			append( doc, node, AMOUNT_TAG, expense.getAmount().toISOString() );
			append( doc, node, TOTAL_TAG, expense.getTotal().toISOString() );
			append( doc, node, DESCRIPTION_TAG, expense.getDescription() );
			append( doc, node, NOTES_TAG, expense.getNotes() );
			append( doc, node, REFERENCE_TAG, expense.getReference() );
			append( doc, node, TAGS_TAG, expense.getTags() == null ? null : expense.getTags().toString() );
			append( doc, node, BILLABLE_TAG, Boolean.toString( expense.isBillable() ) );
		}

		TransformerFactory tfactory = TransformerFactory.newInstance();
		// Sets an indent width of four, which takes effect together with INDENT set to yes.
		tfactory.setAttribute( "indent-number", 4 );
		Transformer transformer = tfactory.newTransformer();
		transformer.setOutputProperty( OutputKeys.INDENT, "yes" );
		// The output is encoded as UTF-8 through the writer.
		transformer.transform( new DOMSource( doc ), new StreamResult( new OutputStreamWriter( outputStream, "UTF-8" ) ) );
	}

	/**
	 * A null value gives an empty element, which read turns into "".
	 */
	private static void append( Document doc, Element parent, String tag, String value ) {
		Element element = doc.createElement( tag );
		if ( value != null ) {
			element.appendChild( doc.createTextNode( value ) );
		}
		parent.appendChild( element );
	}
}
