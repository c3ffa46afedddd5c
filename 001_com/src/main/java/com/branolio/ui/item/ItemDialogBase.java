/*
 * Builds the shared form for editing an invoice item: an Item tab with name, description,
 * quantity, price and tax controls, and a Trips tab listing the item's trips with their summed
 * distance. createContentPanel builds both tabs and assigns the protected fields, so they must
 * exist before the constructor, fillForm or updateTaxVisibility touch them. fillForm copies an
 * Item into the controls, and updateItemFromForm writes the name, description and tax settings
 * back. The OK button is enabled only while the name is non-empty, and isInputValid rejects any
 * text component that is over its character limit.
 */
package com.branolio.ui.item;

import com.branolio.common.swing.columns.StripedTable;
import com.branolio.common.I18nSupport;
import com.branolio.common.lang.CompositeDistance;
import com.branolio.common.lang.DistanceUnit;
import com.branolio.common.swing.JXTextArea;
import com.branolio.common.swing.LimitedTextField;
import com.branolio.common.swing.SearchableComboBox;
import com.branolio.common.swing.TextComponentSupport;
import com.branolio.common.swing.TransparentTabbedPane;
import com.branolio.common.swing.WindowFocuser;
import com.branolio.common.swing.AmountField;
import com.branolio.data.Business;
import com.branolio.data.Client;
import com.branolio.data.Item;
import com.branolio.data.Project;
import com.branolio.data.TaxGroup;
import com.branolio.data.Trip;
import com.branolio.repository.Repository;
import com.branolio.ui.OkCancelDialog;
import com.branolio.ui.project.ProjectLabel;
import com.branolio.util.dialogs.MoneyField;
import com.branolio.util.dialogs.TaxGroupPanel;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Box;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

abstract class ItemDialogBase extends OkCancelDialog {
	protected ProjectLabel projectField;
    protected LimitedTextField nameField;
    protected JXTextArea descriptionArea;
    protected SearchableComboBox unitOfMeasureCombo;
    protected AmountField quantityField;
    protected MoneyField priceField;
    protected JCheckBox taxableCheckBox;
    protected TaxGroupPanel taxGroupField;
    protected ItemTable2 tripsTable;
    protected JLabel tripDistanceLabel;

    public ItemDialogBase(Dialog parent, String title, boolean modal) {
        super(parent, title, modal);
        // nameField and taxGroupField are only assigned inside createItemPanel, so these calls
        // depend on createContentPanel having already run during the superclass constructor.
        WindowFocuser.attachFocusListener(this, nameField);
        taxGroupField.setTaxGroups(Repository.getInstance().getData().getEnabledTaxGroups());
    }

    protected void fillForm(Item item) {
        nameField.setText(item.getName());
        descriptionArea.setText(item.getDescription());
        quantityField.setAmount(item.getQuantity());
        priceField.setMoney(item.getPrice());
        unitOfMeasureCombo.setSelectedItem(item.getUnitOfMeasure());
        priceField.setMoney(item.getPrice());
        taxGroupField.setSelectedTaxGroup(item.getTaxGroup());
        taxableCheckBox.setSelected(item.isTaxable());
        // The item itself is handed to the trips table, and the label below shows the sum of its
        // trips' distances.
        tripsTable.addItem(item);

        // The distances are accumulated in a CompositeDistance and its text is shown; an item with
        // no trips shows an empty CompositeDistance.
        CompositeDistance totalDistance = new CompositeDistance();
        for (Trip trip : item.getTrips())
            totalDistance.add(trip.getDistance());
        tripDistanceLabel.setText(I18nSupport.getStringWithColon("trip.distance") + " " + totalDistance);
    }

    protected void updateItemFromForm(Item item) {
        String name = nameField.getText();
        String description = descriptionArea.getText();
        TaxGroup taxGroup = taxGroupField.getSelectedTaxGroup();
        // Only the name, description and tax settings are copied back here; quantity, price and
        // unit are read-only controls in this form.
        boolean taxable = taxableCheckBox.isSelected();

        item.setName(name);
        item.setDescription(description);
        // The flag is false only when the item is taxable but no group is chosen. For example,
        // taxable with no group gives false; not taxable gives true whatever the group.
        item.setTaxGroupEnabled(taxable && taxGroup != null || !taxable);
        item.setTaxGroup(taxGroup);
    }

    /**
     * Requires a non-null client with a business. Both tax controls are shown only when the
     * business has taxes enabled and the client is not tax exempt.
     */
    protected void updateTaxVisibility(Client client) {
        Business business = client.getBusiness();
        taxableCheckBox.setVisible(business.isTaxesEnabled() && !client.isTaxExempt());
        taxGroupField.setVisible(business.isTaxesEnabled() && !client.isTaxExempt());
        // pack re-fits the dialog, because showing or hiding the tax row changes its preferred
        // size.
        pack();
    }

    @Override
    protected JPanel createContentPanel() {
        TransparentTabbedPane tabs = new TransparentTabbedPane();
        tabs.addTab(I18nSupport.getString("item"), createItemPanel());
        tabs.addTab(I18nSupport.getString("trips"), createTripsPanel());

        JPanel contentPanel = new JPanel();
        contentPanel.setLayout(new BorderLayout());
        contentPanel.add(tabs, BorderLayout.CENTER);

        return contentPanel;
    }

