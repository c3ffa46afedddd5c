/*
 * Base form for entering a priced line item: name, optional catalog entry, description, quantity
 * with unit, price, quantity and price discounts, and tax group. createContentPanel builds the
 * controls and wires their listeners. Choosing a catalog entry fills the unit and price, plus the
 * name and description if blank. Price and quantity edits flow into the discount controls, and
 * unchecking taxes clears the tax group. loadItem copies an Item into the controls, and saveToItem
 * or saveToProduct copy them back. On OK, isInputValid checks the text limits, and doInputAction
 * can first add the typed item to the catalog.
 */
package com.branolio.ui.item;

import com.branolio.common.I18nSupport;
import com.branolio.common.money.Money;
import com.branolio.common.swing.AmountField;
import com.branolio.common.swing.JXTextArea;
import com.branolio.common.swing.LimitedTextField;
import com.branolio.common.swing.SearchableComboBox;
import com.branolio.common.swing.TextComponentSupport;
import com.branolio.common.swing.WindowFocuser;
import com.branolio.data.Business;
import com.branolio.data.CatalogItem;
import com.branolio.data.Client;
import com.branolio.data.Item;
import com.branolio.data.Product;
import com.branolio.data.Project;
import com.branolio.data.QuantityType;
import com.branolio.data.TaxGroup;
import com.branolio.repository.Repository;
import com.branolio.ui.OkCancelDialog;
import com.branolio.ui.project.ProjectLabel;
import com.branolio.util.dialogs.MoneyField;
import com.branolio.util.dialogs.PriceDiscountField;
import com.branolio.util.dialogs.QuantityDiscountLabel;
import com.branolio.util.dialogs.TaxGroupPanel;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.FlowLayout;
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
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

/**
 * An abstract class for item form dialogs.
 */
public abstract class ItemFormDialog extends OkCancelDialog {
	protected JLabel projectLabel;
	/**
	 * Display of the item's project; each change of its "project" property reapplies the tax
	 * visibility rules for that project's client.
	 */
	protected ProjectLabel projectSelector;
	protected LimitedTextField nameField;
	protected JComboBox catalogItemCombo;
	protected JXTextArea descriptionArea;
	protected MoneyField priceField;
	protected SearchableComboBox unitOfMeasureCombo;
	protected AmountField quantityField;
	protected QuantityDiscountLabel discountQuantityField;
	protected PriceDiscountField priceDiscountField;
	protected JCheckBox taxCheckBox;
	protected TaxGroupPanel taxGroupCombo;
	/**
	 * Lets a hand-entered item be saved as a new catalog entry on OK; the catalog combo's listener
	 * shows it only while no entry is selected.
	 */
	protected JCheckBox addToCatalogCheckBox;
	
	public ItemFormDialog(Dialog owner, String title, boolean modal) {
		super(owner, title, modal);
        // The catalog combo, name field and tax panel are only assigned in createContentPanel, so
        // they must be in place by the time super returns or these lines meet null fields.
        List items = Repository.getInstance().getData().getCatalogItemsActive();
        Collections.sort(items);
        List values = new ArrayList();
        // A leading null gives the combo a "none" choice, which its renderer labels with the
        // item.catalogItem.none text; for active items B and A the model becomes null, A, B.
        values.add(null);
        values.addAll(items);
        catalogItemCombo.setModel(new DefaultComboBoxModel(values.toArray()));
        WindowFocuser.attachFocusListener(this, nameField);
        // Only enabled tax groups are offered, so an item whose group is disabled may find no
        // matching entry to select.
        taxGroupCombo.setTaxGroups(Repository.getInstance().getData().getEnabledTaxGroups());
	}
	
