/*
 * Base for item dialogs with two tabs: an item tab, where name, description and the tax-exempt box
 * can be edited while project, quantity, unit and price are display-only, and a trips tab that
 * lists the item's trips with their summed distance. Subclasses call loadItem to fill the widgets
 * from an Item and saveToItem to copy back only the three editable values. Setting a project on
 * the project label triggers updateTaxVisibility for that project's client. Every edit of the name
 * re-checks whether OK is enabled.
 */
package com.branolio.ui.item;

import static com.branolio.common.I18nSupport.getString;
import static com.branolio.common.I18nSupport.getStringWithColon;

import com.branolio.common.lang.DistanceTotal;
import com.branolio.common.lang.DistanceUnit;
import com.branolio.common.swing.AmountField;
import com.branolio.common.swing.FocusUtil;
import com.branolio.common.swing.JXTextArea;
import com.branolio.common.swing.UndoableTextField;
import com.branolio.common.swing.columns.StripedTable;
import com.branolio.data.Business;
import com.branolio.data.Client;
import com.branolio.data.Item;
import com.branolio.data.Project;
import com.branolio.data.Trip;
import com.branolio.ui.BaseDialog;
import com.branolio.ui.project.ProjectLinkLabel;
import com.branolio.util.widgets.MoneyField;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Box;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Item dialog base
 */
abstract class ItemDialogBase extends BaseDialog {

	/**
	 * Link label whose "project" property change drives the tax checkbox visibility.
	 */
	protected ProjectLinkLabel projectField;
	protected UndoableTextField nameField;
	protected JXTextArea descriptionArea;
	protected JComboBox unitCombo;
	protected AmountField quantityField;
	protected MoneyField priceField;
	protected JCheckBox taxExemptCheckBox;
	/**
	 * Trips of the loaded item; distanceLabel below the table shows their combined distance.
	 */
	protected CatalogTable tripsTable;
	protected JLabel distanceLabel;

	public ItemDialogBase(Frame frame, String title, boolean modal) {
		super(frame, title, modal);
		FocusUtil.requestFocusWhenOpened(this, nameField);
	}

	/**
	 * Fills the form from the item but does not touch the project label. The trips table is handed
	 * the whole item, and the trip distances are summed into one DistanceTotal for the label.
	 */
	protected void loadItem(Item item) {

		nameField.setText(item.getName());
		descriptionArea.setText(item.getDescription());
		quantityField.setAmount(item.getQuantity());
		priceField.setMoney(item.getPrice());

		unitCombo.setSelectedItem(item.getUnitOfMeasure());
		priceField.setMoney(item.getPrice());
		taxExemptCheckBox.setSelected(item.getTaxExempt());

		// Trips
		tripsTable.setItem(item);
		DistanceTotal dt = new DistanceTotal();
		// Each trip's distance is added in turn; with no trips the total stays as freshly
		// constructed.
		for (Trip trip : item.getTrips()) {
			dt.addDistance(trip.getDistance());
		}
		distanceLabel.setText(getStringWithColon("trip.distance") + " " + dt);

	}

	/**
	 * Writes back only name, description and the tax-exempt flag. The quantity, unit and price
	 * widgets are disabled in this dialog, and their values are not copied.
	 */
	protected void saveToItem(Item item) {

		String name = nameField.getText();
		String description = descriptionArea.getText();
		Boolean taxExempt = taxExemptCheckBox.isSelected();

		item.setName(name);
		item.setDescription(description);
		item.setTaxExempt(taxExempt);
	}

	/**
	 * The box is shown only when the client's business has taxes enabled and the client is not tax
	 * exempt; for example, taxes enabled with an exempt client hides it. pack() then resizes the
	 * dialog to fit.
	 */
	protected void updateTaxVisibility(Client client) {
		Business business = client.getBusiness();
		taxExemptCheckBox.setVisible(business.isTaxesEnabled()
				&& !client.isTaxExempt());
		pack();
	}

	@Override
	protected JPanel createContentPanel() {

		// The tabbed pane fills the BorderLayout centre, so both tabs grow with the dialog.
		JTabbedPane tabbedPane = new JTabbedPane();
		tabbedPane.addTab(getString("item"), createItemPanel());
		tabbedPane.addTab(getString("trips"), createTripsPanel());

		JPanel contentPanel = new JPanel();
		contentPanel.setLayout(new BorderLayout());
		contentPanel.add(tabbedPane, BorderLayout.CENTER);

		return contentPanel;
	}

