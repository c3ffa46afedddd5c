/*
 * Manages products that belong to a Project and may be attached to an Item, following the same
 * pattern as ExpenseDAOMemory. Each change edits the owning objects first, journals the product,
 * then fires an event. Moving, attaching and detaching all journal an UPDATE, so only add and
 * remove write CREATE and DELETE entries.
 */
package com.branolio.repository.dao.memory;

import com.branolio.data.Item;
import com.branolio.data.JournalOperation;
import com.branolio.data.Product;
import com.branolio.data.Project;
import com.branolio.repository.dao.AbstractProductDAO;
import com.branolio.repository.dao.DAOAccess;

public class ProductDAOMemory extends AbstractProductDAO {

    public ProductDAOMemory(DAOAccess dao) {
        super(dao);
    }

    @Override
    public void moveProduct(Product product, Project project) {
        // The old project is read before it is detached so fireProductMoved can report the project
        // the product left. The product must already belong to a project.
        Project oldProject =  product.getProject();
        oldProject.removeProduct(product);
        project.addProduct(product);
        this.dao.addJournalEntryAndUpdateObject(product, JournalOperation.UPDATE);
        fireProductMoved(oldProject, product);
    }

    @Override
    public void persist(Product product) {
        this.dao.addJournalEntryAndUpdateObject(product, JournalOperation.UPDATE);
        fireProductChanged(product);
    }

    @Override
    public void attachProduct(Item item, Product product) {
        item.attachProduct(product);
        this.dao.addJournalEntryAndUpdateObject(product, JournalOperation.UPDATE);
        fireProductAttached(item, product);
    }

    @Override
    public void detachProduct(Product product) {
        // detachProduct expects an attached item, and the event still receives that item after the
        // link is cut.
        Item item = product.getItem();
        item.detachProduct(product);
        this.dao.addJournalEntryAndUpdateObject(product, JournalOperation.UPDATE);
        fireProductDetached(item, product);
    }

    @Override
    public void addProduct(Project project, Product product) {
        project.addProduct(product);
        this.dao.addJournalEntryAndUpdateObject(product, JournalOperation.CREATE);
        fireProductAdded(project, product);
    }

    @Override
    public void removeProduct(Product product) {
        Project project = product.getProject();
        project.removeProduct(product);
        this.dao.getJournalEntryDAO().addJournalEntry(product, JournalOperation.DELETE);
        fireProductRemoved(project, product);
    }
}