	/**
	 * Loads the values of item into the controls.
	 * @param i the Item to load.
	 */
	protected void loadItem(Item i) {
		nameField.setText(i.getName());
		catalogItemCombo.setSelectedItem(i.getCatalogItem());
		descriptionArea.setText(i.getDescription());		
		priceField.setMoney(i.getRegularPrice());
		// The price is shown per unit, matching the unit quantity type the quantity discount
		// control is built with.
		priceField.setQuantityType(QuantityType.UNIT);
		quantityField.setAmount(i.getUnits());
		unitOfMeasureCombo.setSelectedItem(i.getUnitOfMeasure());
		// The discount controls get the same price and units as the main fields, so their amounts
		// start in step with the loaded item.
		priceDiscountField.setRegularPrice(i.getRegularPrice());
		priceDiscountField.setPriceDiscount(i.getPriceDiscount());
		discountQuantityField.setAmount(i.getUnits());
		discountQuantityField.setDiscount(i.getQuantityDiscount());
		taxGroupCombo.setSelectedTaxGroup(i.getTaxGroup());
		// If this turns the box from checked to unchecked, its listener disables the tax group
		// controls and sets the group chosen just above back to null.
		taxCheckBox.setSelected(i.isTaxable());	
	}
	
	/**
	 * Saves the controls values into the product object.
	 * @param p the Product to save settings to.
	 */
	protected void saveToProduct(Product p) {
		String name = nameField.getText();
		CatalogItem catalogItem = (CatalogItem) catalogItemCombo.getSelectedItem();
		String description = descriptionArea.getText();
		Money price = priceField.getMoney();
		BigDecimal quantity = quantityField.getAmount();
		// The unit combo is editable, so its selection may be a typed string or a list entry;
		// toString gives the text either way, and no selection becomes null.
		String unitOfMeasure = unitOfMeasureCombo.getSelectedItem() != null
				? unitOfMeasureCombo.getSelectedItem().toString() : null;		
		TaxGroup taxGroup = taxGroupCombo.getSelectedTaxGroup();
		boolean isTaxable = taxCheckBox.isSelected();
		
		p.setName(name);
		p.setCatalogItem(catalogItem);
		p.setDescription(description);
		// The tax group counts as enabled unless taxes are checked with no group chosen. Taxable
		// with group G gives true, taxable with no group gives false, and not taxable gives true.
		p.setTaxGroupEnabled((isTaxable && taxGroup!=null) || (!isTaxable));
		p.setTaxGroup(taxGroup);
		p.setRegularPrice(price);
		// The quantity goes into the product's regular quantity, whereas saveToItem writes it to
		// the item's units.
		p.setRegularQuantity(quantity);
		p.setUnitOfMeasure(unitOfMeasure);		
		p.setQuantityDiscount(discountQuantityField.getDiscount());
		p.setPriceDiscount(priceDiscountField.getPriceDiscount());
	}

	/**
	 * Saves the controls values into the item object.
	 * @param i the Item to save settings to.
	 */
	protected void saveToItem(Item i) {		
		// Reads the controls with the same rules as saveToProduct, including the tax-group-enabled
		// rule and the null unit when nothing is selected.
		String name = nameField.getText();
		CatalogItem catalogItem = (CatalogItem) catalogItemCombo.getSelectedItem();
		String description = descriptionArea.getText();
		Money price = priceField.getMoney();
		BigDecimal quantity = quantityField.getAmount();
		String unitOfMeasure = unitOfMeasureCombo.getSelectedItem() != null
				? unitOfMeasureCombo.getSelectedItem().toString() : null;		
		TaxGroup taxGroup = taxGroupCombo.getSelectedTaxGroup();
		boolean isTaxable = taxCheckBox.isSelected();
		
		i.setName(name);
		i.setCatalogItem(catalogItem);
		i.setDescription(description);
		i.setTaxGroupEnabled((isTaxable && taxGroup!=null) || (!isTaxable));
		i.setTaxGroup(taxGroup);
		i.setRegularPrice(price);
		// The quantity is stored as the item's units.
		i.setUnits(quantity);
		i.setUnitOfMeasure(unitOfMeasure);		
		i.setQuantityDiscount(discountQuantityField.getDiscount());
		i.setPriceDiscount(priceDiscountField.getPriceDiscount());
	}	

