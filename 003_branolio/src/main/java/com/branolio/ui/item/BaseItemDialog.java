/*
 * Edits an item's name, description, unit of measure and tax-exempt flag, while the project, price
 * and quantity inputs are created disabled. createContentPanel builds every widget and lays them
 * out in a grid. loadItem copies an item into those widgets and saveItem copies them back, so both
 * need createContentPanel to have run first. Setting a project on projectField fires a listener
 * that calls updateForClient, which shows the tax-exempt box only for a taxed business and a
 * non-exempt client. The OK button stays disabled while the name is empty.
 */
package com.branolio.ui.item;

import com.branolio.common.I18nSupport;
import com.branolio.common.money.Money;
import com.branolio.common.swing.AmountField;
import com.branolio.common.swing.FocusUtil;
import com.branolio.common.swing.JXTextArea;
import com.branolio.common.swing.UndoableTextField;
import com.branolio.data.Business;
import com.branolio.data.Client;
import com.branolio.data.Item;
import com.branolio.data.Project;
import com.branolio.data.QuantityType;
import com.branolio.repository.Repository;
import com.branolio.ui.BaseDialog;
import com.branolio.ui.project.ProjectLinkLabel;
import com.branolio.util.widgets.MoneyField;

import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.math.BigDecimal;
import java.util.Objects;

import javax.swing.Box;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

abstract class BaseItemDialog extends BaseDialog {

  protected ProjectLinkLabel  projectField;
  protected UndoableTextField nameField;
  protected JXTextArea        descriptionArea;
  protected MoneyField        priceField;
  protected JComboBox         unitCombo;
  protected AmountField       quantityField;
  protected JCheckBox         taxExemptCheckBox;

  public BaseItemDialog(Frame owner, String title, boolean modal) {
    super(owner, title, modal);

    // In this class nameField is assigned only in createContentPanel, so this focus request relies
    // on that method having run by this point.
    FocusUtil.requestFocusWhenOpened(this, nameField);
  }

  /**
   * The price is read with getPrice and shown per unit. Since unitCombo is editable, a unit that
   * is missing from its list is still selected and appears as typed text.
   */
  protected void loadItem(Item item) {
    nameField.setText(item.getName());
    descriptionArea.setText(item.getDescription());
    priceField.setMoney(item.getPrice());
    priceField.setQuantityType(QuantityType.UNIT);
    quantityField.setAmount(item.getUnits());
    unitCombo.setSelectedItem(item.getUnitOfMeasure());
    taxExemptCheckBox.setSelected(item.isTaxExempt());
  }

  /**
   * The tax group switch follows the checkbox. A checked box also clears the item's tax group,
   * while an unchecked box leaves the existing group as it was. The price is written as the
   * regular price.
   */
  protected void saveItem(Item item) {
    String name = nameField.getText();
    String description = descriptionArea.getText();
    Money price = priceField.getMoney();
    BigDecimal units = quantityField.getAmount();
    // An empty unitCombo saves no unit. A typed unit arrives as its text.
    String unitOfMeasure = Objects.toString(unitCombo.getSelectedItem(), null);
    Boolean taxExempt = taxExemptCheckBox.isSelected();

    item.setName(name);
    item.setDescription(description);
    item.setTaxGroupEnabled(taxExempt);
    if (taxExempt) {
      item.setTaxGroup(null);
    }
    item.setRegularPrice(price);
    item.setUnits(units);
    item.setUnitOfMeasure(unitOfMeasure);
  }

  /**
   * Needs a non-null client with a non-null business. For example, taxes enabled and a non-exempt
   * client show the box, and either condition failing hides it. pack refits the dialog because the
   * box's visibility changes the grid's height.
   */
  protected void updateForClient(Client client) {
    Business business = client.getBusiness();
    taxExemptCheckBox
        .setVisible(business.isTaxesEnabled() && !client.isTaxExempt());
    pack();
  }

