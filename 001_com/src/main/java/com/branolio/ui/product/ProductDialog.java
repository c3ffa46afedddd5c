/*
 * Abstract Swing dialog for editing one product. createContentPanel builds every field and wires
 * its listeners, and the constructor then fills the catalog item and tax group lists. Subclasses
 * move data in and out through loadProduct and saveProduct. Picking a catalog item pre-fills the
 * form, and price and quantity edits flow into the discount fields. The OK button is enabled only
 * while the name is non-empty, and isInputValid checks the project choice and text limits.
 * doInputAction can store a new catalog item built from the form, and the description area's size
 * is kept in settings between dialogs.
 */
package com.branolio.ui.product;

import com.branolio.config.AppSettings;
import com.branolio.common.I18nSupport;
import com.branolio.common.money.Money;
import com.branolio.common.swing.AmountField;
import com.branolio.common.swing.JXTextArea;
import com.branolio.common.swing.LimitedTextField;
import com.branolio.common.swing.LocalizedDatePicker;
import com.branolio.common.swing.SearchableComboBox;
import com.branolio.common.swing.TextComponentSupport;
import com.branolio.common.swing.WindowFocuser;
import com.branolio.data.Business;
import com.branolio.data.CatalogItem;
import com.branolio.data.Client;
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
import com.standbysoft.component.date.DateSelectionException;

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
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

/**
 * A base class with common controls for product dialogs. Subclasses load or
 * save dialog data with {@link #loadProduct(Product)} and
 * {@link #saveProduct(Product)} methods.
 */
public abstract class ProductDialog extends OkCancelDialog {
  protected JLabel projectLabel;

  /** A label with a project in subclasses with a project selection control. */
  protected ProjectLabel projectField;

  protected LocalizedDatePicker dateField;
  protected LimitedTextField nameField;

  protected JComboBox catalogItemCombo;

  protected JXTextArea descriptionField;
  protected JScrollPane descriptionScroll;

  protected MoneyField priceField;
  protected SearchableComboBox unitCombo;
  protected AmountField quantityField;
  protected QuantityDiscountLabel quantityDiscountField;
  protected PriceDiscountField priceDiscountField;
  protected JCheckBox taxCheckBox;
  protected TaxGroupPanel taxGroupField;

  protected JCheckBox addCatalogItemCheckBox;

  /**
   * Loads catalog items data and creates the base dialog form.
   */
  public ProductDialog(Frame parent, String title, boolean isModal) {
    // The combo and tax panel are used below without being assigned here, so they must already
    // exist from createContentPanel by the time the superclass constructor returns.
    super(parent, title, isModal);

    // catalog items
    List catalogItems = Repository.getInstance().getData().getCatalogItemsActive();
    // Sorting uses the catalog items' natural ordering, so each element must be Comparable.
    Collections.sort(catalogItems);
    List catalogItems1 = new ArrayList();
    // The leading null entry is the "no catalog item" choice; the combo renderer shows the
    // localized "none" text for it.
    catalogItems1.add(null);
    catalogItems1.addAll(catalogItems);
    catalogItemCombo.setModel(new DefaultComboBoxModel(catalogItems1.toArray()));

    // focus on name
    WindowFocuser.attachFocusListener(this, nameField);

    // tax groups
    taxGroupField.setTaxGroups(Repository.getInstance().getData().getEnabledTaxGroups());
  }