	/**
	 * Updates the visibility of the tax controls depending on the tax settings of the supplied Client.
	 * @param client
	 */
	protected void updateTaxVisibility(Client client) {
		Business b = client.getBusiness();
		// Both tax controls show only when the client's business has taxes on and the client is
		// not exempt; an exempt client hides them even when the business has taxes on.
		taxCheckBox.setVisible(b.isTaxesEnabled() && (!client.isTaxExempt()));
		taxGroupCombo.setVisible(b.isTaxesEnabled() && (!client.isTaxExempt()));		
		// pack resizes the dialog so that showing or hiding the tax row neither clips controls nor
		// leaves a gap.
		pack();
	}
	
	@Override
	protected JPanel createContentPanel() {
		// Builds and wires every form control and lays them out in a grid; the other methods read
		// the fields assigned here.
		JPanel item = new JPanel();
        projectLabel = new JLabel(I18nSupport.getStringWithColon("project"));
		JLabel labelName = new JLabel(I18nSupport.getStringWithColon("item.name"));
		JLabel labelOffering = new JLabel(I18nSupport.getStringWithColon("item.catalogItem"));
		JLabel labelPrice = new JLabel(I18nSupport.getStringWithColon("item.price"));
		JLabel labelQuantity = new JLabel(I18nSupport.getStringWithColon("item.quantity"));
		JLabel labelComments = new JLabel(I18nSupport.getStringWithColon("item.description"));
		taxCheckBox = new JCheckBox(I18nSupport.getStringWithColon("taxes"));
        // Taxes start checked, so a new item is taxable unless the user unchecks it.
        taxCheckBox.setSelected(true);
		                
        projectSelector = new ProjectLabel();
        // Disabled so the project is shown but cannot be changed from this form.
        projectSelector.setEnabled(false);
        projectSelector.addPropertyChangeListener("project", new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                Project project = projectSelector.getProject();
                // A null project leaves the tax controls as they are.
                if (project != null) updateTaxVisibility(project.getClient());
            }
        });                  
		nameField = new LimitedTextField();
		nameField.setName("item.name");
        // The 255 and 4000 character limits are enforced in isInputValid, which refuses OK while
        // any text exceeds its limit.
        nameField.setCharactersLimit(255);

        catalogItemCombo = new SearchableComboBox();        
        catalogItemCombo.setRenderer(new DefaultListCellRenderer() {
            @Override
            public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
                JLabel label = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
                if (value != null) {
                    CatalogItem ci = (CatalogItem) value;
                    // Entries read as name, then price and unit in parentheses, so users can tell
                    // similar names apart.
                    label.setText(ci.getName() + " (" + ci.getPrice() + " / " + ci.getUnitOfMeasure() + ")");
                } else {
                    label.setText(I18nSupport.getString("item.catalogItem.none"));
                }                
                return label;
            }
        });
        catalogItemCombo.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                // Reads the current selection rather than the event's item, so the deselect and
                // select events of one change both lead to the same state.
                CatalogItem ci = (CatalogItem) catalogItemCombo.getSelectedItem();
                if (ci != null) {
                    // Name and description are filled only when blank so typed text is kept, while
                    // the unit and price are always replaced by the entry's values.
                    if (nameField.getText().length() == 0) nameField.setText(ci.getName());
                    if (descriptionArea.getText().length() == 0) descriptionArea.setText(ci.getDescription());
                    unitOfMeasureCombo.setSelectedItem(ci.getUnitOfMeasure());
                    priceField.setMoney(ci.getPrice());
                } else {
                    // Choosing none clears the unit text and resets the price to Money.valueOf().
                    unitOfMeasureCombo.setSelectedItem("");
                    priceField.setMoney(Money.valueOf());
                }
                // The add-to-catalog box is offered only when no catalog entry is chosen.
                addToCatalogCheckBox.setVisible(ci == null);
                pack();
            }
        });
		
		priceField = new MoneyField();		
		descriptionArea = new JXTextArea(5, 35);
		descriptionArea.setName("item.description");
        descriptionArea.setCharactersLimit(4000);
		descriptionArea.setLineWrap(true);
		descriptionArea.setWrapStyleWord(true);
		quantityField = new AmountField();
		unitOfMeasureCombo = new SearchableComboBox();
        // Editable so a unit not in the list can be typed; the list holds the units the item DAO
        // returns, and the unit quantity type is the default.
        unitOfMeasureCombo.setEditable(true);
        unitOfMeasureCombo.getEditor().getEditorComponent().setName("item.unitofmeasure");
        unitOfMeasureCombo.setEditorCaretPosition(50);
		unitOfMeasureCombo.setModel(new DefaultComboBoxModel(Repository.getInstance().getDAOAccess().getItemDAO().getItemUnitsOfMeasure().toArray()));
		unitOfMeasureCombo.setSelectedItem(QuantityType.UNIT.toString());
		taxGroupCombo = new TaxGroupPanel();
        taxCheckBox.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                // Disabling the group controls and clearing the group means an untaxed item is
                // saved with a null tax group.
                taxGroupCombo.setControlsEnabled(taxCheckBox.isSelected());
                if (!taxCheckBox.isSelected()) taxGroupCombo.setSelectedTaxGroup(null);
            }
        });
        // Every insert, removal or attribute change in the name rechecks whether OK may be
        // enabled.
        nameField.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void changedUpdate(DocumentEvent e) {updateOkButton();}
            @Override
            public void removeUpdate(DocumentEvent e) {updateOkButton();}
            @Override
            public void insertUpdate(DocumentEvent e) {updateOkButton();}
        });
        // Sets the first OK state; with the empty starting name, OK starts disabled.
        updateOkButton();
        addToCatalogCheckBox = new JCheckBox(I18nSupport.getString("item.catalogItem.action.add"));
		
		// Set up quantity discount control.
		discountQuantityField = new QuantityDiscountLabel(QuantityType.UNIT);
		discountQuantityField.setAmount(discountQuantityField.getAmount());

		// Set up price discount controls.
		priceDiscountField = new PriceDiscountField();
		priceDiscountField.setRegularPrice(priceDiscountField.getRegularPrice());
		
		// Run a listener on the price field so that the price discount control is constantly up to date.
		JPanel priceControl = new JPanel();
		priceControl.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		priceControl.add(priceField);
		// Keeps the price discount control's regular price equal to the typed price, so its
		// discount is figured against the current price.
		priceField.addPropertyChangeListener("amount", new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				priceDiscountField.setRegularPrice(priceField.getMoney());
			}
		});		
		
		// Run a listener on the quantity field so that quantity discount control is constantly up to date.
		quantityField.addPropertyChangeListener("amount", new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				// Feeds each new quantity to the quantity discount control so its discount follows
				// the current amount.
				discountQuantityField.setAmount(quantityField.getAmount());
			}
		});		
		JPanel quantityControl = new JPanel();
		quantityControl.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		quantityControl.add(quantityField);
		quantityControl.add(Box.createHorizontalStrut(5));		
		quantityControl.add(unitOfMeasureCombo);		
				
		// Labels go in column 0, right-aligned, and controls span columns 1 and 2. Rows such as 5
		// to 7 hold nothing, and GridBagLayout gives empty rows no height, so the gaps in the row
		// numbers only fix the order.
		GridBagLayout g = new GridBagLayout();
		item.setLayout(g);
		item.add(projectLabel, new GridBagConstraints(0, 0, 1, 1, 0, 0,  GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		item.add(projectSelector, new GridBagConstraints(1, 0, 2, 1, 1,0,  GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));		
		item.add(labelName, new GridBagConstraints(0, 1, 1, 1, 0, 0,  GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		item.add(nameField, new GridBagConstraints(1, 1, 2, 1, 1,0,  GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
        item.add(labelOffering, new GridBagConstraints(0, 2, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        item.add(catalogItemCombo, new GridBagConstraints(1, 2, 2, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        // Zero top insets on the checkbox and the two discount rows keep each one tight under the
        // control it belongs to.
        item.add(addToCatalogCheckBox, new GridBagConstraints(1, 3, 2, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 5, 5), 0, 0));        
		item.add(labelComments, new GridBagConstraints(0, 4, 1, 1, 0, 0,  GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		// The description is the only cell with vertical weight, so it takes all extra height when
		// the dialog grows.
		item.add(new JScrollPane(descriptionArea), new GridBagConstraints(1, 4, 2, 1, 1,1,  GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
		item.add(labelQuantity, new GridBagConstraints(0, 8, 1, 1, 0, 0,  GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		item.add(quantityControl, new GridBagConstraints(1, 8, 1, 1, 1, 0,  GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));		
		item.add(discountQuantityField, new GridBagConstraints(1, 9, 1, 1, 1, 0,  GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 0, 0));		
		item.add(labelPrice, new GridBagConstraints(0, 12, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		item.add(priceControl, new GridBagConstraints(1, 12, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
		item.add(priceDiscountField, new GridBagConstraints(1, 13, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 0, 0));		
		item.add(taxCheckBox, new GridBagConstraints(0, 14, 1, 1, 0, 0,  GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		item.add(taxGroupCombo, new GridBagConstraints(1, 14, 1, 1, 1, 0,  GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		return item;
	}

    /**
     * Updates the OK button depending on the current state of the form controls.
     */    
    private void updateOkButton() {
        // OK needs a non-empty name; a name made only of spaces still counts as filled.
        boolean valid = nameField.getText().length() != 0;
        okButton.setEnabled(valid);
    }

    @Override
    protected void doInputAction() {
        // Acts only when the user typed the item by hand and asked to keep it in the catalog.
        if (catalogItemCombo.getSelectedItem() == null && addToCatalogCheckBox.isSelected()) {
            String name = nameField.getText();
            String description = descriptionArea.getText();
            String unitOfMeasure = unitOfMeasureCombo.getSelectedItem() != null
                    ? unitOfMeasureCombo.getSelectedItem().toString() : null;
            Money price = priceField.getMoney();
            // The new entry is enabled and takes the form's current name, description, price and
            // unit, plus the creation time and the current person.
            CatalogItem ci = new CatalogItem();
            ci.setEnabled(true);
            ci.setName(name);
            ci.setDescription(description);
            ci.setPrice(price);
            ci.setUnitOfMeasure(unitOfMeasure);
            ci.setCreated(new Date());
            ci.setCreator(Repository.getInstance().getPerson());
            Business data = Repository.getInstance().getData();
            // Stored through the item DAO under the current business, then appended to the combo
            // and selected. The selection fires the combo listener, which keeps the typed name and
            // description, sets the unit and price to the same values, and hides the
            // add-to-catalog box.
            Repository.getInstance().getDAOAccess().getItemDAO().addCatalogItem(data, ci);
            ((DefaultComboBoxModel) catalogItemCombo.getModel()).addElement(ci);
            catalogItemCombo.setSelectedItem(ci);
        }       
    }

    @Override
    protected boolean isInputValid() {
        // When a text component over its character limit is found, an error message for it is
        // shown under the dialog's title and OK is refused.
        JTextComponent component = TextComponentSupport.findExceededComponent(this);
        if (component != null) {
            JOptionPane.showMessageDialog(this, TextComponentSupport.getCharactersLimitMessage(component), getTitle(), JOptionPane.ERROR_MESSAGE);
            return false;
        }
        return true;
    }
}
