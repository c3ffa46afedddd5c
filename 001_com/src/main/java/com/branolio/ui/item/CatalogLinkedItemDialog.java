/*
 * Base OK/Cancel dialog for an Item that may be linked to an active catalog entry.
 * createContentPanel creates and wires every widget, and the constructor then fills the catalog
 * combo and the tax groups. Subclasses copy data in with populateFields and out with saveFields.
 * Listeners keep the discount displays in step with price and quantity, and choosing a catalog
 * entry prefills the form. On confirmation doInputAction can also create a new catalog entry from
 * the form and select it.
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
import com.branolio.data.QuantityType;
import com.branolio.data.TaxGroup;
import com.branolio.repository.Repository;
import com.branolio.ui.OkCancelDialog;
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

public abstract class CatalogLinkedItemDialog extends OkCancelDialog {

    /**
     * This is the only widget whose content gates the OK button; its 255-character cap is reported
     * by isInputValid.
     */
    protected LimitedTextField nameField;
    /**
     * Holds a leading null entry meaning "no catalog item", followed by the active catalog items.
     */
    protected JComboBox catalogItemCombo;
    protected JXTextArea descriptionArea;
    protected MoneyField priceField;
    protected SearchableComboBox unitCombo;
    protected AmountField quantityField;
    /**
     * Fed from quantityField through an "amount" property listener, and read back as the quantity
     * discount.
     */
    protected QuantityDiscountLabel quantityWithDiscountField;
    /**
     * Fed from priceField through an "amount" property listener, and read back as the price
     * discount.
     */
    protected PriceDiscountField priceWithDiscountField;
    protected JCheckBox taxableCheckBox;
    protected TaxGroupPanel taxGroupField;
    /**
     * Shown only while no catalog entry is selected, once the combo selection has changed; its
     * state is read only in doInputAction.
     */
    protected JCheckBox addToCatalogCheckBox;

    /**
     * The fields are non-null here only if the superclass constructor has already called
     * createContentPanel. Because they have no initializers, those assignments are not reset when
     * super returns.
     */
    public CatalogLinkedItemDialog(Dialog parent, String title, boolean modal) {
        super(parent, title, modal);

        // add catalog items to cbo
        List catalogItems = Repository.getInstance().getData().getCatalogItemsActive();
        // Sorts in place by CatalogItem's natural ordering, so the list object returned by the
        // repository is itself reordered.
        Collections.sort(catalogItems);
        List itemsInclNull = new ArrayList<>();
        // The null entry renders as the "none" label, and when it is selected saveFields stores no
        // catalog link.
        itemsInclNull.add(null); // the "none" item
        itemsInclNull.addAll(catalogItems);
        // A DefaultComboBoxModel built from a non-empty array selects its first element, so the
        // dialog starts on the null "none" entry.
        catalogItemCombo.setModel(new DefaultComboBoxModel<>(itemsInclNull.toArray()));

        WindowFocuser.attachFocusListener(this, nameField);
        taxGroupField.setTaxGroups(Repository.getInstance().getData().getEnabledTaxGroups());
    }

    /**
     * Copies an Item into the widgets. The catalog combo is set before price and unit because its
     * listener may overwrite those two; setting them afterwards lets the Item's own values win.
     * The name is already filled at that point, so the listener leaves it alone, and the
     * description is set right after.
     */
    protected void populateFields(Item o) {
        nameField.setText(o.getName());
        catalogItemCombo.setSelectedItem(o.getCatalogItem());
        descriptionArea.setText(o.getDescription());
        // as simple value
        priceField.setMoney(o.getRegularPrice());
        // Price is always shown per unit, matching saveFields, which stores QuantityType.UNIT.
        priceField.setQuantityType(QuantityType.UNIT);
        quantityField.setAmount(o.getUnits());
        unitCombo.setSelectedItem(o.getUnitOfMeasure());
        // as unit discount value
        priceWithDiscountField.setRegularPrice(o.getRegularPrice());
        priceWithDiscountField.setPriceDiscount(o.getPriceDiscount());
        // as quantity discount value
        quantityWithDiscountField.setAmount(o.getRegularQuantity());
        quantityWithDiscountField.setDiscount(o.getQuantityDiscount());
        taxGroupField.setSelectedTaxGroup(o.getTaxGroup());
        taxableCheckBox.setSelected(o.isTaxable());
    }

    /**
     * Reads every widget first and then applies the values. A null combo selection clears the
     * catalog link. The editable unit combo may hold typed text, which is why toString is used.
     */
    protected void saveFields(Item o) {
        String name = nameField.getText();
        CatalogItem catalogItem = (CatalogItem) catalogItemCombo.getSelectedItem();
        String description = descriptionArea.getText();
        Money price = priceField.getMoney();
        BigDecimal units = quantityField.getAmount();
        String unitsOfMeasure = unitCombo.getSelectedItem() != null
                ? unitCombo.getSelectedItem().toString() : null;
        TaxGroup taxGroup = taxGroupField.getSelectedTaxGroup();
        boolean taxable = taxableCheckBox.isSelected();

        // as simple value
        o.setQuantityType(QuantityType.UNIT);
        o.setName(name);
        o.setCatalogItem(catalogItem);
        o.setDescription(description);
        // The tax group counts as enabled unless the item is taxable with no group. Taxable with a
        // group gives true, untaxable gives true, and taxable with a null group gives false.
        o.setTaxGroupEnabled(taxable && taxGroup != null || !taxable);
        o.setTaxGroup(taxGroup);
        o.setRegularPrice(price);
        o.setUnits(units);
        o.setUnitOfMeasure(unitsOfMeasure);
        // discounts
        o.setQuantityDiscount(quantityWithDiscountField.getDiscount());
        o.setPriceDiscount(priceWithDiscountField.getPriceDiscount());
    }

    /**
     * Shows the tax controls only when the client's business has taxes enabled and the client is
     * not exempt, then packs to the new size. Hidden controls keep their state, so saveFields
     * still reads them. The client and its business must be non-null.
     */
    protected void updateTaxVisibility(Client client) {
        Business business = client.getBusiness();
        taxableCheckBox.setVisible(business.isTaxesEnabled() && !client.isTaxExempt());
        taxGroupField.setVisible(business.isTaxesEnabled() && !client.isTaxExempt());
        pack();
    }

    /**
     * Creates every protected widget and lays them out. Several listeners use fields assigned
     * further down this method, so none of them may fire before it returns.
     */
    @Override
    protected JPanel createContentPanel() {
        JLabel nameLabel = new JLabel(I18nSupport.getStringWithColon("item.name"));
        JLabel catalogItemLabel = new JLabel(I18nSupport.getStringWithColon("item.catalogItem"));
        JLabel priceLabel = new JLabel(I18nSupport.getStringWithColon("item.price"));
        JLabel quantityLabel = new JLabel(I18nSupport.getStringWithColon("item.quantity"));
        JLabel descriptionLabel = new JLabel(I18nSupport.getStringWithColon("item.description"));
        taxableCheckBox = new JCheckBox(I18nSupport.getStringWithColon("taxes"));
        // Ticked before its listener is added below, so this initial state triggers no listener.
        taxableCheckBox.setSelected(true);

        nameField = new LimitedTextField();
        nameField.setName("item.name");
        nameField.setCharactersLimit(255);

        catalogItemCombo = new SearchableComboBox<>();
        // Shows a catalog entry as "name (price / unit)" and the null entry as the localized
        // "none" text.
        catalogItemCombo.setRenderer(new DefaultListCellRenderer() {

            @Override
            public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
                JLabel label = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

                if (value != null) {
                    CatalogItem catalogItem = (CatalogItem) value;
                    label.setText(catalogItem.getName() + " (" + catalogItem.getPrice() + " / " + catalogItem.getUnitOfMeasure() + ")");
                } else {
                    label.setText(I18nSupport.getString("item.catalogItem.none"));
                }

                return label;
            }
        });
        // Runs for both the deselect and the select event of one change. It reads the current
        // selection rather than the event item, so both runs do the same thing.
        catalogItemCombo.addItemListener(new ItemListener() {

            @Override
            public void itemStateChanged(ItemEvent e) {
                CatalogItem catalogItem = (CatalogItem) catalogItemCombo.getSelectedItem();
                if (catalogItem != null) {
                    // Name and description are filled only when empty, which keeps any typed text.
                    // Unit and price are always replaced by the catalog values.
                    if (nameField.getText().length() == 0) {
                        nameField.setText(catalogItem.getName());
                    }

                    if (descriptionArea.getText().length() == 0) {
                        descriptionArea.setText(catalogItem.getDescription());
                    }
                    unitCombo.setSelectedItem(catalogItem.getUnitOfMeasure());
                    priceField.setMoney(catalogItem.getPrice());
                } else {
                    // Going back to "none" clears the unit and resets the price to
                    // Money.valueOf().
                    unitCombo.setSelectedItem("");
                    priceField.setMoney(Money.valueOf());
                }
                // A new catalog entry can only be requested while the item is unlinked.
                addToCatalogCheckBox.setVisible(catalogItem == null);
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
        unitCombo = new SearchableComboBox<>();

        // Editable so that a unit not in the list can be typed; the suggestions come from the item
        // DAO.
        unitCombo.setEditable(true);
        unitCombo.getEditor().getEditorComponent().setName("item.unitofmeasure");
        unitCombo.setEditorCaretPosition(50);
        unitCombo.setModel(new DefaultComboBoxModel<>(Repository.getInstance().getDAOAccess().getItemDAO().getItemUnitsOfMeasure().toArray()));
        // The default unit is the string form of QuantityType.UNIT.
        unitCombo.setSelectedItem(QuantityType.UNIT.toString());

        taxGroupField = new TaxGroupPanel();

        taxableCheckBox.addItemListener(new ItemListener() {

            @Override
            public void itemStateChanged(ItemEvent e) {
                // Unticking disables the group controls and clears the group, so saveFields then
                // sees taxable false with a null group.
                taxGroupField.setControlsEnabled(taxableCheckBox.isSelected());
                if (!taxableCheckBox.isSelected()) {
                    taxGroupField.setSelectedTaxGroup(null);
                }
            }
        });

        // when name field changes -> toggle ok button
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

        // and call once
        updateOkButton();

        addToCatalogCheckBox = new JCheckBox(I18nSupport.getString("item.catalogItem.action.add"));

        quantityWithDiscountField = new QuantityDiscountLabel(QuantityType.UNIT);
        quantityWithDiscountField.setAmount(quantityWithDiscountField.getAmount()); // re-apply the current value

        priceWithDiscountField = new PriceDiscountField();
        priceWithDiscountField.setRegularPrice(priceWithDiscountField.getRegularPrice()); // re-apply the current value


        JPanel subTotalPanel = new JPanel();
        subTotalPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        subTotalPanel.add(priceField);
        // Keeps the discount field's regular price equal to whatever price is typed or loaded.
        priceField.addPropertyChangeListener("amount", new PropertyChangeListener() {

            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                priceWithDiscountField.setRegularPrice(priceField.getMoney());
            }
        });
        // Keeps the quantity discount label on the current quantity in the same way.
        quantityField.addPropertyChangeListener("amount", new PropertyChangeListener() {

            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                quantityWithDiscountField.setAmount(quantityField.getAmount());
            }
        });

        JPanel quantityPanel = new JPanel();
        quantityPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        quantityPanel.add(quantityField);
        quantityPanel.add(Box.createHorizontalStrut(5));
        quantityPanel.add(unitCombo);

        // GridBagLayout gives empty rows no height, so the skipped row numbers take no space. Only
        // the description row has vertical weight, so it absorbs any resizing.
        JPanel contentPanel = new JPanel();
        contentPanel.setLayout(new GridBagLayout());
        contentPanel.add(nameLabel, new GridBagConstraints(0, 1, 1, 1, 0, 0,
                GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        contentPanel.add(nameField, new GridBagConstraints(1, 1, 2, 1, 1, 0,
                GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));

        contentPanel.add(catalogItemLabel, new GridBagConstraints(0, 2, 1, 1, 0, 0,
                GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        contentPanel.add(catalogItemCombo, new GridBagConstraints(1, 2, 2, 1, 1, 0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));

        // The zero top inset keeps the checkbox close under the catalog combo.
        contentPanel.add(addToCatalogCheckBox, new GridBagConstraints(1, 3, 2, 1, 1, 0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 5, 5), 0, 0));

        contentPanel.add(descriptionLabel, new GridBagConstraints(0, 4, 1, 1, 0, 0,
                GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));

        contentPanel.add(new JScrollPane(descriptionArea), new GridBagConstraints(1, 4, 2, 1, 1, 1,
                GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));

        contentPanel.add(quantityLabel, new GridBagConstraints(0, 8, 1, 1, 0, 0,
                GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        contentPanel.add(quantityPanel, new GridBagConstraints(1, 8, 1, 1, 1, 0,
                GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
        // Each discount widget sits in the row just under the field it mirrors.
        contentPanel.add(quantityWithDiscountField, new GridBagConstraints(1, 9, 1, 1, 1, 0,
                GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 0, 0));

        contentPanel.add(priceLabel, new GridBagConstraints(0, 12, 1, 1, 0, 0,
                GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        contentPanel.add(subTotalPanel, new GridBagConstraints(1, 12, 1, 1, 1, 0,
                GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
        contentPanel.add(priceWithDiscountField, new GridBagConstraints(1, 13, 1, 1, 1, 0,
                GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 0, 0));

        contentPanel.add(taxableCheckBox, new GridBagConstraints(0, 14, 1, 1, 0, 0,
                GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        contentPanel.add(taxGroupField, new GridBagConstraints(1, 14, 1, 1, 1, 0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));

        return contentPanel;
    }

    @Override
    protected boolean isInputValid() {
        JTextComponent textComponent = TextComponentSupport.findExceededComponent(this);
        if (textComponent != null) {
            JOptionPane.showMessageDialog(this, TextComponentSupport.getCharactersLimitMessage(textComponent), getTitle(), JOptionPane.ERROR_MESSAGE);
            return false;
        }

        return true;
    }

    /**
     * Only the length is checked, so a name of just " " also enables the button.
     */
    private void updateOkButton() {
        // button is only enabled after entering a name
        boolean enabled = nameField.getText().length() != 0;
        this.okButton.setEnabled(enabled);
    }

    @Override
    protected void doInputAction() {

        // add new CatalogItem to repo too?
        if (catalogItemCombo.getSelectedItem() == null && addToCatalogCheckBox.isSelected()) {

            String name = nameField.getText();
            String description = descriptionArea.getText();
            String unitOfMeasure = unitCombo.getSelectedItem() != null
                    ? unitCombo.getSelectedItem().toString() : null;
            Money price = priceField.getMoney();

            CatalogItem item = new CatalogItem();
            item.setEnabled(true);
            item.setName(name);
            item.setDescription(description);
            item.setPrice(price);
            item.setUnitOfMeasure(unitOfMeasure);
            item.setCreated(new Date());
            item.setCreator(Repository.getInstance().getPerson());

            Business business = Repository.getInstance().getData();
            Repository.getInstance().getDAOAccess().getItemDAO().addCatalogItem(business, item);

            // add to combo and select
            DefaultComboBoxModel model = (DefaultComboBoxModel) catalogItemCombo.getModel();
            model.addElement(item);
            // Selecting fires the combo listener, which keeps the non-empty name and description,
            // reapplies the same unit and price and hides the add box. saveFields run after this
            // links the Item to the new entry.
            catalogItemCombo.setSelectedItem(item);
        }
    }
}