  /**
   * Loads the specified product data into dialog controls.
   */
  protected void loadProduct(Product item) {
    dateField.setSelectedDate(item.getDate());
    nameField.setText(item.getName());
    // Selecting the item can fire the combo's item listener, which may fill the description and
    // overwrite unit and price. The following lines run after it, so the product's own
    // description, price and unit win. The name is set first, so the listener leaves it alone.
    catalogItemCombo.setSelectedItem(item.getCatalogItem());
    descriptionField.setText(item.getDescription());
    priceField.setMoney(item.getRegularPrice());
    priceField.setQuantityType(QuantityType.UNIT);
    quantityField.setAmount(item.getRegularQuantity());
    unitCombo.setSelectedItem(item.getUnitOfMeasure());
    // The regular price and amount are handed to the discount fields alongside the discounts,
    // matching what the price and quantity listeners keep in step while editing.
    priceDiscountField.setRegularPrice(item.getRegularPrice());
    priceDiscountField.setPriceDiscount(item.getPriceDiscount());
    quantityDiscountField.setAmount(item.getRegularQuantity());
    quantityDiscountField.setDiscount(item.getQuantityDiscount());
    taxGroupField.setSelectedTaxGroup(item.getTaxGroup());
    taxCheckBox.setSelected(item.isTaxable());
  }

  /**
   * Saves dialog data into the specified product.
   */
  protected void saveProduct(Product item) {
    Date date = dateField.getSelectedDate();
    String name = nameField.getText();
    CatalogItem catalogItem = (CatalogItem) catalogItemCombo.getSelectedItem();
    String description = descriptionField.getText();
    Money price = priceField.getMoney();
    BigDecimal quantity = quantityField.getAmount();
    // The unit combo is editable, so the selection may be typed text or a list entry; toString
    // covers both, and no selection yields null.
    String unitOfMeasure = unitCombo.getSelectedItem() != null
            ? unitCombo.getSelectedItem().toString() : null;
    TaxGroup taxGroup = taxGroupField.getSelectedTaxGroup();
    boolean taxExempt = taxCheckBox.isSelected();

    // save changes
    item.setDate(date);
    item.setName(name);
    item.setCatalogItem(catalogItem);
    item.setDescription(description);
    item.setTaxGroupEnabled(taxExempt && taxGroup != null || !taxExempt);
    item.setTaxGroup(taxGroup);
    item.setRegularPrice(price);
    item.setRegularQuantity(quantity);
    item.setUnitOfMeasure(unitOfMeasure);
    item.setQuantityDiscount(quantityDiscountField.getDiscount());
    item.setPriceDiscount(priceDiscountField.getPriceDiscount());
  }

  /**
   * Shows both tax controls only when the client's business has taxes enabled and the client is
   * not tax exempt; otherwise both are hidden. pack() resizes the dialog to the changed layout.
   * The client and its business must be non-null.
   */
  protected void updateTaxControls(Client client) {
    Business business = client.getBusiness();

    taxCheckBox.setVisible(business.isTaxesEnabled() && !client.isTaxExempt());
    taxGroupField.setVisible(business.isTaxesEnabled() && !client.isTaxExempt());

    pack();
  }

