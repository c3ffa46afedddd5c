/*
 * Lists the customers from a QuickBooks IIF file as clients and lets the user choose which ones to
 * import. The first time the page is shown, it parses CUST records into Client objects and
 * installs a CustomerTableModel. Later showings keep that model, so earlier selections survive
 * moving back and forth. Each showing stores the model's selected clients under "clients", which
 * QuickBooksResultProducer reads on finish.
 */
package com.branolio.ui.thirdparty.quickbooks;

import com.branolio.common.swing.columns.StripedTable;
import com.branolio.common.swing.table.ColumnVisibilityManager;
import com.branolio.common.I18nSupport;
import com.branolio.common.swing.ReadOnlyTextArea;
import com.branolio.data.Client;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;

import org.netbeans.spi.wizard.WizardPage;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Select which customers to import as clients.
 * 
 */
public class WizardPageCustomers extends WizardPage {
	private static Logger logger = LoggerFactory.getLogger( WizardPageCustomers.class.getName() );
	private CustomerTableModel customerTableModel;
	private CustomerTable customerTable;

	public WizardPageCustomers() {
		initComponents();
	}

	public static String getDescription() {
		return I18nSupport.getString( "thirdparty.quickbooks.wizard.action.import.customers" );
	}

	protected void renderingPage() {
		Map wizardData = getWizardDataMap();
		// The "clients" entry doubles as the loaded flag, so the file is parsed only once per
		// wizard run.
		if ( !wizardData.containsKey( "clients" ) ) {
			/*
			 * Load the customers from the IIF file
			 */
			File file = new File( wizardData.get( "file" ).toString() );

			List<Map<String, String>> customerRecords = new ArrayList<Map<String, String>>();

			try {
				customerRecords = IIFParser.parse( new FileReader( file ), "CUST" );
			} catch ( Exception e ) {
				logger.error( "Failed to import QuickBooks data from " + file.getAbsolutePath(), e );
				// Returning before "clients" is stored leaves the flag unset, so the next showing
				// tries the file again.
				return;
			}

			List<Client> clients = new ArrayList<Client>();

			for ( Map<String, String> customerRecord : customerRecords ) {
				// A record missing NAME or HIDDEN throws NullPointerException here. Only a HIDDEN
				// of "Y" marks the client inactive, so NAME "Acme" with HIDDEN "Y" becomes an
				// inactive client named Acme, while "N" or any other value gives an active one.
				String customerName = customerRecord.get( "NAME" ).toString();
				boolean customerHidden = customerRecord.get( "HIDDEN" ).equals( "Y" );

				Client client = new Client( customerName );
				client.setActive( !customerHidden );
				clients.add( client );
			}

			/*
			 * Load the customers into the table
			 */
			customerTableModel = new CustomerTableModel( clients );
			customerTable.setModel( customerTableModel );
			// Columns are resized after the new model is installed, since setModel rebuilds them.
			ColumnVisibilityManager.autosizeAllColumns( customerTable );
		}

		// Runs on every showing, refreshing the entry from the current model.
		wizardData.put( "clients", customerTableModel.getSelectedClients() );
	}

	private void initComponents() {
		setLayout( new GridBagLayout() );

		customerTable = new CustomerTable();

		ReadOnlyTextArea descriptionTA = new ReadOnlyTextArea();
		descriptionTA.setText( I18nSupport.getString( "thirdparty.quickbooks.wizard.action.import.customers.description" ) );
		descriptionTA.setColumns( 20 );
		descriptionTA.setRows( 2 );

		JScrollPane customerScrollPane = StripedTable.createStripedScrollPane( customerTable );
		// The horizontal bar is always shown, so wide autosized columns stay reachable.
		customerScrollPane.setHorizontalScrollBarPolicy( ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS );

		final JButton selectAllButton = new JButton( I18nSupport.getString( "common.action.select_all" ) );
		selectAllButton.addActionListener( new ActionListener() {
			public void actionPerformed( ActionEvent e ) {
				// The model exists only after a successful load, so both buttons do nothing before
				// that.
				if ( customerTableModel != null ) {
					customerTableModel.selectAll();
				}
			}
		} );

		final JButton selectNoneButton = new JButton( I18nSupport.getString( "common.action.select_none" ) );
		selectNoneButton.addActionListener( new ActionListener() {
			public void actionPerformed( ActionEvent e ) {
				if ( customerTableModel != null ) {
					customerTableModel.selectNone();
				}
			}
		} );

		JPanel buttonPanel = new JPanel( new GridLayout( 1, 2, 5, 0 ) );
		buttonPanel.add( selectAllButton );
		buttonPanel.add( selectNoneButton );

		add(
			descriptionTA,
			new GridBagConstraints( 0, 0, 2, 1, 1.0, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
					new Insets( 0, 0, 5, 0 ), 0, 0 ) );
		add(
			customerScrollPane,
			new GridBagConstraints( 0, 1, 2, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
					new Insets( 0, 0, 5, 0 ), 0, 0 ) );
		add(
			buttonPanel,
			new GridBagConstraints( 0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
					new Insets( 0, 0, 0, 0 ), 0, 0 ) );
		// Glue in the second column takes the spare width, which keeps the buttons at the left.
		add( Box.createHorizontalGlue(), new GridBagConstraints( 1, 2, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER,
				GridBagConstraints.HORIZONTAL, new Insets( 0, 0, 0, 0 ), 0, 0 ) );

	}

}
