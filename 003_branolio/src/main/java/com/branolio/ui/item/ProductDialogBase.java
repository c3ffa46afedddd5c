package com.branolio.ui.item;

import static com.branolio.common.I18nSupport.getString;
import static com.branolio.common.I18nSupport.getStringWithColon;

import com.branolio.common.money.Money;
import com.branolio.common.swing.AmountField;
import com.branolio.common.swing.FocusUtil;
import com.branolio.common.swing.JXTextArea;
import com.branolio.common.swing.UndoableTextField;
import com.branolio.data.Business;
import com.branolio.data.CatalogItem;
import com.branolio.data.Client;
import com.branolio.data.Item;
import com.branolio.data.Product;
import com.branolio.data.Project;
import com.branolio.data.QuantityType;
import com.branolio.repository.Repository;
import com.branolio.ui.BaseDialog;
import com.branolio.ui.project.ProjectLinkLabel;
import com.branolio.util.widgets.DiscountLabel;
import com.branolio.util.widgets.MoneyField;
import com.branolio.util.widgets.QuantityDiscountLabel;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.swing.Box;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Base for editable product and item dialogs in which the user names the line, can link a catalog
 * item, and sets description, quantity with unit, price, per-field discounts and tax exemption.
 * Picking a catalog item fills the empty text fields and replaces unit and price, and edits to
 * price or quantity are pushed into their discount labels. loadItem fills the form from an Item,
 * while saveToProduct and saveToItem copy the form into a Product or an Item; they differ only in
 * storing the quantity as regular quantity or as units. On confirm, doInputAction can add the
 * typed values to the catalog as a new catalog item.
 */
public abstract class ProductDialogBase extends BaseDialog {

	protected JLabel projectLabel;
	protected ProjectLinkLabel projectPicker;
	protected UndoableTextField nameField;
	protected JComboBox catalogItemCombo;
	protected JXTextArea descriptionArea;
	protected MoneyField priceField;
	protected JComboBox unitCombo;
	protected AmountField quantityField;
	/**
	 * Discount labels bound to the quantity and the price; the "amount" listeners in
	 * createContentPanel keep their base amounts in step with the fields.
	 */
	protected QuantityDiscountLabel quantityDiscountField;
	protected DiscountLabel priceDiscountField;
	protected JCheckBox taxExemptCheckBox;
	/**
	 * Shown only while no catalog item is selected, and read by doInputAction.
	 */
	protected JCheckBox addToCatalogCheckBox;

	public ProductDialogBase(Frame frame, String title, boolean modal) {
		super(frame, title, modal);

		// Active catalog items are sorted by their natural order. A null entry is then put first
		// to stand for no catalog item, and the renderer shows it as the localised none text.
		List<CatalogItem> items = Repository.getInstance().getData().getCatalogItemsActive();
		Collections.sort(items);

		List<CatalogItem> objects = new ArrayList<CatalogItem>();
		objects.add(null);
		objects.addAll(items);
		catalogItemCombo.setModel(new DefaultComboBoxModel(objects.toArray()));

		FocusUtil.requestFocusWhenOpened(this, nameField);
	}

	/**
	 * Order matters here. Selecting the catalog item can fire the combo listener, which fills an
	 * empty description and sets unit and price from the catalog. The following lines then
	 * overwrite those with the item's own description, regular price and unit, so the stored
	 * values win. The discount labels receive the base amounts and the stored discounts directly.
	 */
	protected void loadItem(Item item) {

		nameField.setText(item.getName());
		catalogItemCombo.setSelectedItem(item.getCatalogItem());
		descriptionArea.setText(item.getDescription());

		priceField.setMoney(item.getRegularPrice());
		// The loaded price is always treated as a per-unit price.
		priceField.setQuantityType(QuantityType.UNIT);

		quantityField.setAmount(item.getUnits());
		unitCombo.setSelectedItem(item.getUnitOfMeasure());

		priceDiscountField.setAmount(item.getRegularPrice());
		priceDiscountField.setDiscount(item.getPriceDiscount());
		quantityDiscountField.setAmount(item.getUnits());
		quantityDiscountField.setDiscount(item.getQuantityDiscount());
		taxExemptCheckBox.setSelected(item.isTaxExempt());
	}