  @Override
  protected JPanel createContentPanel() {
    // Every control and listener is built here, and the panel is laid out as a GridBagLayout form
    // with labels in column 0 and fields spanning columns 1–2. Rows that hold nothing (6, 7, 10,
    // 11) take no space, so the row numbers only fix the vertical order.
    projectLabel = new JLabel(I18nSupport.getStringWithColon("project"));
    JLabel dateLabel = new JLabel(I18nSupport.getStringWithColon("product.date"));
    JLabel nameLabel = new JLabel(I18nSupport.getStringWithColon("product.name"));
    JLabel itemLabel = new JLabel(I18nSupport.getStringWithColon("item.catalogItem"));
    JLabel priceLabel = new JLabel(I18nSupport.getStringWithColon("product.price"));
    JLabel quantityLabel = new JLabel(I18nSupport.getStringWithColon("product.quantity"));
    JLabel descriptionLabel = new JLabel(I18nSupport.getStringWithColon("product.description"));

    taxCheckBox = new JCheckBox(I18nSupport.getStringWithColon("taxes"));
    taxCheckBox.setSelected(true);

    projectField = new ProjectLabel();
    projectField.setExpanded(true);
    // Choosing a project re-evaluates tax visibility for that project's client; clearing the
    // project leaves the tax controls as they were.
    projectField.addPropertyChangeListener("project", new PropertyChangeListener() {
      @Override
      public void propertyChange(PropertyChangeEvent evt) {
        Project project = projectField.getProject();
        if (project != null) {
          updateTaxControls(project.getClient());
        }
      }
    });

    dateField = new LocalizedDatePicker();
    dateField.setEditable(true);
    try {
      // If this call throws, the exception is dropped and construction continues.
      dateField.setEmptySelectionAllowed(false);
    } catch (DateSelectionException dse) {
      // ignored
    }

    nameField = new LimitedTextField();
    nameField.setName("product.name");
    // The 255 limit, like the 4000 limit on the description, is what
    // TextComponentSupport.findExceededComponent checks in isInputValid.
    nameField.setCharactersLimit(255);

    catalogItemCombo = new SearchableComboBox();
    SearchableComboBox.enableSearch(catalogItemCombo);
    catalogItemCombo.setRenderer(new DefaultListCellRenderer() {
      @Override
      public Component getListCellRendererComponent(JList list, Object value, int index,
          boolean isSelected, boolean cellHasFocus) {
        JLabel comp = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected,
            cellHasFocus);

        if (value != null) {
          CatalogItem catalogItem = (CatalogItem) value;
          // Renders an item as "name (price / unit)", for example "Design (50.00 / hour)".
          comp.setText(catalogItem.getName() + " (" + catalogItem.getPrice() + " / "
              + catalogItem.getUnitOfMeasure() + ")");
        } else {
          comp.setText(I18nSupport.getString("item.catalogItem.none"));
        }
        return comp;
      }
    });
    catalogItemCombo.addItemListener(new ItemListener() {
      @Override
      public void itemStateChanged(ItemEvent e) {
        // JComboBox reports a selection change as a deselect and a select event. This body runs
        // for both, reading the same new selection each time.
        CatalogItem catalogItem = (CatalogItem) catalogItemCombo.getSelectedItem();
        if (catalogItem != null) {
          // Name and description are filled only when empty, so text the user already typed is
          // kept. Unit and price are always replaced by the item's values.
          if (nameField.getText().length() == 0) {
            nameField.setText(catalogItem.getName());
          }
          if (descriptionField.getText().length() == 0) {
            descriptionField.setText(catalogItem.getDescription());
          }
          unitCombo.setSelectedItem(catalogItem.getUnitOfMeasure());
          priceField.setMoney(catalogItem.getPrice());
        } else {
          // With no catalog item, the unit is cleared to an empty string and the price reset to
          // Money.valueOf().
          unitCombo.setSelectedItem("");
          priceField.setMoney(Money.valueOf());
        }
        // The "add to catalog" option is offered only while no catalog item is chosen, since
        // doInputAction only creates an item in that case.
        addCatalogItemCheckBox.setVisible(catalogItem == null);
        pack();
      }
    });

    priceField = new MoneyField();

    descriptionField = new JXTextArea(5, 35);
    descriptionField.setName("product.description");
    descriptionField.setCharactersLimit(4000);
    descriptionField.setLineWrap(true);
    descriptionField.setWrapStyleWord(true);
    descriptionScroll = new JScrollPane(descriptionField);

    quantityField = new AmountField();
    unitCombo = new SearchableComboBox();
    unitCombo.setEditable(true);
    unitCombo.getEditor().getEditorComponent().setName("product.unitofmeasure");
    unitCombo.setEditorCaretPosition(50);
    unitCombo.setModel(new DefaultComboBoxModel(Repository.getInstance().getDAOAccess()
        .getItemDAO().getItemUnitsOfMeasure().toArray()));
    // Defaults the unit to QuantityType.UNIT's string form, whether or not it is in the loaded
    // list.
    unitCombo.setSelectedItem(QuantityType.UNIT.toString());

    taxGroupField = new TaxGroupPanel();

