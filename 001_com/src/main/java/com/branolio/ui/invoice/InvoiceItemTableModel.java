/*
 * Supplies the rows of an invoice's item table. getAllObjects hands the base FilteredTableModel a
 * copy of the invoice's items, and getValueAt maps each row to eight columns whose ids, headers
 * and types are declared in three parallel arrays. setInvoice swaps the invoice and calls refresh
 * so the rows are rebuilt.
 */
package com.branolio.ui.invoice;

import com.branolio.common.swing.columns.FilteredTableModel;
import com.branolio.common.I18nSupport;
import com.branolio.common.money.Money;
import com.branolio.data.Invoice;
import com.branolio.data.Item;
import com.branolio.data.Project;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

class InvoiceItemTableModel extends FilteredTableModel {

    private Invoice invoice;

    /**
     * With no invoice yet, the model refreshes to an empty row set.
     */
    public InvoiceItemTableModel() {
        refresh();
    }

    public void setInvoice(Invoice invoice) {
        this.invoice = invoice;
        refresh();
    }

    @Override
    protected List getAllObjects() {
        if (invoice == null) {
            return new ArrayList();
        }
        // A new ArrayList, so the row list held by the base class is separate from the invoice's
        // own collection.
        return new ArrayList<Item>(invoice.getItems());
    }

    public String[] getTaxColumnIds() {
        return new String[]{"taxes"};
    }

    @Override
    public String getMaximumWidthColumnId() {
        return "item.name";
    }

    /**
     * Ids, names and types must stay in the same order as the cases in getValueAt. The last id,
     * taxes, is also the one getTaxColumnIds reports.
     */
    @Override
    protected String[] createColumnIds() {
        return new String[]{"item.name", "project", "item.type", "item.quantity", "item.unitofmeasure.short", "item.price", "item.total", "taxes"};
    }

    @Override
    protected String[] createColumnNames() {
        return new String[]{I18nSupport.getString("item.name"),
                I18nSupport.getString("project"),
                I18nSupport.getString("item.type"),
                I18nSupport.getString("item.quantity"),
                I18nSupport.getString("item.unitofmeasure.short"),
                I18nSupport.getString("item.price"),
                I18nSupport.getString("item.total"),
                I18nSupport.getString("taxes")};
    }

    @Override
    protected Class<?>[] createColumnTypes() {
        return new Class<?>[]{Item.class, Project.class, String.class, BigDecimal.class, String.class, Money.class, Money.class, String.class};
    }

    /**
     * Checks the flags in a fixed order and returns the first match, so an item that is both
     * service and expense is labelled service. An item with none of the four flags is regular.
     */
    private static String getItemTypeLabel(Item item) {
        if (item.isServiceItem()) {
            return I18nSupport.getString("item.type.service");
        }
        if (item.isExpenseItem()) {
            return I18nSupport.getString("item.type.expense");
        }
        if (item.isProductItem()) {
            return I18nSupport.getString("item.type.product");
        }
        if (item.isMileageItem()) {
            return I18nSupport.getString("item.type.mileage");
        }

        return I18nSupport.getString("item.type.regular");
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        Item object = (Item) getRowValue(rowIndex);

        switch (columnIndex) {
            case 0:
                // Column 0 returns the Item itself, matching its declared Item type, so whatever
                // renderer is registered for Item draws it.
                return object;
            case 1:
                return object.getProject();
            case 2:
                return getItemTypeLabel(object);
            case 3:
                return object.getQuantity();
            case 4:
                return object.getUnitOfMeasure();
            case 5:
                return object.getPrice();
            case 6:
                return object.getTotal();
            case 7:
                return object.getProjectRecordTaxGroup();
        }

        return null;
    }

}
