/*
 * Table model for the products of one project: each product of the project becomes a row, mapped
 * to eight columns, three of them hidden by default. The column ids, names, types and values are
 * four parallel arrays, so adding or moving a column means changing the same index in all four. It
 * also sums product totals, which the panel's total label uses.
 */
package com.branolio.ui.product;

import com.branolio.common.I18nSupport;
import com.branolio.common.money.Money;
import com.branolio.common.money.MoneyBag;
import com.branolio.common.swing.columns.FilteredTableModel;
import com.branolio.data.CatalogItem;
import com.branolio.data.Invoice;
import com.branolio.data.Product;
import com.branolio.data.Project;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class ProductTableModel extends FilteredTableModel {

    /**
     * May be null, in which case getAllObjects supplies no rows.
     */
    private Project project;

    public ProductTableModel(Project project) {
        this.project = project;

        rebuild();
        refresh();
    }

    public Project getProject() {
        return project;
    }

    /**
     * Copies the project's products into a new list, one row per product in iteration order. A
     * null project yields an empty list.
     */
    protected List getAllObjects() {
        if (project == null) {
            return new ArrayList();
        }

        List rslt = new ArrayList();

        for (Product product : project.getProducts()) {
            rslt.add(product);
        }

        return rslt;
    }

    /**
     * Adds each product's total into one MoneyBag, iterating the model's inherited objects list
     * rather than the project, so the sum follows the model's current rows. An empty list gives an
     * empty bag.
     */
    public MoneyBag getProductTotal() {
        MoneyBag result = new MoneyBag();
        for (Iterator iterator = objects.iterator(); iterator.hasNext();) {
            Product product = (Product) iterator.next();
            result.add(product.getTotal());
        }

        return result;
    }

    // Implements FilteredTableModel ----------------------------------------------------------------------------------

    public String getMaximumWidthColumnId() {
        return "product.name";
    }

    protected String[] createColumnIds() {
        return new String[]{
            "product.name",
            "item.catalogItem",
            "product.price",
            "product.quantity",
            "product.unitofmeasure.short",
            "product.total",
            "product.status.invoiced",
            "invoice"
        };
    }

    /**
     * Catalog item, invoiced flag and invoice start hidden; each id here is one of the ids listed
     * in createColumnIds.
     */
    protected String[] createHiddenByDefaultColumnIds() {
        return new String[]{
            "item.catalogItem",
            "product.status.invoiced",
            "invoice"
        };
    }

    protected String[] createColumnNames() {
        return new String[]{
            I18nSupport.getString("product.name"),
            I18nSupport.getString("item.catalogItem"),
            I18nSupport.getString("product.price"),
            I18nSupport.getString("product.quantity"),
            I18nSupport.getString("product.unitofmeasure.short"),
            I18nSupport.getString("product.total"),
            I18nSupport.getString("product.status.invoiced"),
            I18nSupport.getString("invoice")
        };
    }

    /**
     * Types line up by index with the ids; for example, index 2 "product.price" is Money and index
     * 6 "product.status.invoiced" is Boolean.
     */
    protected Class[] createColumnTypes() {
        return new Class[]{
            String.class,
            CatalogItem.class,
            Money.class,
            BigDecimal.class,
            String.class,
            Money.class,
            Boolean.class,
            Invoice.class
        };
    }

    protected Object[] getColumnValue(Object object) {
        Product product = (Product) object;

        // The invoice column is null for products that are not invoiced; only invoiced ones are
        // asked for their item and its invoice. The boolean autoboxes to match the Boolean column
        // type.
        return new Object[]{
            product.getName(),
            product.getCatalogItem(),
            product.getPrice(),
            product.getQuantity(),
            product.getUnitOfMeasure(),
            product.getTotal(),
            product.isInvoiced(),
            product.isInvoiced() ? (product.getItem()).getInvoice() : null
        };
    }
}
