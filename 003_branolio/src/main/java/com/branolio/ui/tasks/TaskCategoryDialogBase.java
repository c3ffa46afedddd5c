/*
 * Builds the shared form for creating or editing a task category, with fields for name,
 * description, billable flag, pricing type with time rounding, unit of measure, price and an
 * enabled flag. createContentPanel creates every component and wires two listeners: the quantity
 * type drives rounding and the default unit, and the billable box shows or hides the pricing rows.
 * The constructor then applies showPricing on top of that state. setFieldValues copies a
 * TaskCategory into the components, and readFieldValues copies them back into a category. The
 * component fields are the state these methods share, so both rely on the panel having been built.
 */
package com.branolio.ui.tasks;

import com.branolio.common.I18nSupport;
import com.branolio.common.money.Money;
import com.branolio.common.swing.FocusUtil;
import com.branolio.common.swing.JXTextArea;
import com.branolio.common.swing.UndoableTextField;
import com.branolio.data.QuantityType;
import com.branolio.data.TaskCategory;
import com.branolio.data.TimeRoundingRule;
import com.branolio.repository.Repository;
import com.branolio.ui.BaseDialog;
import com.branolio.util.widgets.MoneyField;
import com.branolio.util.widgets.PricingTypeSelector;
import com.branolio.util.widgets.TimeRoundingLabel;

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
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

abstract class TaskCategoryDialogBase extends BaseDialog {

	protected UndoableTextField nameField;

	protected JXTextArea descriptionArea;

	protected JCheckBox enabledCheckBox;

	protected JCheckBox billableCheckBox;

	protected JLabel pricingLabel;

	protected PricingTypeSelector quantityTypeSelector;

	protected TimeRoundingLabel timeRoundingSelector;

	protected JLabel unitOfMeasureLabel;

	protected JComboBox unitOfMeasureCombo;

	protected JLabel priceLabel;

	protected MoneyField priceField;

	public TaskCategoryDialogBase(Dialog owner, String title, boolean modal,
			boolean showPricing) {

		// The component fields are assigned only in createContentPanel, so that method must
		// already have run when the super constructor returns. The fields must also stay free of
		// initializers, because Java runs those after super and they would overwrite the
		// components.
		super(owner, title, modal);

		// Checkbox
		billableCheckBox.setSelected(showPricing);

		// Billing
		billableCheckBox.setVisible(showPricing);

		// Pricing type
		pricingLabel.setVisible(showPricing);
		// With showPricing false, the setSelected call above has already fired the billable
		// listener, since the box starts selected; that hid the pricing rows and repacked the
		// dialog. These calls also hide the selectors inside the quantity panel. With showPricing
		// true the box does not change state, so no event fires.
		quantityTypeSelector.setVisible(showPricing);
		timeRoundingSelector.setVisible(showPricing);

		unitOfMeasureLabel.setVisible(showPricing);
		unitOfMeasureCombo.setVisible(showPricing);

		// Price
		priceLabel.setVisible(showPricing);
		priceField.setVisible(showPricing);

		// Set focus on name field
		FocusUtil.requestFocusWhenOpened(this, nameField);
	}

	protected void setFieldValues(TaskCategory category) {

		nameField.setText(category.getName());
		descriptionArea.setText(category.getDescription());
		enabledCheckBox.setSelected(category.getEnabled());
		billableCheckBox.setSelected(category.getBillable());
		priceField.setMoney(category.getPrice());

		// The quantityType listener selects the type's name as the unit of measure, so the
		// category's own unit is selected after the type.
		timeRoundingSelector.setRoundingRule(category.getTimeRoundingRule());
		quantityTypeSelector.setQuantityType(category.getQuantityType());
		unitOfMeasureCombo.setSelectedItem(category.getUnitOfMeasure());
	}

	protected void readFieldValues(TaskCategory category) {

		String name = nameField.getText();
		String description = descriptionArea.getText();
		boolean billable = billableCheckBox.isSelected();

		QuantityType quantityType = quantityTypeSelector.getQuantityType();
		TimeRoundingRule timeRoundingRule = timeRoundingSelector
				.getRoundingRule();

		// The combo is editable, so the unit may be text the user typed rather than one of the
		// listed units. A null selection would throw here.
		String unitOfMeasure = unitOfMeasureCombo.getSelectedItem().toString();

		Money price = priceField.getMoney();
		boolean enabled = enabledCheckBox.isSelected();

		category.setName(name);
		category.setDescription(description);
		category.setEnabled(enabled);
		category.setBillable(billable);
		category.setQuantityType(quantityType);
		category.setTimeRoundingRule(timeRoundingRule);
		category.setPrice(price);
		category.setUnitOfMeasure(unitOfMeasure);

	}

