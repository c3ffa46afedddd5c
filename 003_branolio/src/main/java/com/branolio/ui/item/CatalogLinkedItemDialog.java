/*
 * Edits an item that can be linked to a catalog entry, with a price discount and a quantity
 * discount shown under their inputs. The constructor fills catalogCombo with the active catalog
 * entries behind a leading null that means no link. createContentPanel wires the widgets so that
 * choosing an entry copies its unit and price, and copies its name and description into empty
 * fields; price and quantity edits update the discount labels. doInputAction can save the typed
 * values as a new catalog entry.
 */
package com.branolio.ui.item;

import com.branolio.common.I18nSupport;
import com.branolio.common.money.Money;
import com.branolio.common.swing.AmountField;
import com.branolio.common.swing.FocusUtil;
import com.branolio.common.swing.JXTextArea;
import com.branolio.common.swing.UndoableTextField;
import com.branolio.data.Business;
import com.branolio.data.CatalogItem;
import com.branolio.data.Client;
import com.branolio.data.Item;
import com.branolio.data.QuantityType;
import com.branolio.repository.Repository;
import com.branolio.ui.BaseDialog;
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

public abstract class CatalogLinkedItemDialog extends BaseDialog {

  protected UndoableTextField nameField;

  protected JComboBox         catalogCombo;

  protected JXTextArea        descriptionArea;

  protected MoneyField        priceField;

  protected JComboBox         unitCombo;

  protected AmountField       quantityField;

  protected QuantityDiscountLabel quantityDiscountField;

  protected DiscountLabel     priceDiscountField;

  protected JCheckBox         taxExemptCheckBox;

  protected JCheckBox         addCatalogCheckBox;

  public CatalogLinkedItemDialog(Frame owner, String title, boolean modal) {
    super(owner, title, modal);

    // Relies on createContentPanel having already assigned catalogCombo and nameField, since
    // neither is set anywhere else in this class.
    List<CatalogItem> catalogItems = Repository.getInstance().getData().getCatalogItemsActive();
    Collections.sort(catalogItems);
    List<CatalogItem> comboItems = new ArrayList<CatalogItem>();
    // The leading null lets the user choose no catalog link. For example, active entries A and B
    // give a model of null, A, B, with A and B in CatalogItem's natural order.
    comboItems.add(null);
    comboItems.addAll(catalogItems);
    catalogCombo.setModel(new DefaultComboBoxModel(comboItems.toArray()));

    FocusUtil.requestFocusWhenOpened(this, nameField);
  }

  /**
   * Selecting the catalog entry first matters. The selection change runs catalogCombo's listener,
   * which may overwrite unit, price and the still-empty description, and the lines after it then
   * replace those with the item's own values. The discount labels get the regular price and the
   * regular quantity as their base amounts.
   */
  protected void loadItem(Item item) {
    nameField.setText(item.getName());
    catalogCombo.setSelectedItem(item.getCatalogItem());
    descriptionArea.setText(item.getDescription());
    priceField.setMoney(item.getRegularPrice());
    priceField.setQuantityType(QuantityType.UNIT);
    quantityField.setAmount(item.getUnits());
    unitCombo.setSelectedItem(item.getUnitOfMeasure());
    priceDiscountField.setAmount(item.getRegularPrice());
    priceDiscountField.setDiscount(item.getPriceDiscount());
    quantityDiscountField.setAmount(item.getRegularQuantity());
    quantityDiscountField.setDiscount(item.getQuantityDiscount());
    taxExemptCheckBox.setSelected(item.getTaxExempt());
  }

  /**
   * Always sets the quantity type to UNIT. A null combo selection clears the catalog link. Both
   * discounts are taken from the discount labels as they stand.
   */
  protected void saveItem(Item item) {
    String name = nameField.getText();
    CatalogItem catalogItem = (CatalogItem) catalogCombo.getSelectedItem();
    String description = descriptionArea.getText();
    Money price = priceField.getMoney();
    BigDecimal units = quantityField.getAmount();
    String unitOfMeasure = unitCombo.getSelectedItem().toString();
    Boolean taxExempt = taxExemptCheckBox.isSelected();

    item.setQuantityType(QuantityType.UNIT);
    item.setName(name);
    item.setCatalogItem(catalogItem);
    item.setDescription(description);
    item.setTaxExempt(taxExempt);
    item.setRegularPrice(price);
    item.setUnits(units);
    item.setUnitOfMeasure(unitOfMeasure);
    item.setQuantityDiscount(quantityDiscountField.getDiscount());
    item.setPriceDiscount(priceDiscountField.getDiscount());
  }

