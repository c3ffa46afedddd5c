/*
 * Base dialog for a task category's name, description, enabled flag and billing terms: quantity
 * type, time rounding, unit of measure and price. createContentPanel builds the controls, and the
 * constructor expects it to have run inside the super constructor, because the fields it touches
 * are only assigned there. loadCategory copies a category into the controls, saveCategory copies
 * them back, and isInputValid rejects text over a limit. Two listeners keep the form consistent:
 * the billable box shows or hides the billing rows, and a quantity type change enables rounding
 * only for hours and resets the unit.
 */
package com.branolio.ui.tasks;

import com.branolio.common.I18nSupport;
import com.branolio.common.money.Money;
import com.branolio.common.swing.JXTextArea;
import com.branolio.common.swing.LimitedTextField;
import com.branolio.common.swing.SearchableComboBox;
import com.branolio.common.swing.TextComponentSupport;
import com.branolio.common.swing.WindowFocuser;
import com.branolio.data.QuantityType;
import com.branolio.data.TaskCategory;
import com.branolio.data.TimeRoundingRule;
import com.branolio.ui.OkCancelDialog;
import com.branolio.util.dialogs.MoneyField;
import com.branolio.util.dialogs.QuantityTypePanel;
import com.branolio.util.dialogs.TimeRoundingLabel;

import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

import javax.swing.Box;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.text.JTextComponent;

abstract class TaskCategoryDialog extends OkCancelDialog {
	
	protected LimitedTextField nameField;
	protected JXTextArea descriptionArea;
	protected JCheckBox enabledCheckBox;
	protected JCheckBox billableCheckBox;
	protected JLabel pricingLabel;
	protected QuantityTypePanel quantityTypeCombo;
	protected TimeRoundingLabel roundingRuleCombo;
	protected JLabel unitOfMeasureLabel;
	protected SearchableComboBox unitOfMeasureCombo;
	protected JLabel priceLabel;
	protected MoneyField priceField;
	
	public TaskCategoryDialog(Dialog parent, String title, boolean modal, boolean billingEnabled, List<String> unitsOfMeasure) {
		super(parent, title, modal);
		
		// When billing is off, the billable box is cleared and the billing controls hidden.
		// createContentPanel left the box selected, so clearing it fires the item listener, which
		// also hides the quantity panel and packs the dialog.
		billableCheckBox.setSelected(billingEnabled);
		billableCheckBox.setVisible(billingEnabled);
		pricingLabel.setVisible(billingEnabled);
		quantityTypeCombo.setVisible(billingEnabled);
		roundingRuleCombo.setVisible(billingEnabled);
		unitOfMeasureLabel.setVisible(billingEnabled);
		unitOfMeasureCombo.setVisible(billingEnabled);
		// Replacing the model discards the unit selected from the quantity type in
		// createContentPanel. A DefaultComboBoxModel built from a non-empty array starts on its
		// first element, and with an empty list nothing is selected.
		unitOfMeasureCombo.setModel(new DefaultComboBoxModel(unitsOfMeasure.toArray()));
		priceLabel.setVisible(billingEnabled);
		priceField.setVisible(billingEnabled);
		
		WindowFocuser.attachFocusListener(this, nameField);
	}
	
	protected void loadCategory(TaskCategory category) {
		nameField.setText(category.getName());
		descriptionArea.setText(category.getDescription());
		enabledCheckBox.setSelected(category.getEnabled());
		// Setting the billable box fires its item listener only when the value differs, and the
		// listener then shows or hides the billing rows to match the category.
		billableCheckBox.setSelected(category.getBillable());
		priceField.setMoney(category.getPrice());
		// The rounding rule is set before the quantity type, whose listener, when it fires,
		// enables the rounding control only for HOUR.
		roundingRuleCombo.setRule(category.getTimeRoundingRule());
		quantityTypeCombo.setQuantityType(category.getQuantityType());
		// After the type, whose listener selects the type's name as the unit.
		unitOfMeasureCombo.setSelectedItem(category.getUnitOfMeasure());
	}
	
	protected void saveCategory(TaskCategory category) {
		String name = nameField.getText();
		String description = descriptionArea.getText();
		boolean billable = billableCheckBox.isSelected();
		QuantityType quantityType = quantityTypeCombo.getQuantityType();
		TimeRoundingRule roundingRule = roundingRuleCombo.getRule();
		// The unit is stored as the selected item's string form. With an editable combo, this may
		// be text the user typed rather than a list entry.
		String unitOfMeasure = unitOfMeasureCombo.getSelectedItem().toString();
		Money price = priceField.getMoney();
		boolean enabled = enabledCheckBox.isSelected();
		category.setName(name);
		category.setDescription(description);
		category.setEnabled(enabled);
		category.setBillable(billable);
		category.setQuantityType(quantityType);
		category.setTimeRoundingRule(roundingRule);
		category.setPrice(price);
		category.setUnitOfMeasure(unitOfMeasure);
	}

