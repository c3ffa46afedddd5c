/*
 * Shows the rows to be imported as expenses in a table and lets the user pick which ones to keep.
 * Each time the page is shown, renderingPage copies the list stored under "data" in the wizard
 * data into the table and publishes the table itself under "table". validateContents blocks
 * progress while no row is selected. Table model changes drive both the select buttons' enabled
 * state and revalidation through userInputReceived.
 */
package com.branolio.ui.thirdparty.expenses;

import com.branolio.common.swing.columns.StripedTable;
import com.branolio.common.swing.table.ColumnVisibilityManager;
import com.branolio.common.I18nSupport;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

import org.netbeans.spi.wizard.WizardPage;

/*
 * Wizard panel that allows users to preview the data that will be imported as
 * expenses
 */
public class WizardPagePreview extends WizardPage {
	private ExpenseTable table;

	public WizardPagePreview() {
		initComponents();
	}

	public static String getDescription() {
		return I18nSupport.getString( "common.action.import.preview" );
	}

	protected void renderingPage() {
		Map wizardData = getWizardDataMap();
		// The "data" entry must be present: a null list makes the ArrayList copy below throw
		// NullPointerException. The table gets a copy, not the wizard's own list.
		List data = (List) wizardData.get( "data" );

		table.setBusiness( new ArrayList( data ) );
		putWizardData( "table", table );

		// Layout is deferred to a later event so the columns are laid out after the current
		// rendering pass completes.
		SwingUtilities.invokeLater( new Runnable() {
			public void run() {
				table.doLayout();
			}
		} );
	}

	protected String validateContents( Component component, Object event ) {
		// A non-null result is the wizard's problem text, so the empty string blocks Next and
		// Finish while nothing is selected; null marks the page valid.
		if ( table.getSelected().isEmpty() ) {
			return "";
		}

		return null;
	}

	private void initComponents() {
		final JButton selectAllButton = new JButton( I18nSupport.getString( "common.action.select_all" ) );
		selectAllButton.addActionListener( new ActionListener() {
			public void actionPerformed( ActionEvent e ) {
				table.selectAll();
			}
		} );
		// Both buttons start disabled and are enabled by the model listener below once the table
		// has rows.
		selectAllButton.setEnabled( false );

		final JButton selectNoneButton = new JButton( I18nSupport.getString( "common.action.select_none" ) );
		selectNoneButton.addActionListener( new ActionListener() {
			public void actionPerformed( ActionEvent e ) {
				table.selectNone();
			}
		} );
		selectNoneButton.setEnabled( false );

		JPanel buttonPanel = new JPanel( new FormLayout( "pref, 4dlu, pref", "center:pref:grow" ) );
		buttonPanel.add( selectAllButton, new CellConstraints( 1, 1 ) );
		buttonPanel.add( selectNoneButton, new CellConstraints( 3, 1 ) );

		table = new ExpenseTable();
		// The empty list is set before the listener is attached, so any model event from this
		// setup runs no validation.
		table.setBusiness( new ArrayList() );
		table.getModel().addTableModelListener( new TableModelListener() {
			public void tableChanged( TableModelEvent e ) {

				selectAllButton.setEnabled( table.getRowCount() > 0 );
				selectNoneButton.setEnabled( table.getRowCount() > 0 );
				userInputReceived( table, e );
			}
		} );

		new ColumnVisibilityManager( table );

		setLayout( new GridBagLayout() );
		add(
			StripedTable.createStripedScrollPane( table ),
			new GridBagConstraints( 0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets( 0, 0, 5, 0 ), 0, 0 ) );
		add( buttonPanel, new GridBagConstraints( 0, 1, 1, 1, 1.0, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets( 5, 0, 0, 0 ), 0, 0 ) );
	}

}