    // component listeners for tax components
    taxCheckBox.addItemListener(new ItemListener() {
      @Override
      public void itemStateChanged(ItemEvent e) {
        // Unticking disables the group controls and clears the chosen group, so saveProduct then
        // reads a null tax group.
        taxGroupField.setControlsEnabled(taxCheckBox.isSelected());
        if (!taxCheckBox.isSelected()) {
          taxGroupField.setSelectedTaxGroup((TaxGroup) null);
        }
      }
    });

    // input listeners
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
    // Runs once up front so the OK button starts disabled while the name is still empty.
    updateOkButton();

    addCatalogItemCheckBox = new JCheckBox(I18nSupport.getString("item.catalogItem.action.add"));

    quantityDiscountField = new QuantityDiscountLabel(QuantityType.UNIT);
    quantityDiscountField.setAmount(quantityDiscountField.getAmount());

    priceDiscountField = new PriceDiscountField();
    priceDiscountField.setRegularPrice(priceDiscountField.getRegularPrice());

    // price panel
    JPanel pricePanel = new JPanel();
    pricePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    pricePanel.add(priceField);
    priceField.addPropertyChangeListener("amount", new PropertyChangeListener() {
      @Override
      public void propertyChange(PropertyChangeEvent evt) {
        // Keeps the price discount field's base price equal to the price being edited.
        priceDiscountField.setRegularPrice(priceField.getMoney());
      }
    });
    quantityField.addPropertyChangeListener("amount", new PropertyChangeListener() {
      @Override
      public void propertyChange(PropertyChangeEvent evt) {
        // Keeps the quantity discount label's base amount equal to the quantity being edited.
        quantityDiscountField.setAmount(quantityField.getAmount());
      }
    });

    // unit panel
    JPanel unitPanel = new JPanel();
    unitPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    unitPanel.add(quantityField);
    unitPanel.add(Box.createHorizontalStrut(5));
    unitPanel.add(unitCombo);

    // main panel
    JPanel panel = new JPanel();
    panel.setLayout(new GridBagLayout());

