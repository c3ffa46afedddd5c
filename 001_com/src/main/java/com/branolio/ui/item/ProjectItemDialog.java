/*
 * Base OK/Cancel dialog for an Item tied to a project, which is shown in a disabled project label.
 * createContentPanel builds the widgets with the price and quantity fields disabled, so only name,
 * description, unit and tax settings can be edited. The constructor then loads the enabled tax
 * groups. Subclasses copy data in with populateFields and out with saveFields. A "project"
 * property change on the label re-evaluates tax visibility from that project's client.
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
import com.branolio.data.Client;
import com.branolio.data.Item;
import com.branolio.data.Project;
import com.branolio.data.QuantityType;
import com.branolio.data.TaxGroup;
import com.branolio.repository.Repository;
import com.branolio.ui.OkCancelDialog;
import com.branolio.ui.project.ProjectLabel;
import com.branolio.util.dialogs.MoneyField;
import com.branolio.util.dialogs.TaxGroupPanel;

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

abstract class ProjectItemDialog extends OkCancelDialog {

    protected ProjectLabel projectField;
    protected LimitedTextField nameField;
    protected JXTextArea descriptionArea;
    protected MoneyField priceField;
    protected SearchableComboBox unitCombo;
    protected AmountField quantityField;
    protected JCheckBox taxableCheckBox;
    protected TaxGroupPanel taxGroupField;
    
    /**
     * The fields are non-null here only if the superclass constructor has already called
     * createContentPanel. Because they have no initializers, those assignments survive super
     * returning.
     */
    public ProjectItemDialog(Dialog parent, String title, boolean modal) {
        super(parent, title, modal);
        WindowFocuser.attachFocusListener(this, nameField);
        taxGroupField.setTaxGroups(Repository.getInstance().getData().getEnabledTaxGroups());
    }

    /**
     * Price and quantity are shown for reference only, since both fields are disabled.
     */
    protected void populateFields(Item o) {
        nameField.setText(o.getName());
        descriptionArea.setText(o.getDescription());
        priceField.setMoney(o.getPrice());
        priceField.setQuantityType(QuantityType.UNIT);
        quantityField.setAmount(o.getUnits());
        unitCombo.setSelectedItem(o.getUnitOfMeasure());
        taxGroupField.setSelectedTaxGroup(o.getTaxGroup());
        taxableCheckBox.setSelected(o.isTaxable());
    }

    /**
     * Writes name, description, tax settings, price, units and unit back. Unlike the
     * catalog-linked dialog, it sets no catalog link, quantity type or discounts.
     */
    protected void saveFields(Item o) {
        String name = nameField.getText();
        String description = descriptionArea.getText();
        Money price = priceField.getMoney();
        BigDecimal units = quantityField.getAmount();
        // The unit combo is editable, so the selection can be typed text; toString covers both
        // cases.
        String unitsOfMeasure = unitCombo.getSelectedItem() != null
                ? unitCombo.getSelectedItem().toString() : null;
        TaxGroup taxGroup = taxGroupField.getSelectedTaxGroup();
        boolean taxable = taxableCheckBox.isSelected();

        o.setName(name);
        o.setDescription(description);
        // False only for a taxable item with no group, for example taxable true with a null group;
        // every other combination gives true.
        o.setTaxGroupEnabled(taxable && taxGroup != null || !taxable);
        o.setTaxGroup(taxGroup);
        o.setRegularPrice(price);
        o.setUnits(units);
        o.setUnitOfMeasure(unitsOfMeasure);
    }

    /**
     * Hides both tax controls when the business has taxes off or the client is exempt, then packs.
     * The client and its business must be non-null.
     */
    protected void updateTaxVisibility(Client client) {
        Business business = client.getBusiness();
        taxableCheckBox.setVisible(business.isTaxesEnabled() && !client.isTaxExempt());
        taxGroupField.setVisible(business.isTaxesEnabled() && !client.isTaxExempt());
        pack();
    }

    @Override
    protected JPanel createContentPanel() {
        JLabel projectLabel = new JLabel(I18nSupport.getStringWithColon("project"));
        JLabel nameLabel = new JLabel(I18nSupport.getStringWithColon("item.name"));
        JLabel subTotalLabel = new JLabel(I18nSupport.getStringWithColon("item.price"));
        JLabel quantityLabel = new JLabel(I18nSupport.getStringWithColon("item.quantity"));
        JLabel descriptionLabel = new JLabel(I18nSupport.getStringWithColon("item.description"));
        taxableCheckBox = new JCheckBox(I18nSupport.getStringWithColon("taxes"));
        taxableCheckBox.setSelected(true);

        projectField = new ProjectLabel();
        projectField.setEnabled(false);
        projectField.addPropertyChangeListener("project", new PropertyChangeListener() { 

            @Override
            public void propertyChange(PropertyChangeEvent e) {
                Project project = projectField.getProject();
                // A null project leaves the current tax visibility unchanged.
                if(project != null) {
                    updateTaxVisibility(project.getClient());
                }
            }
        });
        
        nameField = new LimitedTextField();
        nameField.setName("item.name");
        nameField.setCharactersLimit(255);
        priceField = new MoneyField();
        // Disabled so the price cannot be changed here, though saveFields still writes its value.
        priceField.setEnabled(false);

        descriptionArea = new JXTextArea(5, 35);
        descriptionArea.setName("item.description");
        descriptionArea.setCharactersLimit(4000);
        descriptionArea.setLineWrap(true);
        descriptionArea.setWrapStyleWord(true);

        quantityField = new AmountField();
        // Disabled for the same reason as the price; saveFields still writes its amount.
        quantityField.setEnabled(false);
        unitCombo = new SearchableComboBox<>();
        unitCombo.setEditable(true);
        unitCombo.getEditor().getEditorComponent().setName("item.unitofmeasure");
        unitCombo.setEditorCaretPosition(50);
        // No default unit is chosen, so a non-empty list starts on its first entry, as
        // DefaultComboBoxModel selects it.
        unitCombo.setModel(new DefaultComboBoxModel<>(Repository.getInstance().getDAOAccess().getItemDAO().getItemUnitsOfMeasure().toArray()));

        taxGroupField = new TaxGroupPanel();

        taxableCheckBox.addItemListener(new ItemListener() {

            @Override
            public void itemStateChanged(ItemEvent e) {
                // Unticking disables and clears the tax group, so saveFields gets a null group
                // with taxable false.
                taxGroupField.setControlsEnabled(taxableCheckBox.isSelected());
                if(!taxableCheckBox.isSelected()) {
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

        JPanel subTotalPanel = new JPanel();
        subTotalPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        subTotalPanel.add(priceField);

        JPanel quantityPanel = new JPanel();
        quantityPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        quantityPanel.add(quantityField);
        quantityPanel.add(Box.createHorizontalStrut(5));
        quantityPanel.add(unitCombo);

        JPanel contentPanel = new JPanel();
        contentPanel.setLayout(new GridBagLayout());
        // Only rows 0, 1, 4, 8, 10 and 11 are used. Empty rows take no height in GridBagLayout,
        // and only the description row stretches vertically.
        contentPanel.add(projectLabel, new GridBagConstraints(0, 0, 1, 1, 0, 0, 
                GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        contentPanel.add(projectField, new GridBagConstraints(1, 0, 2, 1, 1, 0,
                GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));

        contentPanel.add(nameLabel, new GridBagConstraints(0, 1, 1, 1, 0, 0, 
                GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        contentPanel.add(nameField, new GridBagConstraints(1, 1, 2, 1, 1, 0,
                GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));

        contentPanel.add(descriptionLabel, new GridBagConstraints(0, 4, 1, 1, 0, 0, 
                GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));

        contentPanel.add(new JScrollPane(descriptionArea), new GridBagConstraints(1, 4, 2, 1, 1, 1,
                GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));

        contentPanel.add(quantityLabel, new GridBagConstraints(0, 8, 1, 1, 0, 0, 
                GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        contentPanel.add(quantityPanel, new GridBagConstraints(1, 8, 1, 1, 1, 0,
                GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));

        contentPanel.add(subTotalLabel, new GridBagConstraints(0, 10, 1, 1, 0, 0, 
                GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        contentPanel.add(subTotalPanel, new GridBagConstraints(1, 10, 2, 1, 1, 0,
                GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));

        contentPanel.add(taxableCheckBox, new GridBagConstraints(0, 11, 1, 1, 0, 0,
                GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        contentPanel.add(taxGroupField, new GridBagConstraints(1, 11, 1, 1, 1, 0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));

        return contentPanel;
    }

    /**
     * Only the length is checked, so a whitespace-only name also enables the button.
     */
    private void updateOkButton() {
        // button is only enabled after entering a name
        boolean enabled = nameField.getText().length() != 0;
        this.okButton.setEnabled(enabled);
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
}