	@Override
	protected JPanel createContentPanel() {

		JPanel panel = new JPanel();
		// The grid uses rows 0, 1 and 3 to 7. Row 2 holds no component, so GridBagLayout gives it
		// no height.
		panel.setLayout(new GridBagLayout());

		JLabel nameLabel = new JLabel(
				I18nSupport.getStringWithColon("task.category.name"));
		JLabel descriptionLabel = new JLabel(
				I18nSupport.getStringWithColon("task.description"));
		pricingLabel = new JLabel(I18nSupport.getStringWithColon("task.pricing"));
		priceLabel = new JLabel(I18nSupport.getStringWithColon("task.price"));
		unitOfMeasureLabel = new JLabel(I18nSupport.getStringWithColon("task.unitofmeasure"));

		nameField = new UndoableTextField(30);
		descriptionArea = new JXTextArea(10, 40);
		descriptionArea.setLineWrap(true);
		descriptionArea.setWrapStyleWord(true);
		priceField = new MoneyField();

		// The price field sits in a left-aligned FlowLayout panel with zero gaps. The panel can
		// then stretch across its cell while the field keeps its preferred width.
		JPanel priceFieldPanel = new JPanel();
		priceFieldPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		priceFieldPanel.add(priceField);

		unitOfMeasureCombo = new JComboBox<>();
		unitOfMeasureCombo.setEditable(true);
		// Units of measure are read once from the task DAO when the panel is built. The model
		// holds a copy of that array, so units added to the repository later do not appear in this
		// open dialog.
		unitOfMeasureCombo.setModel(new DefaultComboBoxModel(Repository.getInstance().getDAOAccess().getTaskDAO()
				.getTaskUnitsOfMeasure().toArray()));

		enabledCheckBox = new JCheckBox(
				I18nSupport.getString("task.category.enabled"));

		enabledCheckBox.setSelected(true);

		// Pricing types
		timeRoundingSelector = new TimeRoundingLabel();
		quantityTypeSelector = new PricingTypeSelector();

		// Each change of pricing type enables the rounding selector only when the type is HOUR. It
		// also replaces the unit with the type's toString, which setFieldValues later overrides
		// with the category's own unit.
		quantityTypeSelector.addPropertyChangeListener("quantityType",
				new PropertyChangeListener() {
					@Override
					public void propertyChange(PropertyChangeEvent evt) {
						QuantityType type = quantityTypeSelector
								.getQuantityType();
						timeRoundingSelector.setEnabled(type
								.equals(QuantityType.HOUR));
						unitOfMeasureCombo.setSelectedItem(type.toString());
					}
				});
		// The listener above runs only on a change, so the starting unit is set here from the type
		// selected at creation.
		unitOfMeasureCombo
				.setSelectedItem(quantityTypeSelector.getQuantityType().toString());

		// Declared final because the billable listener below reads it from an anonymous class.
		final JPanel quantityPanel = new JPanel();
		quantityPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		quantityPanel.add(quantityTypeSelector);
		quantityPanel.add(Box.createHorizontalStrut(5));
		quantityPanel.add(timeRoundingSelector);
		// Rounding starts disabled; the quantityType listener enables it when the type becomes
		// HOUR.
		timeRoundingSelector.setEnabled(false);

		// Billable checkbox
		billableCheckBox = new JCheckBox(
				I18nSupport.getString("task.billing.billable"));

		// Each toggle shows or hides the pricing, unit and price rows together. It then repacks
		// the dialog so its size follows the rows now visible.
		billableCheckBox.addItemListener(new ItemListener() {

			@Override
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

		// A new JCheckBox starts unselected, so selecting it here fires the listener above once
		// and shows the pricing rows. The listener has to be added first for that to happen.
		billableCheckBox.setSelected(true);

		// Attach components
		// Row 1

		panel.add(nameLabel, new GridBagConstraints(0, 0, 1, 1, 0, 0,
				GridBagConstraints.EAST, GridBagConstraints.NONE,
				new Insets(0, 0, 5, 5), 0, 0));

		panel.add(nameField, new GridBagConstraints(1, 0, 1, 1, 1, 0,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				new Insets(0, 5, 5, 5), 0, 0));

		// Row 2
		panel.add(descriptionLabel, new GridBagConstraints(0, 1, 1, 1, 0, 0,
				GridBagConstraints.NORTHEAST, GridBagConstraints.NONE,
				new Insets(5, 5, 5, 5), 0, 0));

		// The description spans two columns and has both weights set to 1, so it absorbs the extra
		// width and height when the dialog grows.
		panel.add(new JScrollPane(descriptionArea), new GridBagConstraints(1,
				1, 2, 1, 1, 1, GridBagConstraints.CENTER,
				GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));

		// Row 3
		panel.add(billableCheckBox, new GridBagConstraints(1, 3, 1, 1, 1, 0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(
						5, 5, 5, 0), 0, 0));

		// Row 4
		panel.add(pricingLabel, new GridBagConstraints(0, 4, 1, 1, 0, 0,
				GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5,
						0, 5, 5), 0, 0));

		// The quantity row only has weightx 1 and horizontal fill, so it widens with the dialog
		// but never grows taller.
		panel.add(quantityPanel, new GridBagConstraints(1, 4, 1, 1, 1, 0,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				new Insets(5, 5, 5, 0), 0, 0));
		
		// Row 5
		
		panel.add(unitOfMeasureLabel, new GridBagConstraints(0, 5, 1, 1, 0, 0,
				GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5,
						0, 5, 5), 0, 0));
		
		// Fill NONE keeps the unit combo at its preferred width instead of stretching with the
		// column.
		panel.add(unitOfMeasureCombo, new GridBagConstraints(1, 5, 1, 1, 1, 0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5,
						5, 5, 0), 0, 0));

		// Row 6
		panel.add(priceLabel, new GridBagConstraints(0, 6, 1, 1, 0, 0,
				GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5,
						0, 5, 5), 0, 0));

		panel.add(priceFieldPanel, new GridBagConstraints(1, 6, 1, 1, 1, 0,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				new Insets(5, 5, 5, 0), 0, 0));

		

		// Row 7
		panel.add(enabledCheckBox, new GridBagConstraints(1, 7, 1, 1, 1, 0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5,
						5, 5, 0), 0, 0));

		return panel;
	}
}
