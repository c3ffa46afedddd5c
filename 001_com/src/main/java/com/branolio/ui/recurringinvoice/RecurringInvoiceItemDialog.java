/*
 * Shared base for the new and edit recurring item dialogs. loadItem copies an item into the
 * catalog-linked item form, and applyFields copies the form back. Subclasses call loadItem when
 * opening and applyFields on confirm.
 */
package com.branolio.ui.recurringinvoice;

import com.branolio.common.money.Money;
import com.branolio.data.CatalogItem;
import com.branolio.data.QuantityType;
import com.branolio.data.RecurringInvoiceItem;
import com.branolio.data.TaxGroup;
import com.branolio.ui.item.CatalogLinkedItemDialog;

import java.awt.Dialog;
import java.math.BigDecimal;

public class RecurringInvoiceItemDialog extends CatalogLinkedItemDialog {

	public RecurringInvoiceItemDialog(Dialog owner, String title, boolean modal) {
		super(owner, title, modal);
	}

	/**
	 * The discount fields are seeded with the same regular price and unit count as the plain
	 * fields. The price field is always shown per unit.
	 */
	protected void loadItem(RecurringInvoiceItem item) {
		this.nameField.setText(item.getName());
		this.catalogItemCombo.setSelectedItem(item.getCatalogItem());
		this.descriptionArea.setText(item.getDescription());
		this.priceField.setMoney(item.getRegularPrice());
		this.priceField.setQuantityType(QuantityType.UNIT);
		this.quantityField.setAmount(item.getUnits());
		this.unitCombo.setSelectedItem(item.getUnitOfMeasure());
		this.priceWithDiscountField.setValue(item.getRegularPrice());
		this.priceWithDiscountField.setPriceDiscount(item.getPriceDiscount());
		this.quantityWithDiscountField.setAmount(item.getUnits());
		this.quantityWithDiscountField.setDiscount(item.getQuantityDiscount());
		this.taxGroupField.setSelectedTaxGroup(item.getTaxGroup());
		this.taxableCheckBox.setSelected(item.isTaxable());
	}

	/**
	 * Requires a selected unit, since its toString is taken. The taxable checkbox reaches the item
	 * only through the tax-group-enabled flag below.
	 */
	protected void applyFields(RecurringInvoiceItem item) {

		String nameT = this.nameField.getText();
		CatalogItem catalogItemT = (CatalogItem) this.catalogItemCombo
				.getSelectedItem();
		String descriptionT = this.descriptionArea.getText();
		Money priceT = this.priceField.getMoney();
		BigDecimal quantityT = this.quantityField.getAmount();
		String unitOfMeasureT = this.unitCombo.getSelectedItem().toString();

		TaxGroup taxGroup = this.taxGroupField.getSelectedTaxGroup();
		boolean taxable = taxableCheckBox.isSelected();

		item.setName(nameT);
		item.setCatalogItem(catalogItemT);
		item.setDescription(descriptionT);
		// Same as "not taxable, or a tax group is chosen". Taxable with no group gives false, and
		// every other combination gives true.
		item.setTaxGroupEnabled((taxable && taxGroup != null) || !taxable);
		item.setTaxGroup(taxGroup);

		item.setRegularPrice(priceT);
		item.setUnits(quantityT);
		item.setUnitOfMeasure(unitOfMeasureT);
		item.setQuantityDiscount(quantityWithDiscountField.getDiscount());
		item.setPriceDiscount(priceWithDiscountField.getPriceDiscount());
	}
}
