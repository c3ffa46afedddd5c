/*
 * Supplies the rows and columns of a project's product table: one row per product of the project,
 * with columns read from product getters. The column ids, names, types and the getValueAt switch
 * are parallel arrays indexed the same way. ProductListListener calls add, remove and update to
 * keep the rows current.
 */
package com.branolio.ui.product;

import com.branolio.common.swing.columns.FilteredTableModel;
import static com.branolio.common.I18nSupport.getString;

import com.branolio.common.money.Money;
import com.branolio.data.CatalogItem;
import com.branolio.data.Invoice;
import com.branolio.data.Person;
import com.branolio.data.Product;
import com.branolio.data.Project;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Table model listing the products of a project.
 */
class ProductTableModel extends FilteredTableModel
{
    /**
     * May be null, in which case the table is empty.
     */
    private Project project;
    
    
    public ProductTableModel(Project project)
    {
        this.project = project;
        // The project must be assigned before rebuild, since getAllObjects reads it.
        rebuild();
        refresh();
    }

    public Project getProject()
    {
        return project;
    }
    
    @Override
    protected List getAllObjects()
    {
       // A null project yields an empty list rather than an exception.
       if (project == null)
       {
           return new ArrayList();
       }
        
        // Copied into a new list, so the model's row list is separate from the project's own
        // collection although the elements are shared.
        List<Product> products = new ArrayList<Product>();
        for (Product product : project.getProducts())
        {
            products.add(product);
        }
        return products;
    }
    
    @Override
    public String getMaximumWidthColumnId()
    {
        // The name column is the one reported as the widest.
        return "product.name";
    }
    
    /**
     * Exposes the taxes column id on its own, separate from the full id list.
     */
    public String[] getTaxesColumnIds()
    {
        return new String[] { "taxes" };
    }
    
    public String[] getCreatorColumnIds()
    {
        return new String[] { "product.creator" };
    }
    
    @Override
    protected String[] createColumnIds()
    {
        // The order here fixes the column index for every parallel array. For example, index 4 is
        // "product.price", typed Money in createColumnTypes, named from the same key, and read by
        // getPrice in getValueAt.
        return new String[] { 
                "product.date", 
                "product.name", 
                "product.creator",
                "item.catalogItem",
                "product.price", 
                "product.quantity", 
                "product.unitofmeasure.short",
                "product.total",
                "product.status.invoiced",
                "invoice",
                "taxes",
                }; 
    }
    
    @Override
    protected String[] createHiddenByDefaultColumnIds()
    {
        // Only date, name, price, quantity, unit of measure and total are visible by default.
        return new String[] { "product.creator", "item.catalogItem", "product.status.invoiced", "invoice", "taxes"};
    }
    
    @Override
    protected String[] createColumnNames()
    {
        // Each name is the localized string for the id at the same position.
        return new String[] { 
                getString("product.date"), 
                getString("product.name"), 
                getString("product.creator"),
                getString("item.catalogItem"),
                getString("product.price"), 
                getString("product.quantity"), 
                getString("product.unitofmeasure.short"),
                getString("product.total"),
                getString("product.status.invoiced"),
                getString("invoice"),
                getString("taxes")};
    }
    
    @Override
    protected Class[] createColumnTypes()
    {
        return new Class[] { 
                Date.class,
                String.class,
                Person.class,
                CatalogItem.class,
                Money.class,
                BigDecimal.class,
                String.class,
                Money.class,
                Boolean.class,
                Invoice.class,
                String.class
        };
    }
    
    
    
    @Override
    public Object getValueAt(int rowIndex, int columnIndex)
    {
        // Every row object is expected to be a Product.
        Product product = (Product)getRowValue(rowIndex);
        switch (columnIndex)
        {
            case 0 :
                return product.getDate();
            case 1 :
                return product.getName();
            case 2 :
                return product.getCreator();
            case 3 : 
                return product.getCatalogItem();
            case 4 : 
                return product.getPrice();
            case 5 : 
                return product.getQuantity();
            case 6 :
                return product.getUnitOfMeasure();
            case 7 : 
                return product.getTotal();
            case 8 :
                return product.isInvoiced();
            case 9 :
                // The invoice is reached only through the product's item, so a product without an
                // item shows no invoice.
                return product.getItem() != null? product.getItem().getInvoice() : null;
            case 10 :
                return product.getProjectRecordTaxGroup();
            // Any index outside 0 to 10 yields null.
            default : 
                return null;
        }
    }
}
