/*
 * Manages products in memory. A product belongs to a project, can move between projects, and can
 * be attached to an item. Each method edits the affected owners before its fire call.
 */
package com.branolio.repository.dao.memory;

import com.branolio.data.Item;
import com.branolio.data.Product;
import com.branolio.data.Project;
import com.branolio.repository.dao.AbstractProductDAO;

public class ProductDAOMemory extends AbstractProductDAO {

    /**
     * For a move from project A to project B, the product leaves A and joins B, and
     * fireProductMoved receives A. The target project is not passed to the event.
     */
    public void moveProduct(Product product, Project to) {
        Project from = product.getProject();
        from.removeProduct(product);
        to.addProduct(product);
        fireProductMoved(from, product);
    }

    public void persist(Product product) {
        fireProductChanged(product);
    }

    public void attachProduct(Item item, Product product) {
        item.attachProduct(product);
        fireProductAttached(item, product);
    }

    public void detachProduct(Product product) {
        Item item = product.getItem();
        item.detachProduct(product);
        fireProductDetached(item, product);
    }

    public void addProduct(Project project, Product product) {
        project.addProduct(product);
        fireProductAdded(project, product);
    }

    public void removeProduct(Product product) {
        Project project = product.getProject();
        project.removeProduct(product);
        fireProductRemoved(project, product);
    }
}