    // project panel
    panel.add(projectLabel, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.EAST,
        GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
    panel.add(projectField, new GridBagConstraints(1, 0, 2, 1, 1, 0, GridBagConstraints.CENTER,
        GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));

    // name panel
    panel.add(nameLabel, new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.EAST,
        GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
    panel.add(nameField, new GridBagConstraints(1, 1, 2, 1, 1, 0, GridBagConstraints.CENTER,
        GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));

    // catalog item
    panel.add(itemLabel, new GridBagConstraints(0, 2, 1, 1, 0, 0, GridBagConstraints.EAST,
        GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
    panel.add(catalogItemCombo, new GridBagConstraints(1, 2, 2, 1, 1, 0, GridBagConstraints.WEST,
        GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
    panel.add(addCatalogItemCheckBox, new GridBagConstraints(1, 3, 2, 1, 1, 0,
        GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 5, 5), 0, 0));

    // date panel
    panel.add(dateLabel, new GridBagConstraints(0, 4, 1, 1, 0, 0, GridBagConstraints.EAST,
        GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
    panel.add(dateField, new GridBagConstraints(1, 4, 1, 1, 0, 0, GridBagConstraints.WEST,
        GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));

    // description panel
    panel.add(descriptionLabel, new GridBagConstraints(0, 5, 1, 1, 0, 0,
        GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
    panel.add(descriptionScroll, new GridBagConstraints(1, 5, 2, 1, 1, 1, GridBagConstraints.CENTER,
        GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));

    // quantity panel
    panel.add(quantityLabel, new GridBagConstraints(0, 8, 1, 1, 0, 0, GridBagConstraints.EAST,
        GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
    panel.add(unitPanel, new GridBagConstraints(1, 8, 1, 1, 1, 0, GridBagConstraints.WEST,
        GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
    panel.add(quantityDiscountField, new GridBagConstraints(1, 9, 1, 1, 1, 0,
        GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 0, 0));

    // price panel
    panel.add(priceLabel, new GridBagConstraints(0, 12, 1, 1, 0, 0, GridBagConstraints.EAST,
        GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
    panel.add(pricePanel, new GridBagConstraints(1, 12, 1, 1, 1, 0, GridBagConstraints.WEST,
        GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
    panel.add(priceDiscountField, new GridBagConstraints(1, 13, 1, 1, 1, 0,
        GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 0, 0));

    // taxes panel
    panel.add(taxCheckBox, new GridBagConstraints(0, 14, 1, 1, 0, 0, GridBagConstraints.EAST,
        GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
    panel.add(taxGroupField, new GridBagConstraints(1, 14, 1, 1, 1, 0, GridBagConstraints.WEST,
        GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));

    return panel;
  }

  protected void restoreDescriptionSize() {
    // Key names come from the imported config AppSettings, while values are read and written
    // through the settings-package AppSettings instance. It is not called in this class; a
    // subclass has to call it, and the preferred size counts only if it is set before the dialog
    // is packed.
    descriptionScroll.setPreferredSize(com.branolio.common.settings.AppSettings.getInstance().getDimension(
        AppSettings.productDescriptionSize));
  }

  @Override
  public void dispose() {
    // Stores the description area's current size so a later restoreDescriptionSize reproduces it.
    com.branolio.common.settings.AppSettings.getInstance().setValue(AppSettings.productDescriptionSize,
        descriptionScroll.getSize());
    super.dispose();
  }

  @Override
  protected boolean isInputValid() {
    // When the project field is visible, a project must be chosen.
    if (projectField.isVisible()) {
      Project project = projectField.getProject();
      if (project == null) {
        JOptionPane.showMessageDialog(this, I18nSupport.getString("product.message.noproject"),
            getTitle(), JOptionPane.WARNING_MESSAGE);
        return false;
      }
    }
    // Looks through the dialog for a text component over its character limit; the first one found
    // produces an error naming that limit.
    JTextComponent invalidComp = TextComponentSupport.findExceededComponent(this);
    if (invalidComp != null) {
      JOptionPane.showMessageDialog(this, TextComponentSupport
          .getCharactersLimitMessage(invalidComp), getTitle(), JOptionPane.ERROR_MESSAGE);
      return false;
    } else {
      return true;
    }
  }

  private void updateOkButton() {
    // Any non-empty text enables OK, including text of only spaces.
    boolean isOkValid = nameField.getText().length() != 0;
    okButton.setEnabled(isOkValid);
  }

  @Override
  protected void doInputAction() {
    // A new catalog item is created only when none is selected and the add box is ticked. It takes
    // the form's current name, description, price and unit, and is stamped with the current time
    // and person.
    if (catalogItemCombo.getSelectedItem() == null && addCatalogItemCheckBox.isSelected()) {
      String name = nameField.getText();
      String description = descriptionField.getText();
      String unitOfMeasure = unitCombo.getSelectedItem() != null
              ? unitCombo.getSelectedItem().toString() : null;
      Money price = priceField.getMoney();

      CatalogItem catalogItem = new CatalogItem();
      catalogItem.setEnabled(true);
      catalogItem.setName(name);
      catalogItem.setDescription(description);
      catalogItem.setPrice(price);
      catalogItem.setUnitOfMeasure(unitOfMeasure);
      catalogItem.setCreated(new Date());
      catalogItem.setCreator(Repository.getInstance().getPerson());

      Business business = Repository.getInstance().getData();
      // Stores the item under the repository's business, then adds it to the combo.
      Repository.getInstance().getDAOAccess().getItemDAO().addCatalogItem(business, catalogItem);

      ((DefaultComboBoxModel) catalogItemCombo.getModel()).addElement(catalogItem);
      // Selecting the new item fires the item listener, which hides the add box and sets unit and
      // price to the same values. Name and description stay, since they are non-empty. Any later
      // read of the combo returns the new item.
      catalogItemCombo.setSelectedItem(catalogItem);
    }
  }
}
