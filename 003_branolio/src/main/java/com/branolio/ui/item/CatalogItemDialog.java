/*
 * Builds the shared form for a catalog item: createContentPanel creates and lays out the fields,
 * fillFields copies an item into them, and saveFields copies them back. Subclasses reach the
 * fields directly through the protected members. The fields are only assigned inside
 * createContentPanel, so it must have run before fillFields, saveFields or the focus request touch
 * them. The unit-of-measure choices come from the item DAO, and the user may also type a unit that
 * is not in that list.
 */
package com.branolio.ui.item;

import com.branolio.common.I18nSupport;
import com.branolio.common.money.Money;
import com.branolio.common.swing.FocusUtil;
import com.branolio.common.swing.JXTextArea;
import com.branolio.common.swing.UndoableTextField;
import com.branolio.data.CatalogItem;
import com.branolio.repository.Repository;
import com.branolio.ui.BaseDialog;
import com.branolio.util.widgets.MoneyField;

import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

abstract class CatalogItemDialog extends BaseDialog {

    /**
     * Assigned only in createContentPanel; none of these fields has an initializer, so a value
     * assigned while the base constructor runs is not reset afterwards.
     */
    protected UndoableTextField codeField;
    protected UndoableTextField nameField;
    protected JXTextArea descriptionField;
    protected MoneyField priceField;
    protected JComboBox unitOfMeasureField;
    protected JCheckBox enabledField;

    public CatalogItemDialog(Dialog owner, String title, boolean modal) {
        super(owner, title, modal);

        // Gives the name field focus when the dialog opens, although the code field comes first in
        // creation order.
        FocusUtil.requestFocusWhenOpened(this, nameField);
    }

    protected void fillFields(CatalogItem item) {
        nameField.setText(item.getName());
        codeField.setText(item.getCode());
        descriptionField.setText(item.getDescription());
        priceField.setMoney(item.getPrice());
        // The combo is editable, so a stored unit that is not among the loaded choices is still
        // shown as the selection.
        unitOfMeasureField.setSelectedItem(item.getUnitOfMeasure());
        enabledField.setSelected(item.getEnabled());
    }

    protected void saveFields(CatalogItem item) {
        String name = nameField.getText();
        String code = codeField.getText();
        String description = descriptionField.getText();
        Money price = priceField.getMoney();
        // The combo is editable, so this may be typed text not in the list; with an empty model
        // and nothing entered, getSelectedItem is null and no unit is stored.
        Object selectedUnit = unitOfMeasureField.getSelectedItem();
        String unitOfMeasure = selectedUnit != null ? selectedUnit.toString() : null;
        boolean enabled = enabledField.isSelected();

        item.setName(name);
        item.setCode(code);
        item.setDescription(description);
        item.setPrice(price);
        item.setUnitOfMeasure(unitOfMeasure);
        item.setEnabled(enabled);
    }

    @Override
    protected JPanel createContentPanel() {
        JPanel contentPanel = new JPanel();
        contentPanel.setLayout(new GridBagLayout());

        JLabel nameLabel = new JLabel(I18nSupport.getStringWithColon("item.name"));
        JLabel codeLabel = new JLabel(I18nSupport.getStringWithColon("item.code"));
        JLabel descriptionLabel = new JLabel(I18nSupport.getStringWithColon("item.description"));
        JLabel priceLabel = new JLabel(I18nSupport.getStringWithColon("item.price"));
        JLabel unitOfMeasureLabel = new JLabel(I18nSupport.getStringWithColon("item.unitofmeasure"));

        codeField = new UndoableTextField(30);
        nameField = new UndoableTextField(30);
        priceField = new MoneyField();

        JPanel pricePanel = new JPanel();
        pricePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        pricePanel.add(priceField);

        descriptionField = new JXTextArea(5, 35);
        descriptionField.setLineWrap(true);
        descriptionField.setWrapStyleWord(true);

        unitOfMeasureField = new JComboBox();
        unitOfMeasureField.setEditable(true);

        // Takes a one-time array of the units returned by the item DAO; units added elsewhere
        // later appear only in a dialog built after that.
        unitOfMeasureField.setModel(
                new DefaultComboBoxModel(
                        Repository.getInstance().getDAOAccess().getItemDAO().getItemUnitsOfMeasure().toArray()
                )
        );

        enabledField = new JCheckBox(I18nSupport.getString("item.catalogItem.enabled"));
        // New items start enabled; fillFields overwrites this with the item's own flag when
        // editing.
        enabledField.setSelected(true);

        // Name and code span three columns and stretch horizontally; their labels are
        // right-aligned in column 0.
        contentPanel.add(nameLabel,
                new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.EAST,
                        GridBagConstraints.NONE, new Insets(0, 0, 5, 5), 0, 0));
        contentPanel.add(nameField,
                new GridBagConstraints(1, 0, 3, 1, 1, 0, GridBagConstraints.WEST,
                        GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 0, 0));

        contentPanel.add(codeLabel,
                new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.EAST,
                        GridBagConstraints.NONE, new Insets(0, 0, 5, 5), 0, 0));
        contentPanel.add(codeField,
                new GridBagConstraints(1, 1, 3, 1, 1, 0, GridBagConstraints.WEST,
                        GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 0, 0));
        // The description label is anchored NORTHEAST so that it lines up with the top of the
        // multi-line area.
        contentPanel.add(descriptionLabel,
                new GridBagConstraints(0, 2, 1, 1, 0, 0, GridBagConstraints.NORTHEAST,
                        GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        // The only cell with weighty 1, so the description area takes all extra vertical space
        // when the dialog grows.
        contentPanel.add(new JScrollPane(descriptionField),
                new GridBagConstraints(1, 2, 2, 1, 1, 1, GridBagConstraints.CENTER,
                        GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
        // The row indices skip 3, 4 and 6; GridBagLayout gives empty rows no height, so the rows
        // still sit directly below each other.
        contentPanel.add(unitOfMeasureLabel,
                new GridBagConstraints(0, 5, 1, 1, 0, 0, GridBagConstraints.EAST,
                        GridBagConstraints.NONE, new Insets(5, 0, 5, 5), 0, 0));
        // Fill NONE keeps the combo at its preferred width, even though weightx 1 gives its cell
        // the spare width.
        contentPanel.add(unitOfMeasureField, 
                new GridBagConstraints(1, 5, 1, 1, 1, 0, GridBagConstraints.WEST,
                        GridBagConstraints.NONE, new Insets(5, 5, 5, 0), 0, 0));

        contentPanel.add(priceLabel,
                new GridBagConstraints(0, 7, 1, 1, 0, 0, GridBagConstraints.EAST,
                        GridBagConstraints.NONE, new Insets(5, 0, 5, 5), 0, 0));
        // The panel fills the row, while its FlowLayout with zero gaps keeps the money field at
        // its preferred size on the left.
        contentPanel.add(pricePanel,
                new GridBagConstraints(1, 7, 1, 1, 1, 0, GridBagConstraints.WEST,
                        GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 0), 0, 0));
        contentPanel.add(enabledField,
                new GridBagConstraints(1, 8, 1, 1, 1, 0, GridBagConstraints.WEST,
                        GridBagConstraints.NONE, new Insets(5, 5, 5, 0), 0, 0));

        return contentPanel;
    }
}
