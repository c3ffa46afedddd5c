/*
 * Shared form for entering a product. The constructor reads catalogItemCombo right after the super
 * call, so the base constructor must already have run createContentPanel, which builds every
 * widget and wires the listeners. Subclasses use populateFields to copy a product into the widgets
 * and applyToProduct to copy the widgets back. Listeners keep the form consistent: picking a
 * catalog item fills empty text fields and sets the unit and price, price and quantity edits feed
 * the discount labels, the name decides whether OK is enabled, and a project change decides
 * whether the tax-exempt box shows. doInputAction here only creates a catalog item, when the user
 * asks for one.
 */
package com.branolio.ui.product;

import com.branolio.common.I18nSupport;
import com.branolio.common.money.Money;
import com.branolio.common.swing.AmountField;
import com.branolio.common.swing.FocusUtil;
import com.branolio.common.swing.JXTextArea;
import com.branolio.common.swing.UndoableTextField;
import com.branolio.data.Business;
import com.branolio.data.CatalogItem;
import com.branolio.data.Client;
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
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public abstract class ProductDialog extends BaseDialog {
    protected JLabel projectLabel;
    protected ProjectLinkLabel projectField;
    protected UndoableTextField nameField;
    /**
     * Its model holds null first and then the active catalog items; a null selection means the
     * product is linked to no catalog item.
     */
    protected JComboBox catalogItemCombo;
    protected JXTextArea descriptionArea;
    protected MoneyField priceField;
    /**
     * Editable, so the unit may be free text as well as one of the listed units.
     */
    protected JComboBox unitCombo;
    protected AmountField quantityField;
    protected QuantityDiscountLabel quantityDiscountField;
    protected DiscountLabel priceDiscountField;
    protected JCheckBox taxExemptCheck;
    /**
     * Shown only while no catalog item is selected, because only then can the entered values
     * become a new catalog item.
     */
    protected JCheckBox addCatalogItemCheck;

    public ProductDialog(Frame parent, String title, boolean input) {
        super(parent, title, input);

        List<CatalogItem> itemList = Repository.getInstance().getData().getCatalogItemsActive();
        // Sorting uses CatalogItem's natural order and runs before the null entry is added, so
        // "none" always stays first.
        Collections.sort(itemList);

        // a leading null entry stands for "no catalog item"
        List<CatalogItem> itemWithNone = new ArrayList<CatalogItem>();
        itemWithNone.add(null);
        itemWithNone.addAll(itemList);
        // The combo box model copies the array into its own storage, so addElement in
        // doInputAction extends the model and leaves the item list alone.
        this.catalogItemCombo.setModel(new DefaultComboBoxModel<Object>(itemWithNone.toArray()));

        // Focus starts on the name because it is the only field OK depends on.
        FocusUtil.requestFocusWhenOpened(this, this.nameField);
    }

    /**
     * The catalog item is selected after the name is set but before the description, price and
     * unit. The item listener therefore keeps a non-empty name, and its writes to the other fields
     * are then replaced by the product's own values. An empty product name would be filled from
     * the item.
     */
    protected void populateFields(Product product) {
        this.nameField.setText(product.getName());
        this.catalogItemCombo.setSelectedItem(product.getCatalogItem());
        this.descriptionArea.setText(product.getDescription());
        this.priceField.setMoney(product.getRegularPrice());
        // Price is always shown per single unit here, whatever unit of measure is chosen.
        this.priceField.setQuantityType(QuantityType.UNIT);
        this.quantityField.setAmount(product.getRegularQuantity());
        this.unitCombo.setSelectedItem(product.getUnitOfMeasure());
        // The discount labels get the regular, undiscounted price and quantity as the base their
        // discounts apply to.
        this.priceDiscountField.setAmount(product.getRegularPrice());
        this.priceDiscountField.setDiscount(product.getPriceDiscount());
        this.quantityDiscountField.setAmount(product.getRegularQuantity());
        this.quantityDiscountField.setDiscount(product.getQuantityDiscount());
        this.taxExemptCheck.setSelected(product.getTaxExempt());
    }

    /**
     * Writes every widget back onto the product, including the two discounts held by the labels.
     * Regular price and quantity are stored as entered. The unit is taken through toString of the
     * combo selection, so text typed into the editable combo is stored as it is.
     */
    protected void applyToProduct(Product product) {
        String name = this.nameField.getText();
        CatalogItem catalog = (CatalogItem) this.catalogItemCombo.getSelectedItem();
        String description = this.descriptionArea.getText();
        Money price = this.priceField.getMoney();
        BigDecimal quantity = this.quantityField.getAmount();
        String unit = this.unitCombo.getSelectedItem().toString();
        Boolean taxExempt = this.taxExemptCheck.isSelected();

        product.setName(name);
        product.setCatalogItem(catalog);
        product.setDescription(description);
        product.setTaxExempt(taxExempt);
        product.setRegularPrice(price);
        product.setRegularQuantity(quantity);
        product.setUnitOfMeasure(unit);
        product.setQuantityDiscount(this.quantityDiscountField.getDiscount());
        product.setPriceDiscount(this.priceDiscountField.getDiscount());
    }

    /**
     * The box shows only when the client's business has taxes enabled and the client itself is not
     * tax exempt. For example, taxes enabled and client not exempt gives a visible box, while an
     * exempt client hides it. pack resizes the dialog to fit the change.
     */
    protected void updateTaxExemptVisibility(Client client) {
        Business business = client.getBusiness();
        this.taxExemptCheck.setVisible(business.isTaxesEnabled() && !client.isTaxExempt());
        this.pack();
    }

    @Override
    protected JPanel createContentPanel() {
        // Builds the widgets, their listeners and the grid. The catalog listener refers to widgets
        // created further down, so the catalog selection must not change until they all exist.
        this.projectLabel = new JLabel(I18nSupport.getStringWithColon("project"));
        JLabel nameLabel = new JLabel(I18nSupport.getStringWithColon("product.name"));
        JLabel catalogItemLabel = new JLabel(I18nSupport.getStringWithColon("item.catalogItem"));
        JLabel priceLabel = new JLabel(I18nSupport.getStringWithColon("product.price"));
        JLabel quantityLabel = new JLabel(I18nSupport.getStringWithColon("product.quantity"));
        JLabel descriptionLabel = new JLabel(I18nSupport.getStringWithColon("product.description"));
        this.projectField = new ProjectLinkLabel();
        this.projectField.setBillableOnly(true);
        // Reacts only to a non-null project and takes the client from it. A cleared project leaves
        // the box as it was.
        this.projectField.addPropertyChangeListener("project", new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                Project project = ProductDialog.this.projectField.getProject();
                if (project != null)
                    ProductDialog.this.updateTaxExemptVisibility(project.getClient());
            }
        });
        this.nameField = new UndoableTextField();
        this.catalogItemCombo = new JComboBox();
        // Shows an item as name, price and unit, for example "Design (50.00 / hour)", and shows
        // the null entry as the localized "none" text.
        this.catalogItemCombo.setRenderer(new DefaultListCellRenderer() {
            @Override
            public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
                JLabel label = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
                if (value != null) {
                    CatalogItem item = (CatalogItem) value;
                    label.setText(item.getName() + " (" + item.getPrice() + " / " + item.getUnitOfMeasure() + ")");
                } else
                    label.setText(I18nSupport.getString("item.catalogItem.none"));
                return label;
            }
        });
        // JComboBox fires a deselect and a select event for one change, so this runs twice. It
        // reads the current selection rather than the event item, so both runs produce the same
        // result.
        this.catalogItemCombo.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                CatalogItem selectedItem = (CatalogItem) ProductDialog.this.catalogItemCombo.getSelectedItem();
                if (selectedItem != null) {
                    // Name and description are filled only when empty, so text the user typed is
                    // kept. Unit and price are always overwritten by the item's values.
                    if (ProductDialog.this.nameField.getText().length() == 0)
                        ProductDialog.this.nameField.setText(selectedItem.getName());
                    if (ProductDialog.this.descriptionArea.getText().length() == 0)
                        ProductDialog.this.descriptionArea.setText(selectedItem.getDescription());
                    ProductDialog.this.unitCombo.setSelectedItem(selectedItem.getUnitOfMeasure());
                    ProductDialog.this.priceField.setMoney(selectedItem.getPrice());
                } else {
                    // Choosing "none" clears the unit and resets the price to an empty Money.
                    ProductDialog.this.unitCombo.setSelectedItem("");
                    ProductDialog.this.priceField.setMoney(new Money());
                }
                ProductDialog.this.addCatalogItemCheck.setVisible(selectedItem == null);
                ProductDialog.this.pack();
            }
        });
        this.priceField = new MoneyField();
        this.descriptionArea = new JXTextArea(5, 35);
        this.descriptionArea.setLineWrap(true);
        this.descriptionArea.setWrapStyleWord(true);
        this.quantityField = new AmountField();
        this.unitCombo = new JComboBox();
        this.unitCombo.setEditable(true);
        // The unit choices come from the units already used by items. The default selection is the
        // UNIT type's text.
        this.unitCombo.setModel(new DefaultComboBoxModel(Repository.getInstance().getDAOAccess().getItemDAO().getItemUnitsOfMeasure().toArray()));
        this.unitCombo.setSelectedItem(QuantityType.UNIT.toString());
        this.taxExemptCheck = new JCheckBox(I18nSupport.getString("product.taxexempt"));
        // Stays hidden until a project is set and its client's tax settings are known.
        this.taxExemptCheck.setVisible(false);
        // Any insert, removal or attribute change in the name re-evaluates the OK button.
        this.nameField.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void changedUpdate(DocumentEvent e) {
                ProductDialog.this.updateOkButton();
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                ProductDialog.this.updateOkButton();
            }

            @Override
            public void insertUpdate(DocumentEvent e) {
                ProductDialog.this.updateOkButton();
            }
        });
        this.updateOkButton();
        this.addCatalogItemCheck = new JCheckBox(I18nSupport.getString("item.catalogItem.action.add"));
        this.quantityDiscountField = new QuantityDiscountLabel(QuantityType.UNIT);
        this.quantityDiscountField.setAmount(this.quantityDiscountField.getAmount());
        this.priceDiscountField = new DiscountLabel();
        this.priceDiscountField.setAmount(this.priceDiscountField.getAmount());

        JPanel pricePanel = new JPanel();
        // FlowLayout alignment 0 is LEFT with no gaps, so the field sits flush at the start of its
        // cell.
        pricePanel.setLayout(new FlowLayout(0, 0, 0));
        pricePanel.add(this.priceField);
        // Each new price becomes the base of the price discount label, so its discounted value
        // follows the regular price.
        this.priceField.addPropertyChangeListener("amount", new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                ProductDialog.this.priceDiscountField.setAmount(ProductDialog.this.priceField.getMoney());
            }
        });
        // The quantity discount label tracks the regular quantity in the same way.
        this.quantityField.addPropertyChangeListener("amount", new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                ProductDialog.this.quantityDiscountField.setAmount(ProductDialog.this.quantityField.getAmount());
            }
        });

        JPanel quantityPanel = new JPanel();
        quantityPanel.setLayout(new FlowLayout(0, 0, 0));
        quantityPanel.add(this.quantityField);
        quantityPanel.add(Box.createHorizontalStrut(5));
        quantityPanel.add(this.unitCombo);

        JPanel parent = new JPanel();
        parent.setLayout(new GridBagLayout());
        // Labels sit in column 0, right-aligned, and fields in column 1. GridBagLayout gives empty
        // rows no height, so the gaps in row numbers (4, 8, 12) add no space.
        parent.add(projectLabel, new GridBagConstraints(0, 0, 1, 1, 0D, 0D, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        parent.add(projectField, new GridBagConstraints(1, 0, 2, 1, 1D, 0D, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
        parent.add(nameLabel, new GridBagConstraints(0, 1, 1, 1, 0D, 0D, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        parent.add(nameField, new GridBagConstraints(1, 1, 2, 1, 1D, 0D, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
        parent.add(catalogItemLabel, new GridBagConstraints(0, 2, 1, 1, 0D, 0D, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        parent.add(catalogItemCombo, new GridBagConstraints(1, 2, 2, 1, 1D, 0D, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        // The add-to-catalog box has no top inset so it sits tight under the combo it belongs to.
        parent.add(addCatalogItemCheck, new GridBagConstraints(1, 3, 2, 1, 1D, 0D, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 5, 5), 0, 0));
        parent.add(descriptionLabel, new GridBagConstraints(0, 4, 1, 1, 0D, 0D, GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        // Only the description cell has vertical weight and fills both ways, so it takes all extra
        // height when the dialog grows.
        parent.add(new JScrollPane(this.descriptionArea), new GridBagConstraints(1, 4, 2, 1, 1d, 1d, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));

        parent.add(quantityLabel, new GridBagConstraints(0, 8, 1, 1, 0D, 0D, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        parent.add(quantityPanel, new GridBagConstraints(1, 8, 1, 1, 1D, 0D, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
        parent.add(this.quantityDiscountField, new GridBagConstraints(1, 9, 1, 1, 1D, 0D, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 0, 0));

        parent.add(priceLabel, new GridBagConstraints(0, 12, 1, 1, 0D, 0D, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        parent.add(pricePanel, new GridBagConstraints(1, 12, 1, 1, 1D, 0D, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
        parent.add(this.priceDiscountField, new GridBagConstraints(1, 13, 1, 1, 1D, 0D, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 0, 0));

        parent.add(this.taxExemptCheck, new GridBagConstraints(1, 14, 1, 1, 0D, 0D, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));

        return parent;
    }

    @Override
    protected boolean isInputValid() {
        // A project is required only while the project field is visible. Without one, a warning is
        // shown and false keeps the dialog open.
        if (this.projectField.isVisible()) {
            Project project = this.projectField.getProject();
            if (project == null)
                JOptionPane.showMessageDialog(this, I18nSupport.getString("product.message.noproject"), this.getTitle(), JOptionPane.WARNING_MESSAGE);
            return project != null;
        }
        return true;
    }

    private void updateOkButton() {
        // Any non-empty name enables OK, including one made only of spaces.
        boolean filled = this.nameField.getText().length() != 0;
        this.okButton.setEnabled(filled);
    }

    @Override
    protected void doInputAction() {
        // Runs only with no catalog item selected and the add box ticked. Otherwise nothing is
        // saved here.
        if (this.catalogItemCombo.getSelectedItem() == null && this.addCatalogItemCheck.isSelected()) {
            String name = this.nameField.getText();
            String description = this.descriptionArea.getText();
            String unit = this.unitCombo.getSelectedItem().toString();
            Money price = this.priceField.getMoney();

            CatalogItem item = new CatalogItem();
            item.setEnabled(true);
            item.setName(name);
            item.setDescription(description);
            item.setPrice(price);
            item.setUnitOfMeasure(unit);
            item.setCreated(new Date());
            // getData returns the Business that owns the catalog, the same object whose active
            // items fill the combo.
            Business business = Repository.getInstance().getData();
            Repository.getInstance().getDAOAccess().getItemDAO().addCatalogItem(business, item);

            ((DefaultComboBoxModel) this.catalogItemCombo.getModel()).addElement(item);
            this.catalogItemCombo.setSelectedItem(item);
        }
    }

}