	/**
	 * Lays the form out on a GridBagLayout, with labels right-aligned in column 0 and controls in
	 * column 1. The rows run name (0), description (1), billable (3), pricing (4), unit (5), price
	 * (6) and enabled (7), and row 2 is left empty.
	 */
	protected JPanel createContentPanel() {
		
		JPanel contentPane = new JPanel();
		contentPane.setLayout(new GridBagLayout());
		
		JLabel nameLabel = new JLabel(I18nSupport.getStringWithColon("task.category.name"));
        JLabel descriptionLabel = new JLabel(I18nSupport.getStringWithColon("task.description"));
        pricingLabel = new JLabel(I18nSupport.getStringWithColon("task.pricing"));
        priceLabel = new JLabel(I18nSupport.getStringWithColon("task.price"));
        unitOfMeasureLabel = new JLabel(I18nSupport.getStringWithColon("task.unitofmeasure"));
        
        nameField = new LimitedTextField(30);
        nameField.setName("task.category.name");
        nameField.setCharactersLimit(255);
        descriptionArea = new JXTextArea(10, 40);
        descriptionArea.setName("task.description");
        descriptionArea.setCharactersLimit(4000);
        descriptionArea.setLineWrap(true);
        descriptionArea.setWrapStyleWord(true);
        
        priceField = new MoneyField();
        
        // roundingPanel holds only the price field and sits in the price row (row 6); the rounding
        // control lives in quantityPanel instead.
        JPanel roundingPanel = new JPanel();
        roundingPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        roundingPanel.add(priceField);
        
        unitOfMeasureCombo = new SearchableComboBox();
        unitOfMeasureCombo.setEditable(true);
        unitOfMeasureCombo.getEditor().getEditorComponent().setName("task.unitofmeasure");
        unitOfMeasureCombo.setEditorCaretPosition(50);
        
        enabledCheckBox = new JCheckBox(I18nSupport.getString("task.category.enabled"));
        enabledCheckBox.setSelected(true);
        
        roundingRuleCombo = new TimeRoundingLabel();
        quantityTypeCombo = new QuantityTypePanel();
        // On each quantityType change, the rounding control is enabled only for HOUR and the unit
        // combo is set to the type's string. This overwrites any unit chosen earlier.
        quantityTypeCombo.addPropertyChangeListener("quantityType",
        		new PropertyChangeListener(){
        			public void propertyChange(PropertyChangeEvent event) {
        				QuantityType quantityType = quantityTypeCombo.getQuantityType();
        				roundingRuleCombo.setEnabled(quantityType.equals(QuantityType.HOUR));
        				unitOfMeasureCombo.setSelectedItem(quantityType.toString());
        			}
        		});
        // The listener reacts only to changes, so the unit is seeded here once from the panel's
        // initial quantity type.
        unitOfMeasureCombo.setSelectedItem(quantityTypeCombo.getQuantityType().toString());
        
        final JPanel quantityPanel = new JPanel();
        quantityPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        quantityPanel.add(quantityTypeCombo);
        quantityPanel.add(Box.createHorizontalStrut(5));
        quantityPanel.add(roundingRuleCombo);
        // Rounding starts disabled whatever the initial type is; only the quantityType listener
        // turns it on, and only for HOUR.
        roundingRuleCombo.setEnabled(false);

        billableCheckBox = new JCheckBox(I18nSupport.getString("task.billing.billable"));
        // Shows or hides the billing rows together with the billable box. quantityPanel carries
        // both the quantity type and rounding controls, and pack resizes the dialog to the rows
        // now visible.
        billableCheckBox.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				pricingLabel.setVisible(billableCheckBox.isSelected());
				quantityPanel.setVisible(billableCheckBox.isSelected());
				priceLabel.setVisible(billableCheckBox.isSelected());
				priceField.setVisible(billableCheckBox.isSelected());
				unitOfMeasureLabel.setVisible(billableCheckBox.isSelected());
				unitOfMeasureCombo.setVisible(billableCheckBox.isSelected());
				pack();
			}
        });
        // A new JCheckBox starts unselected, so selecting it here fires the listener once and
        // leaves the billing rows visible by default.
        billableCheckBox.setSelected(true);

        contentPane.add(nameLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0,0,5,5),0,0));
        contentPane.add(nameField, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0,5,5,5),0,0));
        
        contentPane.add(descriptionLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(5,5,5,5),0,0));        
        // The description spans two columns and is the only cell with vertical weight, so it takes
        // all extra height when the dialog grows.
        contentPane.add(new JScrollPane(descriptionArea), new GridBagConstraints(1, 1, 2, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5,5,5,5),0,0));
        
        // billing
        contentPane.add(billableCheckBox, new GridBagConstraints(1, 3, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5,5,5,0),0,0));

        contentPane.add(pricingLabel, new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5,0,5,5),0,0));
        contentPane.add(quantityPanel, new GridBagConstraints(1, 4, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5,5,5,0),0,0));

        contentPane.add(unitOfMeasureLabel, new GridBagConstraints(0, 5, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5,0,5,5),0,0));
        contentPane.add(unitOfMeasureCombo, new GridBagConstraints(1, 5, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5,5,5,0),0,0));

        contentPane.add(priceLabel, new GridBagConstraints(0, 6, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5,0,5,5),0,0));        
        contentPane.add(roundingPanel, new GridBagConstraints(1, 6, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5,5,5,0),0,0));
        
        contentPane.add(enabledCheckBox, new GridBagConstraints(1, 7, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5,5,5,0),0,0));
        
		return contentPane;
	}
	
	/**
	 * Asks TextComponentSupport for a text component in this dialog whose characters limit is
	 * exceeded. If one is returned, its limit message is shown under the dialog title and the
	 * method returns false; otherwise it returns true.
	 */
	protected boolean isInputValid() {
		JTextComponent exceededComponent = TextComponentSupport.findExceededComponent(this);
		
		if(exceededComponent != null) {
			JOptionPane.showMessageDialog(this, TextComponentSupport.getCharactersLimitMessage(exceededComponent), getTitle(), JOptionPane.ERROR_MESSAGE);
			return false;
		}
		
		return true;
	}

}
