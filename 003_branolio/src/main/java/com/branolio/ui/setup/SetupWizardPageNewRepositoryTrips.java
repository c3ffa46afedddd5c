/*
 * Wizard page where the user sets the business's default distance unit and, when billing is on,
 * its trip rates while setting up a new, empty repository. renderingPage reads the Business object
 * stored under the "business" wizard key and copies its unit and rates into the controls.
 * validateContents writes the controls back into that same object, so the business changes only
 * when the wizard validates the page. The rates table has New, Edit and Delete buttons; Edit and
 * Delete are enabled only while a row is selected. Without billing, an empty box takes the rates
 * table's place.
 */
package com.branolio.ui.setup;

import com.branolio.common.I18nSupport;
import com.branolio.common.lang.DistanceUnit;
import com.branolio.common.swing.ReadOnlyTextArea;
import com.branolio.common.swing.action.BaseAction;
import com.branolio.common.swing.columns.StripedTable;
import com.branolio.data.Business;
import com.branolio.data.TripRate;
import com.branolio.ui.trips.NewRateDialog;
import com.branolio.ui.trips.TripRateEditDialog;
import com.branolio.ui.trips.TripRateTable;
import com.branolio.util.widgets.UiFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashSet;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.netbeans.spi.wizard.WizardPage;

public class SetupWizardPageNewRepositoryTrips extends WizardPage {

	/**
	 * Its text is rebuilt on each render, because the rates sentence depends on the business's
	 * billing flag.
	 */
	private ReadOnlyTextArea description;
	private JRadioButton kilometerButton;
	private JRadioButton mileButton;
	private JButton newButton;
	private JButton editButton;
	private JButton deleteButton;
	private JLabel ratesLabel;
	private JPanel ratesPanel;
	private TripRateTable ratesTable;
	/**
	 * Empty box that fills the bottom of the page when the rates table is hidden, so the layout
	 * still has a row that takes the spare height.
	 */
	private Box noBillingBox;
	
	public SetupWizardPageNewRepositoryTrips() {
		buildLayout();
	}
	
	public static String getDescription() {
		return I18nSupport.getString("application.action.setup.repository.empty.trips");
	}

	@Override
	protected void renderingPage() {
		// Precondition: an earlier step must have stored a Business under "business", because it
		// is used below without a null check.
		Business business = (Business)getWizardData("business");
		StringBuffer descriptionBuffer = new StringBuffer();
		descriptionBuffer.append(I18nSupport.getString("business.trips.description"));
		// The rates sentence is added only with billing, matching the rates controls that are
		// shown in that case.
		if (business.isBillingEnabled()) {
			descriptionBuffer.append(" ");
			descriptionBuffer.append(I18nSupport.getString("business.trips.rates_description"));
		}
		description.setText(descriptionBuffer.toString());
		// Both buttons share a ButtonGroup, and setSelected(false) on a grouped button does not
		// clear it, so one of the two stays selected whatever the stored unit is.
		kilometerButton.setSelected(business.getDefaultDistanceUnit().equals(DistanceUnit.KILOMETER));
		mileButton.setSelected(business.getDefaultDistanceUnit().equals(DistanceUnit.MILE));
		// The table gets a new list, so adding or removing rows leaves the business's collection
		// alone until validateContents stores it back; the TripRate objects are the same
		// instances.
		ratesTable.setRates(new ArrayList<TripRate>(business.getTripRates()));
		ratesLabel.setVisible(business.isBillingEnabled());
		ratesPanel.setVisible(business.isBillingEnabled());
		noBillingBox.setVisible(!business.isBillingEnabled());
	}
	
	@Override
	protected String validateContents(Component component, Object event) {
		Business business = (Business)getWizardData("business");
		// Any state other than kilometer being selected is stored as MILE.
		business.setDefaultDistanceUnit(kilometerButton.isSelected() ? DistanceUnit.KILOMETER : DistanceUnit.MILE);
		// Rates go back as a HashSet, so rates that are equal collapse into one entry and the
		// table's row order is not kept.
		business.setTripRates(new HashSet<TripRate>(ratesTable.getRates()));
		return null;
	}
	
