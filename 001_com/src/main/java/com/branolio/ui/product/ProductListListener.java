/*
 * Keeps one project's product table in step with product DAO events. Each callback compares the
 * table's project with the project named in the event or held by the product, and then adds,
 * removes or updates the row. Added and moved-in products also become the table selection.
 */
package com.branolio.ui.product;

import com.branolio.common.swing.columns.StripedTable;
import com.branolio.data.Product;
import com.branolio.repository.dao.event.ProductDAOEvent;
import com.branolio.repository.dao.event.ProductDAOListener;

/**
 * Keeps the product table of a project in sync with the product DAO events.
 */
class ProductListListener implements ProductDAOListener
{
    private StripedTable selectionList;
    private ProductTableModel tableModel;

    
    
    public ProductListListener(StripedTable selectionList, ProductTableModel tableModel)
    {
        this.selectionList =  selectionList;
        this.tableModel = tableModel;
    }
    
    
    @Override
    public void productMoved(ProductDAOEvent evt)
    {
        Product product = evt.getProduct();
        // On a move, the product already carries its destination project, while evt.getProject()
        // names the other side. A table showing the destination therefore gains and selects the
        // row, and a table showing the event's project loses it.
        if (tableModel.getProject().equals(product.getProject()))
        {
            tableModel.add(product);
            selectionList.setSelectedValue(product);
        }
        else if (tableModel.getProject().equals(evt.getProject()))
        {
            tableModel.remove(product);
        }
    }

    @Override
    public void productAdded(ProductDAOEvent evt)
    {
        Product product = evt.getProduct();
        // Added products are matched by the event's project, not the product's.
        if (tableModel.getProject().equals(evt.getProject()))
        {
            tableModel.add(product);
            selectionList.setSelectedValue(product);
        }
        
    }
    
    @Override
    public void productRemoved(ProductDAOEvent evt)
    {
        Product product = evt.getProduct();
        // Removal is also matched by the event's project, which still identifies the table the
        // product left.
        if (tableModel.getProject().equals(evt.getProject()))
        {
            tableModel.remove(product);
        }
    }
    
    @Override
    public void productChanged(ProductDAOEvent evt)
    {
        Product product = evt.getProduct();
        // Changes, attachments and detachments keep the row in place and only refresh it, matched
        // by the product's own project.
        if (tableModel.getProject().equals(product.getProject()))
        {
            tableModel.update(product);
        }
    }
    
    @Override
    public void productAttached(ProductDAOEvent evt)
    {
        Product product = evt.getProduct();
        if (tableModel.getProject().equals(product.getProject()))
        {
            tableModel.update(product);
        }
    }
    
    @Override
    public void productDetached(ProductDAOEvent evt)
    {
        Product product = evt.getProduct();
        if (tableModel.getProject().equals(product.getProject()))
        {
            tableModel.update(product);
        }
    }
}
