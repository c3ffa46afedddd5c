/*
 * Shows the company name and creation time from a QuickBooks IIF file and lets the user choose one
 * of its employees. Each time the page is shown, renderingPage parses the file named under "file"
 * twice, once for TIMERHDR records and once for EMP records. It then fills the read-only fields
 * and the combo box. The three components are named COMPANYNAME, COMPANYCREATETIME and EMPNAME,
 * the same keys QuickBooksResultProducer reads from the wizard data.
 */
package com.branolio.ui.thirdparty.quickbooks;

import com.branolio.common.I18nSupport;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.Box;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

import org.netbeans.spi.wizard.WizardPage;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Shows the company from a QuickBooks file and allows the user to select one
 * of its employees.
 * 
 */
public class WizardPageCompany extends WizardPage {
	private static Logger logger = LoggerFactory.getLogger( WizardPageCompany.class.getName() );
	private JTextField companyNameField;
	private JTextField companyTimeField;
	private JComboBox employeeComboBox;

	public WizardPageCompany() {
		initComponents();
	}

	public static String getDescription() {
		return I18nSupport.getString( "thirdparty.quickbooks.wizard.action.import.company" );
	}

	protected void renderingPage() {
		Map wizardData = getWizardDataMap();
		File file = new File( wizardData.get( "file" ).toString() );

		List<Map<String, String>> timeRecords = new ArrayList<Map<String, String>>();
		List<Map<String, String>> employeeRecords = new ArrayList<Map<String, String>>();

		try {
			// Each record type gets its own FileReader, so the file is read from the start both
			// times. If either parse fails, the error is logged and the page keeps whatever it
			// showed before.
			timeRecords = IIFParser.parse( new FileReader( file ), "TIMERHDR" );
			employeeRecords = IIFParser.parse( new FileReader( file ), "EMP" );
		} catch ( Exception e ) {
			logger.error( "Failed to import QuickBooks data from " + file.getAbsolutePath(), e );
			return;
		}

		// Only the first TIMERHDR record is used. A record lacking COMPANYNAME or
		// COMPANYCREATETIME makes toString throw NullPointerException.
		if ( !timeRecords.isEmpty() ) {
			Map<String, String> timeRecord = timeRecords.get( 0 );
			companyNameField.setText( timeRecord.get( "COMPANYNAME" ).toString() );
			companyTimeField.setText( timeRecord.get( "COMPANYCREATETIME" ).toString() );
		}

		// Names keep file order, and an EMP record without NAME adds a null entry.
		List<String> employees = new ArrayList<String>();
		for ( Map<String, String> employeeRecord : employeeRecords ) {
			employees.add( employeeRecord.get( "NAME" ) );
		}
		// The stored choice is read before the model is replaced, because installing a new model
		// changes the selection. On this non-editable combo, setSelectedItem ignores a name that
		// is not in the list, which leaves the new model's default selection.
		String employeeName = (String) wizardData.get( "EMPNAME" );
		employeeComboBox.setModel( new DefaultComboBoxModel( employees.toArray() ) );

		if ( employeeName != null ) {
			employeeComboBox.setSelectedItem( employeeName );
		}
	}

	private void initComponents() {
		setLayout( new GridBagLayout() );

		/*
		 * Create the company name
		 */
		JLabel companyNameLabel = new JLabel( I18nSupport.getStringWithColon( "thirdparty.quickbooks.wizard.action.import.company.name" ) );
		companyNameField = new JTextField( 20 );
		companyNameField.setEditable( false );
		// The component name is the wizard-data key its value is kept under.
		companyNameField.setName( "COMPANYNAME" );

		/*
		 * Create the company time
		 */
		JLabel companyTimeLabel = new JLabel( I18nSupport.getStringWithColon( "thirdparty.quickbooks.wizard.action.import.company.time" ) );
		companyTimeField = new JTextField( 20 );
		companyTimeField.setEditable( false );
		companyTimeField.setName( "COMPANYCREATETIME" );

		/*
		 * Create the list of employees
		 */
		JLabel employeeLabel = new JLabel( I18nSupport.getStringWithColon( "thirdparty.quickbooks.wizard.action.import.company.employee" ) );
		employeeComboBox = new JComboBox();
		employeeComboBox.setName( "EMPNAME" );

		/*
		 * Add components to form
		 */
		add(
			companyNameLabel,
			new GridBagConstraints( 0, 0, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(
					5, 5, 5, 5 ), 0, 0 ) );
		add(
			companyNameField,
			new GridBagConstraints( 1, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(
					5, 5, 5, 5 ), 0, 0 ) );
		add(
			companyTimeLabel,
			new GridBagConstraints( 0, 1, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets( 5,
					5, 5, 5 ), 0, 0 ) );
		add(
			companyTimeField,
			new GridBagConstraints( 1, 1, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(
					5, 5, 5, 5 ), 0, 0 ) );
		add(
			employeeLabel,
			new GridBagConstraints( 0, 2, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets( 5,
					5, 5, 5 ), 0, 0 ) );
		add(
			employeeComboBox,
			new GridBagConstraints( 1, 2, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(
					5, 5, 5, 5 ), 0, 0 ) );
		// This glue spans both columns and takes the spare height, so the form rows sit at the
		// top.
		add( Box.createHorizontalGlue(), new GridBagConstraints( 0, 3, 2, 1, 1, 1, GridBagConstraints.CENTER,
				GridBagConstraints.BOTH, new Insets( 0, 0, 0, 0 ), 0, 0 ) );

	}

}