	private void buildLayout() {
		description = new ReadOnlyTextArea();

		// The label combines the localized unit name with the DistanceUnit's string form in
		// parentheses.
		kilometerButton = new JRadioButton(I18nSupport.getString("trip.distance.unit.kilometer") + " (" + DistanceUnit.KILOMETER + ")");
		mileButton = new JRadioButton(I18nSupport.getString("trip.distance.unit.mile") + " (" + DistanceUnit.MILE + ")");

		ButtonGroup unitGroup = new ButtonGroup();
		unitGroup.add(kilometerButton);
		unitGroup.add(mileButton);
		
		// Kilometer is the default until renderingPage applies the business's stored unit.
		kilometerButton.setSelected(true);
		
		JPanel unitPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
		unitPanel.add(kilometerButton);
		unitPanel.add(Box.createHorizontalStrut(5));
		unitPanel.add(mileButton);
		
		JLabel unitLabel = new JLabel(I18nSupport.getStringWithColon("trip.distance.unit"));
		ratesLabel = new JLabel(I18nSupport.getStringWithColon("trip.rates"));
		ratesPanel = createRatesPanel();
		noBillingBox = Box.createHorizontalBox();
		
		setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));
		setLayout(new GridBagLayout());
		
		
		add(description, new GridBagConstraints(0, 0, 2, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5, 0), 0, 0));
		add(unitLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 0, 5, 5), 0, 0));
		add(unitPanel, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 0), 0, 0));
		// Row 2 is left empty, and rows 3 and 4 both have weighty 1.0. Only one of them is visible
		// at a time, and GridBagLayout skips invisible components, so the visible one takes the
		// spare height.
		add(ratesLabel, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(5, 0, 0, 5), 0, 0));
		add(ratesPanel, new GridBagConstraints(1, 3, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(5, 5, 0, 0), 0, 0));
		add(noBillingBox, new GridBagConstraints(0, 4, 2, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(5, 5, 0, 0), 0, 0));
	}
	
	private JPanel createRatesPanel() {
		JPanel panel = new JPanel();
		panel.setLayout(new GridBagLayout());
		ratesTable = new TripRateTable();
		// Every selection change re-enables or disables Edit and Delete. The buttons are created
		// further down, before any selection can happen.
		ratesTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			@Override
			public void valueChanged(ListSelectionEvent arg0) {
				updateButtons();
			}
		});

		// A single action serves both the table's edit action and the Edit button. It opens the
		// edit dialog on the selected rate, centred on the wizard's dialog.
		BaseAction editAction = new BaseAction("") {
			public void actionPerformed(ActionEvent e) {
				TripRate t = (TripRate)ratesTable.getSelectedRowValue();
				TripRateEditDialog tripDialog = new TripRateEditDialog(UiFactory.findDialog(SetupWizardPageNewRepositoryTrips.this), t, ratesTable, 
					false, false);
				tripDialog.pack();
				tripDialog.setLocationRelativeTo(UiFactory.findDialog(SetupWizardPageNewRepositoryTrips.this));
				tripDialog.setVisible(true);
			}
		};
		
		ratesTable.setEditAction(editAction);
		
		newButton = new JButton(I18nSupport.getString("common.action.new"));
		newButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				// The new rate uses the unit selected on this page, not the business's stored
				// unit, because the unit is written back only during validation.
				TripRate t = NewRateDialog.createRate(UiFactory.findDialog(SetupWizardPageNewRepositoryTrips.this), 
						kilometerButton.isSelected() ? DistanceUnit.KILOMETER : DistanceUnit.MILE);
				// A null result means the dialog was cancelled, so the table is left unchanged and
				// no input event is raised.
				if (t != null) {
					ratesTable.addRate(t);
					// Tells the wizard framework that input changed, so it validates the page
					// again.
					userInputReceived(ratesTable, arg0);
				}
			}
		});
		editButton = new JButton(I18nSupport.getString("common.action.edit"));
		editButton.addActionListener(editAction);
		deleteButton = new JButton(I18nSupport.getString("common.action.delete"));
		deleteButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				// Delete is enabled only while a row is selected, so a selected value is expected
				// here.
				TripRate t = (TripRate)ratesTable.getSelectedRowValue();
				ratesTable.removeRate(t);
				userInputReceived(ratesTable, arg0);
			}
		});
		// This call has to come after both buttons exist, because updateButtons uses them. It sets
		// their initial enabled state.
		updateButtons();

		JPanel buttonsPanel = new JPanel();
		// FormLayout with three preferred-width columns for the buttons and 5px gaps between them,
		// which is why the cells are 1, 3 and 5.
		buttonsPanel.setLayout(new FormLayout("pref, 5px, pref, 5px, pref", "center:pref:grow"));
		
		buttonsPanel.add(newButton, new CellConstraints(1, 1));
		buttonsPanel.add(editButton, new CellConstraints(3, 1));
		buttonsPanel.add(deleteButton, new CellConstraints(5, 1));
		
		// The table's scroll pane takes all spare space, and the button row sits below it at its
		// natural height.
		panel.add(StripedTable.createStripedScrollPane(ratesTable), new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.FIRST_LINE_END, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		panel.add(buttonsPanel, new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0, GridBagConstraints.FIRST_LINE_END, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 0, 0), 0, 0));
		
		return panel;
	}
	
	/**
	 * New stays enabled at all times; only Edit and Delete follow the selection.
	 */
	private void updateButtons() {
		boolean selected = ratesTable.hasSelectedRow();
		deleteButton.setEnabled(selected);
		editButton.setEnabled(selected);
	}
}