	/**
	 * Copies the form into a Product; the quantity is stored as regularQuantity.
	 */
	protected void saveToProduct(Product item) {

		String name = nameField.getText();
		CatalogItem catalogItem = (CatalogItem) catalogItemCombo.getSelectedItem();
		String description = descriptionArea.getText();
		Money regularPrice = priceField.getMoney();
		BigDecimal regularQuantity = quantityField.getAmount();
		// The unit combo is editable, so the selection may be typed text. toString handles both
		// cases, and null means nothing is selected.
		String unitOfMeasure = unitCombo.getSelectedItem() != null
				? unitCombo.getSelectedItem().toString() : null;
		Boolean taxExempt = taxExemptCheckBox.isSelected();

		item.setName(name);
		item.setCatalogItem(catalogItem);
		item.setDescription(description);
		// The checkbox value is stored through setTaxGroupEnabled, and a ticked box also clears
		// the tax group: ticked gives enabled true and a null tax group, while unticked leaves the
		// existing tax group as it was.
		item.setTaxGroupEnabled(taxExempt);
		if (taxExempt) {
			item.setTaxGroup(null);
		}
		item.setRegularPrice(regularPrice);
		item.setRegularQuantity(regularQuantity);
		item.setUnitOfMeasure(unitOfMeasure);
		item.setQuantityDiscount(quantityDiscountField.getDiscount());
		item.setPriceDiscount(priceDiscountField.getDiscount());
	}

	/**
	 * Same steps as saveToProduct, except that the quantity is stored as the item's units.
	 */
	protected void saveToItem(Item item) {

		String name = nameField.getText();
		CatalogItem catalogItem = (CatalogItem) catalogItemCombo.getSelectedItem();
		String description = descriptionArea.getText();
		Money regularPrice = priceField.getMoney();
		BigDecimal units = quantityField.getAmount();
		String unitOfMeasure = unitCombo.getSelectedItem() != null
				? unitCombo.getSelectedItem().toString() : null;
		Boolean taxExempt = taxExemptCheckBox.isSelected();

		item.setName(name);
		item.setCatalogItem(catalogItem);
		item.setDescription(description);
		item.setTaxGroupEnabled(taxExempt);
		if (taxExempt) {
			item.setTaxGroup(null);
		}
		item.setRegularPrice(regularPrice);
		item.setUnits(units);
		item.setUnitOfMeasure(unitOfMeasure);
		item.setQuantityDiscount(quantityDiscountField.getDiscount());
		item.setPriceDiscount(priceDiscountField.getDiscount());
	}

	/**
	 * Shows the tax-exempt box only when the business has taxes enabled and the client is not tax
	 * exempt, then packs the dialog to fit.
	 */
	protected void updateTaxVisibility(Client client) {
		Business business = client.getBusiness();
		taxExemptCheckBox.setVisible(business.isTaxesEnabled()
				&& !client.isTaxExempt());
		pack();
	}