    private JPanel createItemPanel() {
        JLabel projectLabel = new JLabel(I18nSupport.getStringWithColon("project"));
        JLabel nameLabel = new JLabel(I18nSupport.getStringWithColon("item.name"));
        JLabel priceLabel = new JLabel(I18nSupport.getStringWithColon("item.price"));
        JLabel quantityLabel = new JLabel(I18nSupport.getStringWithColon("item.quantity"));
        JLabel descriptionLabel = new JLabel(I18nSupport.getStringWithColon("item.description"));

        // The checkbox starts selected, so new forms begin as taxable until fillForm or the user
        // changes it.
        taxableCheckBox = new JCheckBox(I18nSupport.getStringWithColon("taxes"));
        taxableCheckBox.setSelected(true);

        projectField = new ProjectLabel();
		projectField.setEnabled(false);
		projectField.addPropertyChangeListener("project", new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				Project project = projectField.getProject();
				// A null project is ignored, and the tax controls keep their current visibility.
				if (project != null)
					updateTaxVisibility(project.getClient());
			}
		});

        nameField = new LimitedTextField();
        nameField.setName("item.name");
        // Names can be at most 255 characters and descriptions at most 4000; isInputValid reports
        // a component that exceeds its limit.
        nameField.setCharactersLimit(255);

        descriptionArea = new JXTextArea(8, 35);
        descriptionArea.setName("item.description");
        descriptionArea.setCharactersLimit(4000);
        descriptionArea.setLineWrap(true);
        descriptionArea.setWrapStyleWord(true);

        priceField = new MoneyField();
        // Price, quantity and unit are display-only in this dialog; only the name, description and
        // tax fields are editable.
        priceField.setEnabled(false);

        quantityField = new AmountField();
        quantityField.setEnabled(false);

        unitOfMeasureCombo = new SearchableComboBox<>();
        unitOfMeasureCombo.setEnabled(false);
        unitOfMeasureCombo.setEditable(true);
        unitOfMeasureCombo.getEditor().getEditorComponent().setName("item.unitofmeasure");
        unitOfMeasureCombo.setEditorCaretPosition(50);
        // The unit choices come from DistanceUnit.UNITS, and the editable combo also accepts typed
        // values.
        unitOfMeasureCombo.setModel(new DefaultComboBoxModel<>(DistanceUnit.UNITS));

        taxGroupField = new TaxGroupPanel();

        taxableCheckBox.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                // Unchecking disables the group controls and clears the group, so
                // updateItemFromForm then stores a null group with the tax-group flag set to true.
                taxGroupField.setControlsEnabled(taxableCheckBox.isSelected());
                if (!taxableCheckBox.isSelected())
                    taxGroupField.setSelectedTaxGroup(null);
            }
        });

        // Insert, remove and attribute changes all re-check the name, so typing, deleting and
        // pasting keep the OK button in step.
        nameField.getDocument().addDocumentListener(new DocumentListener() {
            public void changedUpdate(DocumentEvent e) {
                updateOkButtonState();
            }

            public void removeUpdate(DocumentEvent e) {
                updateOkButtonState();
            }

            public void insertUpdate(DocumentEvent e) {
                updateOkButtonState();
            }
        });

        // Sets the initial state: the name field is still empty here, so OK starts disabled until
        // a name is typed or filled in.
        updateOkButtonState();

        JPanel quantityPanel = new JPanel();
        quantityPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        quantityPanel.add(quantityField);
        quantityPanel.add(Box.createHorizontalStrut(5));
        quantityPanel.add(unitOfMeasureCombo);

        JPanel itemPanel = new JPanel();
        itemPanel.setLayout(new GridBagLayout());
        // Column 0 holds right-aligned labels and columns 1–2 hold the fields. Only the
        // description row has a vertical weight, so it takes any extra height when the dialog
        // grows.
        itemPanel.add(projectLabel, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        itemPanel.add(projectField, new GridBagConstraints(1, 0, 2, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
        itemPanel.add(nameLabel, new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        itemPanel.add(nameField, new GridBagConstraints(1, 1, 2, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
        itemPanel.add(descriptionLabel, new GridBagConstraints(0, 2, 1, 1, 0, 0, GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        itemPanel.add(new JScrollPane(descriptionArea), new GridBagConstraints(1, 2, 2, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
        itemPanel.add(quantityLabel, new GridBagConstraints(0, 3, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        itemPanel.add(quantityPanel, new GridBagConstraints(1, 3, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        itemPanel.add(priceLabel, new GridBagConstraints(0, 4, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        itemPanel.add(priceField, new GridBagConstraints(1, 4, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        itemPanel.add(taxableCheckBox, new GridBagConstraints(0, 5, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        itemPanel.add(taxGroupField, new GridBagConstraints(1, 5, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));

        return itemPanel;
    }

    private JPanel createTripsPanel() {
        tripsTable = new ItemTable2();
        tripDistanceLabel = new JLabel();

        JPanel tripsPanel = new JPanel();
        tripsPanel.setLayout(new GridBagLayout());
        // The table spans all three columns and takes all extra space; in the row below, the glue
        // pushes the distance label to the right edge.
        tripsPanel.add(StripedTable.createStripedScrollPane(tripsTable), new GridBagConstraints(0, 0, 3, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
        tripsPanel.add(Box.createHorizontalGlue(), new GridBagConstraints(1, 1, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
        tripsPanel.add(tripDistanceLabel, new GridBagConstraints(2, 1, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));

        return tripsPanel;
    }

	private void updateOkButtonState() {
		// Any non-empty text counts, including text made only of spaces.
		boolean enabled = nameField.getText().length() != 0;
		okButton.setEnabled(enabled);
	}

    @Override
    protected boolean isInputValid() {
       	// The first text component over its limit is reported in an error dialog, and the dialog
       	// stays open.
       	JTextComponent component = TextComponentSupport.findExceededComponent(this);
       	if (component != null) {
       		JOptionPane.showMessageDialog(this, TextComponentSupport.getCharactersLimitMessage(component), getTitle(), JOptionPane.ERROR_MESSAGE);
       		return false;
       	}

        return true;
    }
}
