/*
 * Keeps a product table model in step with product DAO events for the model's project by adding,
 * removing or refreshing rows, and selects products that arrive. Added and removed events are
 * matched on the event's project. Changed, attached and detached events are matched on the
 * product's own project.
 */
package com.branolio.ui.product;

import com.branolio.common.swing.columns.StripedTable;
import com.branolio.data.Product;
import com.branolio.repository.dao.event.ProductDAOEvent;
import com.branolio.repository.dao.event.ProductDAOListener;

class ProductTableSync implements ProductDAOListener {

    private StripedTable table;
    private ProductTableModel model;

    public ProductTableSync(StripedTable table, ProductTableModel model) {
        this.table = table;
        this.model = model;
    }

    /**
     * A product whose current project is this model's is added and selected. Otherwise, if the
     * event's project is this model's, the product is removed.
     */
    public void productMoved(ProductDAOEvent event) {
        Product product = event.getProduct();
        if (model.getProject().equals(product.getProject())) {
            model.add(product);
            table.setSelectedValue(product);
        } else if (model.getProject().equals(event.getProject())) {
            model.remove(product);
        }
    }

    public void productAdded(ProductDAOEvent event) {
        Product product = event.getProduct();
        // New rows are also selected in the table, so a copy made with the Copy button becomes the
        // selection.
        if (model.getProject().equals(event.getProject())) {
            model.add(product);
            table.setSelectedValue(product);
        }
    }

    public void productRemoved(ProductDAOEvent event) {
        Product product = event.getProduct();
        if (model.getProject().equals(event.getProject())) {
            model.remove(product);
        }
    }

    /**
     * Changed, attached and detached events all just refresh the product's row when it belongs to
     * this project.
     */
    public void productChanged(ProductDAOEvent event) {
        Product product = event.getProduct();
        if (model.getProject().equals(product.getProject())) {
            model.update(product);
        }
    }

    public void productAttached(ProductDAOEvent event) {
        Product product = event.getProduct();
        if (model.getProject().equals(product.getProject())) {
            model.update(product);
        }
    }

    public void productDetached(ProductDAOEvent event) {
        Product product = event.getProduct();
        if (model.getProject().equals(product.getProject())) {
            model.update(product);
        }
    }
}