	@Override
	protected JPanel createContentPanel() {

		projectLabel = new JLabel(getStringWithColon("project"));
		JLabel nameLabel = new JLabel(getStringWithColon("item.name"));
		JLabel catalogItemLabel = new JLabel(getStringWithColon("item.catalogItem"));
		JLabel priceLabel = new JLabel(getStringWithColon("item.price"));
		JLabel quantityLabel = new JLabel(getStringWithColon("item.quantity"));
		JLabel descriptionLabel = new JLabel(getStringWithColon("item.description"));

		projectPicker = new ProjectLinkLabel();
		// Disabled, so it only displays the project. Its listener updates tax visibility whenever
		// the project property changes to a non-null project.
		projectPicker.setEnabled(false);
		projectPicker.addPropertyChangeListener("project", new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				Project project = projectPicker.getProject();
				if (project != null) {
					updateTaxVisibility(project.getClient());
				}
			}
		});

		nameField = new UndoableTextField();

		catalogItemCombo = new JComboBox();
		// Renders a catalog entry as its name followed by price and unit in parentheses, "name
		// (price / unit)". The leading null entry renders as the localised none text.
		catalogItemCombo.setRenderer(new DefaultListCellRenderer() {

			@Override
			public Component getListCellRendererComponent(JList list,
					Object value, int index, boolean isSelected,
					boolean cellHasFocus) {
				JLabel lbl = (JLabel) super.getListCellRendererComponent(list, value,
						index, isSelected, cellHasFocus);
				if (value != null) {
					CatalogItem c = (CatalogItem) value;
					lbl.setText(c.getName() + " (" + c.getPrice() + " / "
							+ c.getUnitOfMeasure() + ")");
				} else {
					lbl.setText(getString("item.catalogItem.none"));
				}
				return lbl;
			}
		});
		// Choosing a catalog item fills name and description only if they are still empty, so
		// typed text is kept, while unit and price are always replaced. Choosing none clears the
		// unit to an empty string and the price to a new Money. In both cases the add-to-catalog
		// box is shown only for none, and the dialog is repacked. Deselect and select events both
		// run this code, and both read the current selection, so the result is the same.
		catalogItemCombo.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				CatalogItem item = (CatalogItem) catalogItemCombo.getSelectedItem();
				if (item != null) {
					if (nameField.getText().length() == 0) {
						nameField.setText(item.getName());
					}
					if (descriptionArea.getText().length() == 0) {
						descriptionArea.setText(item.getDescription());
					}
					unitCombo.setSelectedItem(item.getUnitOfMeasure());
					priceField.setMoney(item.getPrice());
				} else {
					unitCombo.setSelectedItem("");
					priceField.setMoney(new Money());
				}
				addToCatalogCheckBox.setVisible(item == null);
				pack();
			}
		});

		priceField = new MoneyField();

		descriptionArea = new JXTextArea(5, 35);
		descriptionArea.setLineWrap(true);
		descriptionArea.setWrapStyleWord(true);

		quantityField = new AmountField();

		unitCombo = new JComboBox();
		unitCombo.setEditable(true);
		// Unit choices are the units of measure the item DAO returns. The combo is editable so a
		// new unit can be typed, and it starts on the text of QuantityType.UNIT.
		unitCombo.setModel(new DefaultComboBoxModel(Repository.getInstance()
				.getDAOAccess().getItemDAO().getItemUnitsOfMeasure()
				.toArray()));
		unitCombo.setSelectedItem(QuantityType.UNIT.toString());

		taxExemptCheckBox = new JCheckBox(getString("item.taxexempt"));
		// Hidden until a project is set and updateTaxVisibility decides.
		taxExemptCheckBox.setVisible(false);

		// Every change to the name document re-checks whether OK is enabled.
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
		// Sets the starting OK state, since the listener fires only on later changes.
		updateOkButton();

		addToCatalogCheckBox = new JCheckBox(
				getString("item.catalogItem.action.add"));

		quantityDiscountField = new QuantityDiscountLabel(QuantityType.UNIT);
		quantityDiscountField.setAmount(quantityDiscountField.getAmount());
		priceDiscountField = new DiscountLabel();
		priceDiscountField.setAmount(priceDiscountField.getAmount());

		JPanel pricePanel = new JPanel();
		pricePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		pricePanel.add(priceField);

		// Keeps the price discount label's base amount equal to the price field on every "amount"
		// change. The quantity listener below does the same for the quantity discount label.
		priceField.addPropertyChangeListener("amount",
				new PropertyChangeListener() {

					@Override
					public void propertyChange(PropertyChangeEvent evt) {
						priceDiscountField.setAmount(priceField.getMoney());
					}
				});

		quantityField.addPropertyChangeListener("amount",
				new PropertyChangeListener() {

					@Override
					public void propertyChange(PropertyChangeEvent evt) {
						quantityDiscountField.setAmount(quantityField
								.getAmount());
					}
				});

		JPanel quantityPanel = new JPanel();
		quantityPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		quantityPanel.add(quantityField);
		quantityPanel.add(Box.createHorizontalStrut(5));
		quantityPanel.add(unitCombo);

		JPanel panel = new JPanel();
		panel.setLayout(new GridBagLayout());

		int row = 0;
		// Labels sit in column 0, aligned east. Fields span columns 1 and 2 and take spare width.
		panel.add(projectLabel, new GridBagConstraints(0, row, 1, 1, 0, 0,
				GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5,
						5, 5, 5), 0, 0));
		panel.add(projectPicker, new GridBagConstraints(1, row, 2, 1, 1, 0,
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
		panel.add(catalogItemLabel, new GridBagConstraints(0, row, 1, 1, 0, 0,
				GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5,
						5, 5, 5), 0, 0));
		panel.add(catalogItemCombo, new GridBagConstraints(1, row, 2, 1, 1, 0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5,
						5, 5, 5), 0, 0));
		row++;
		// Placed directly under the catalog combo with no top inset, so it reads as part of that
		// row.
		panel.add(addToCatalogCheckBox, new GridBagConstraints(1, row, 2, 1, 1,
				0, GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(0, 5, 5, 5), 0, 0));
		row++;
		panel.add(descriptionLabel, new GridBagConstraints(0, row, 1, 1, 0, 0,
				GridBagConstraints.NORTHEAST, GridBagConstraints.NONE,
				new Insets(5, 5, 5, 5), 0, 0));
		// Only the description row has weighty 1, so extra height goes to the text area.
		panel.add(new JScrollPane(descriptionArea), new GridBagConstraints(1,
				row, 2, 1, 1, 1, GridBagConstraints.CENTER,
				GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
		// Rows jump to 8 and later to 12. GridBagLayout gives rows without components no height,
		// so the gaps add no space and only fix the order of the rows.
		row = 8;
		panel.add(quantityLabel, new GridBagConstraints(0, row, 1, 1, 0, 0,
				GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5,
						5, 5, 5), 0, 0));
		panel.add(quantityPanel, new GridBagConstraints(1, row, 1, 1, 1, 0,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				new Insets(5, 5, 5, 5), 0, 0));
		row++;
		// Each discount label sits under its field with no top inset.
		panel.add(quantityDiscountField, new GridBagConstraints(1, row, 1, 1, 1,
				0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				new Insets(0, 5, 5, 5), 0, 0));
		row = 12;
		panel.add(priceLabel, new GridBagConstraints(0, row, 1, 1, 0, 0,
				GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5,
						5, 5, 5), 0, 0));
		panel.add(pricePanel, new GridBagConstraints(1, row, 1, 1, 1, 0,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				new Insets(5, 5, 5, 5), 0, 0));
		row++;
		panel.add(priceDiscountField, new GridBagConstraints(1, row, 1, 1, 1,
				0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				new Insets(0, 5, 5, 5), 0, 0));
		row++;
		panel.add(taxExemptCheckBox, new GridBagConstraints(1, row, 1, 1, 0, 0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5,
						5, 5, 5), 0, 0));
		return panel;
	}

	/**
	 * OK is enabled exactly when the name is non-empty.
	 */
	private void updateOkButton() {
		boolean enabled = (nameField.getText().length() != 0);
		okButton.setEnabled(enabled);
	}

	@Override
	protected void doInputAction() {
		// Adding the new item to the catalog
		CatalogItem catalogItem = (CatalogItem) catalogItemCombo
				.getSelectedItem();
		// A catalog item is added only when none is selected and the add box is ticked. It is
		// built as enabled from the form's name, description, price and unit, with the current
		// time as its creation time.
		if (catalogItem == null && addToCatalogCheckBox.isSelected()) {
			String name = nameField.getText();
			String description = descriptionArea.getText();
			String unitOfMeasure = unitCombo.getSelectedItem() != null
					? unitCombo.getSelectedItem().toString() : null;
			Money price = priceField.getMoney();

			catalogItem = new CatalogItem();
			catalogItem.setEnabled(true);
			catalogItem.setName(name);
			catalogItem.setDescription(description);
			catalogItem.setPrice(price);
			catalogItem.setUnitOfMeasure(unitOfMeasure);
			catalogItem.setCreated(new Date());

			// The current Business from the repository owns the new catalog item, which the item
			// DAO stores. The item is then appended to the combo's model.
			Business business = Repository.getInstance().getData();
			Repository.getInstance().getDAOAccess().getItemDAO()
					.addCatalogItem(business, catalogItem);
			((DefaultComboBoxModel) catalogItemCombo.getModel())
					.addElement(catalogItem);
			// Selecting the new item fires the combo listener, which hides the add box and
			// reapplies the same unit and price. Because the selection is now non-null, a second
			// call does not add the item again.
			catalogItemCombo.setSelectedItem(catalogItem);
		}
	}
}