	private JPanel createItemPanel() {
		JLabel projectLabel = new JLabel(getStringWithColon("project"));
		JLabel nameLabel = new JLabel(getStringWithColon("item.name"));
		JLabel priceLabel = new JLabel(getStringWithColon("item.price"));
		JLabel quantityLabel = new JLabel(getStringWithColon("item.quantity"));
		JLabel descriptionLabel = new JLabel(getStringWithColon("item.description"));

		projectField = new ProjectLinkLabel();
		// Disabled, so the user cannot change the project here. The listener still reacts when
		// code sets the project, and it ignores a null project.
		projectField.setEnabled(false);
		projectField.addPropertyChangeListener("project", new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				Project project = projectField.getProject();
				if (project != null) {
					updateTaxVisibility(project.getClient());
				}
			}
		});

		nameField = new UndoableTextField();

		descriptionArea = new JXTextArea(8, 35);
		descriptionArea.setLineWrap(true);
		descriptionArea.setWrapStyleWord(true);

		// Price, quantity and unit are disabled, so they only display the loaded values.
		priceField = new MoneyField();
		priceField.setEnabled(false);

		quantityField = new AmountField();
		quantityField.setEnabled(false);

		unitCombo = new JComboBox();
		unitCombo.setEnabled(false);
		unitCombo.setEditable(true);
		// Choices come from DistanceUnit.UNITS. Because the combo is editable, setSelectedItem can
		// still show a stored unit that is not in that list.
		unitCombo.setModel(new DefaultComboBoxModel(DistanceUnit.UNITS));

		taxExemptCheckBox = new JCheckBox(getString("item.taxexempt"));
		// Hidden until a project is set and updateTaxVisibility decides.
		taxExemptCheckBox.setVisible(false);

		// All three document callbacks re-check the name, so typing, deleting or replacing text
		// toggles OK.
		nameField.getDocument().addDocumentListener(new DocumentListener() {
			@Override
			public void changedUpdate(DocumentEvent e) {
				updateOkButton();
			}

			@Override
			public void removeUpdate(DocumentEvent e) {
				updateOkButton();
			}

			@Override
			public void insertUpdate(DocumentEvent e) {
				updateOkButton();
			}
		});
		// Sets the starting OK state, since the listener fires only on later changes; with an
		// empty name, OK starts disabled.
		updateOkButton();

		JPanel quantityPanel = new JPanel();
		quantityPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		quantityPanel.add(quantityField);
		quantityPanel.add(Box.createHorizontalStrut(5));
		quantityPanel.add(unitCombo);

		JPanel panel = new JPanel();
		panel.setLayout(new GridBagLayout());

		// Labels sit in column 0, aligned east. Fields span columns 1 and 2 and take the spare
		// width through weightx 1.
		int row = 0;
		panel.add(projectLabel, new GridBagConstraints(0, row, 1, 1, 0, 0,
				GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5,
						5, 5, 5), 0, 0));
		panel.add(projectField, new GridBagConstraints(1, row, 2, 1, 1, 0,
				GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
				new Insets(5, 5, 5, 5), 0, 0));
		row++;
		panel.add(nameLabel, new GridBagConstraints(0, row, 1, 1, 0, 0,
				GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5,
						5, 5, 5), 0, 0));
		panel.add(nameField, new GridBagConstraints(1, row, 2, 1, 1, 0,
				GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
				new Insets(5, 5, 5, 5), 0, 0));
		row++;
		panel.add(descriptionLabel, new GridBagConstraints(0, row, 1, 1, 0, 0,
				GridBagConstraints.NORTHEAST, GridBagConstraints.NONE,
				new Insets(5, 5, 5, 5), 0, 0));
		// Only the description row has weighty 1, so extra height goes to the text area.
		panel.add(new JScrollPane(descriptionArea), new GridBagConstraints(1,
				row, 2, 1, 1, 1, GridBagConstraints.CENTER,
				GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
		row++;
		panel.add(quantityLabel, new GridBagConstraints(0, row, 1, 1, 0, 0,
				GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5,
						5, 5, 5), 0, 0));
		panel.add(quantityPanel, new GridBagConstraints(1, row, 1, 1, 0, 0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5,
						5, 5, 5), 0, 0));
		row++;
		panel.add(priceLabel, new GridBagConstraints(0, row, 1, 1, 0, 0,
				GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5,
						5, 5, 5), 0, 0));
		panel.add(priceField, new GridBagConstraints(1, row, 1, 1, 0, 0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5,
						5, 5, 5), 0, 0));
		row++;
		// The checkbox has no label and sits under the fields in column 1.
		panel.add(taxExemptCheckBox, new GridBagConstraints(1, row, 2, 1, 0, 0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5,
						5, 5, 5), 0, 0));
		return panel;
	}

	private JPanel createTripsPanel() {

		tripsTable = new CatalogTable();
		distanceLabel = new JLabel();

		JPanel panel = new JPanel();
		panel.setLayout(new GridBagLayout());

		// The table spans all three columns and takes all spare space. Below it, the glue in
		// column 1 absorbs the width, which pushes the distance label to the right edge in column
		// 2.
		panel.add(StripedTable.createStripedScrollPane(tripsTable),
				new GridBagConstraints(0, 0, 3, 1, 1.0, 1.0,
						GridBagConstraints.CENTER, GridBagConstraints.BOTH,
						new Insets(5, 5, 5, 5), 0, 0));
		panel.add(Box.createHorizontalGlue(), new GridBagConstraints(1, 1, 1, 1,
				1.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
		panel.add(distanceLabel, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0,
				GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5,
						5, 5, 5), 0, 0));

		return panel;
	}

	/**
	 * OK is enabled exactly when the name is non-empty; a name of only spaces still counts as
	 * non-empty.
	 */
	private void updateOkButton() {
		boolean enabled = (nameField.getText().length() != 0);
		okButton.setEnabled(enabled);
	}

}