  /**
   * Shows the tax-exempt box only when the client's business has taxes enabled and the client
   * itself is not exempt, then pack refits the dialog. Needs a non-null client and business.
   */
  protected void updateForClient(Client client) {
    Business business = client.getBusiness();
    taxExemptCheckBox
        .setVisible(business.isTaxesEnabled() && !client.isTaxExempt());
    pack();
  }

  @Override
  protected JPanel createContentPanel() {
    JLabel nameLabel = new JLabel(
        I18nSupport.getStringWithColon("item.name"));
    JLabel catalogItemLabel = new JLabel(
        I18nSupport.getStringWithColon("item.catalogItem"));
    JLabel quantityLabel = new JLabel(
        I18nSupport.getStringWithColon("item.quantity"));
    JLabel priceLabel = new JLabel(
        I18nSupport.getStringWithColon("item.price"));
    JLabel descriptionLabel = new JLabel(
        I18nSupport.getStringWithColon("item.description"));

    nameField = new UndoableTextField();

    catalogCombo = new JComboBox();
    // Draws each entry as name (price / unit) using the toString of price and unit, and draws the
    // null entry with the item.catalogItem.none text.
    catalogCombo.setRenderer(new DefaultListCellRenderer() {

      @Override
      public Component getListCellRendererComponent(JList list, Object value,
          int index, boolean isSelected, boolean cellHasFocus) {
        JLabel label = (JLabel) super.getListCellRendererComponent(list, value,
            index, isSelected, cellHasFocus);
        if (value != null) {
          CatalogItem item = (CatalogItem) value;
          label.setText(item.getName() + " (" + item.getPrice() + " / " + item.getUnitOfMeasure() + ")");
        } else {
          label.setText(I18nSupport.getString("item.catalogItem.none"));
        }
        return label;
      }

    });
    // Runs on both the deselect and the select event of one change. Each run reads the current
    // selection, so the second run repeats the first. It uses fields assigned further down this
    // method, so it must not fire before they exist. Choosing an entry fills name and description
    // only when they are empty, but always replaces unit and price. Choosing none sets the unit to
    // an empty string and the price to a new Money. The add-to-catalog box is visible only while
    // no entry is chosen.
    catalogCombo.addItemListener(new ItemListener() {

      @Override
      public void itemStateChanged(ItemEvent e) {
        CatalogItem item = (CatalogItem) catalogCombo.getSelectedItem();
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
        addCatalogCheckBox.setVisible(item == null);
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
    unitCombo.setModel(new DefaultComboBoxModel(Repository.getInstance()
        .getDAOAccess().getItemDAO().getItemUnitsOfMeasure().toArray()));
    // Starts with the UNIT quantity type's text, which can be shown even if it is not in the
    // seeded list because the combo is editable.
    unitCombo.setSelectedItem(QuantityType.UNIT.toString());
    taxExemptCheckBox = new JCheckBox(I18nSupport.getString("item.taxexempt"));
    // Stays hidden until updateForClient shows it for a taxed business and a non-exempt client.
    taxExemptCheckBox.setVisible(false);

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
    // Sets the OK button's state for the name's current text before any edit fires the listener.
    updateOkButton();

    // Visible at first, which matches the initial null catalog selection; the catalog listener
    // hides it whenever an entry is chosen.
    addCatalogCheckBox = new JCheckBox(I18nSupport.getString("item.catalogItem.action.add"));

    quantityDiscountField = new QuantityDiscountLabel(QuantityType.UNIT);
    quantityDiscountField.setAmount(quantityDiscountField.getAmount());
    priceDiscountField = new DiscountLabel();
    priceDiscountField.setAmount(priceDiscountField.getAmount());

    JPanel priceInput = new JPanel();
    priceInput.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    priceInput.add(priceField);
    // Keeps the price discount label's base amount equal to the typed price; the quantity listener
    // below does the same for the quantity discount.
    priceField.addPropertyChangeListener("amount", new PropertyChangeListener() {

      @Override
      public void propertyChange(PropertyChangeEvent evt) {
        priceDiscountField.setAmount(priceField.getMoney());
      }
    });

    quantityField.addPropertyChangeListener("amount", new PropertyChangeListener() {

      @Override
      public void propertyChange(PropertyChangeEvent evt) {
        quantityDiscountField.setAmount(quantityField.getAmount());
      }
    });

    JPanel quantityInput = new JPanel();
    quantityInput.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    quantityInput.add(quantityField);
    quantityInput.add(Box.createHorizontalStrut(5));
    quantityInput.add(unitCombo);

    JPanel panel = new JPanel();
    // Rows run 1, 2, 3, 4, 8, 9, 12, 13 and 14, and empty rows get no height. The add box and both
    // discount labels have a zero top inset so each sits tight under its input. catalogCombo has
    // no fill and keeps its preferred width.
    panel.setLayout(new GridBagLayout());
    panel.add(nameLabel, new GridBagConstraints(0, 1, 1, 1, 0, 0,
        GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
    panel.add(nameField, new GridBagConstraints(1, 1, 2, 1, 1, 0,
        GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
    panel.add(catalogItemLabel, new GridBagConstraints(0, 2, 1, 1, 0, 0,
        GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
    panel.add(catalogCombo, new GridBagConstraints(1, 2, 2, 1, 1, 0,
        GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
    panel.add(addCatalogCheckBox, new GridBagConstraints(1, 3, 2, 1, 1, 0,
        GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 5, 5), 0, 0));
    panel.add(descriptionLabel, new GridBagConstraints(0, 4, 1, 1, 0, 0,
        GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
    panel.add(new JScrollPane(descriptionArea), new GridBagConstraints(1, 4, 2,
        1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
        new Insets(5, 5, 5, 5), 0, 0));
    panel.add(quantityLabel, new GridBagConstraints(0, 8, 1, 1, 0, 0,
        GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
    panel.add(quantityInput, new GridBagConstraints(1, 8, 1, 1, 1, 0,
        GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
    panel.add(quantityDiscountField, new GridBagConstraints(1, 9, 1, 1, 1, 0,
        GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 0, 0));
    panel.add(priceLabel, new GridBagConstraints(0, 12, 1, 1, 0, 0,
        GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
    panel.add(priceInput, new GridBagConstraints(1, 12, 1, 1, 1, 0,
        GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
    panel.add(priceDiscountField, new GridBagConstraints(1, 13, 1, 1, 1, 0,
        GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 0, 0));
    panel.add(taxExemptCheckBox, new GridBagConstraints(1, 14, 1, 1, 0, 0,
        GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));

    return panel;
  }

  private void updateOkButton() {
    // Any non-empty name enables OK, including a name made only of spaces.
    boolean enabled = nameField.getText().length() != 0;
    okButton.setEnabled(enabled);
  }

  @Override
  protected void doInputAction() {
    // Acts only when no catalog entry is chosen and the add box is ticked. The new entry copies
    // the current name, description, unit and price, is enabled, gets the current time as its
    // creation time, and is stored under the repository's business. It is appended to the end of
    // the combo, not in sorted order. Selecting it runs the catalog listener, which hides the add
    // box.
    if (catalogCombo.getSelectedItem() == null && addCatalogCheckBox.isSelected()) {
      // add catalog item
      String name = nameField.getText();
      String description = descriptionArea.getText();
      String unitOfMeasure = unitCombo.getSelectedItem().toString();
      Money price = priceField.getMoney();

      CatalogItem item = new CatalogItem();
      item.setEnabled(true);
      item.setName(name);
      item.setDescription(description);
      item.setPrice(price);
      item.setUnitOfMeasure(unitOfMeasure);
      item.setCreated(new Date());

      Business business = Repository.getInstance().getData();
      Repository.getInstance().getDAOAccess().getItemDAO().addCatalogItem(business, item);

      ((DefaultComboBoxModel)catalogCombo.getModel()).addElement(item);
      catalogCombo.setSelectedItem(item);
    }
  }

}