  @Override
  protected JPanel createContentPanel() {
    JLabel projectLabel = new JLabel(
        I18nSupport.getStringWithColon("project"));

    JLabel nameLabel = new JLabel(
        I18nSupport.getStringWithColon("item.name"));
    JLabel quantityLabel = new JLabel(
        I18nSupport.getStringWithColon("item.quantity"));
    JLabel priceLabel = new JLabel(
        I18nSupport.getStringWithColon("item.price"));
    JLabel descriptionLabel = new JLabel(
        I18nSupport.getStringWithColon("item.description"));

    projectField = new ProjectLinkLabel();
    projectField.setEnabled(false);
    // Only a non-null project triggers the refresh for that project's client; clearing the project
    // leaves the checkbox as it was.
    projectField.addPropertyChangeListener("project", new PropertyChangeListener() {

      @Override
      public void propertyChange(PropertyChangeEvent evt) {
        Project project = projectField.getProject();
        if (project != null) {
          updateForClient(project.getClient());
        }
      }
    });

    nameField = new UndoableTextField();
    priceField = new MoneyField();
    // Price and quantity are disabled here, so the user cannot edit them in this dialog.
    priceField.setEnabled(false);
    descriptionArea = new JXTextArea(5, 35);
    descriptionArea.setLineWrap(true);
    descriptionArea.setWrapStyleWord(true);
    quantityField = new AmountField();
    quantityField.setEnabled(false);
    unitCombo = new JComboBox();
    // Editable so the user can type a unit that is not in the list; the list is seeded from the
    // units the item DAO returns.
    unitCombo.setEditable(true);
    unitCombo.setModel(new DefaultComboBoxModel(Repository.getInstance()
        .getDAOAccess().getItemDAO().getItemUnitsOfMeasure().toArray()));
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
    // Every change to the name re-evaluates the OK button; this direct call sets its state before
    // any edit happens.
    updateOkButton();

    JPanel priceInput = new JPanel();
    priceInput.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    priceInput.add(priceField);

    JPanel quantityInput = new JPanel();
    quantityInput.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    quantityInput.add(quantityField);
    quantityInput.add(Box.createHorizontalStrut(5));
    quantityInput.add(unitCombo);

    JPanel panel = new JPanel();

    // Rows are numbered 0, 1, 4, 8, 10 and 11. GridBagLayout gives empty rows no height, so the
    // gaps take no space. Only the description's scroll pane has a vertical weight, so it takes
    // all the extra height when the dialog grows.
    panel.setLayout(new GridBagLayout());
    panel.add(projectLabel, new GridBagConstraints(0, 0, 1, 1, 0, 0,
        GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
    panel.add(projectField, new GridBagConstraints(1, 0, 2, 1, 1, 0,
        GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
    panel.add(nameLabel, new GridBagConstraints(0, 1, 1, 1, 0, 0,
        GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
    panel.add(nameField, new GridBagConstraints(1, 1, 2, 1, 1, 0,
        GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
    panel.add(descriptionLabel, new GridBagConstraints(0, 4, 1, 1, 0, 0,
        GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
    panel.add(new JScrollPane(descriptionArea), new GridBagConstraints(1, 4, 2,
        1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
        new Insets(5, 5, 5, 5), 0, 0));
    panel.add(quantityLabel, new GridBagConstraints(0, 8, 1, 1, 0, 0,
        GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
    panel.add(quantityInput, new GridBagConstraints(1, 8, 1, 1, 1, 0,
        GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
    panel.add(priceLabel, new GridBagConstraints(0, 10, 1, 1, 0, 0,
        GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
    panel.add(priceInput, new GridBagConstraints(1, 10, 2, 1, 1, 0,
        GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
    panel.add(taxExemptCheckBox, new GridBagConstraints(1, 11, 2, 1, 0, 0,
        GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));

    return panel;
  }

  private void updateOkButton() {
    // Any non-empty name enables OK, including a name made only of spaces.
    boolean enabled = nameField.getText().length() != 0;
    okButton.setEnabled(enabled);
  }

}
