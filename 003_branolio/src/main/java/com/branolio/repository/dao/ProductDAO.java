/*
 * Declares how products are saved, added to, removed from or moved between projects, attached to
 * or detached from an invoice Item, and how listeners are registered.
 */
package com.branolio.repository.dao;

import com.branolio.data.Item;
import com.branolio.data.Product;
import com.branolio.data.Project;
import com.branolio.repository.dao.event.ProductDAOListener;

public interface ProductDAO {
	public void persist(Product product);

	public void attachProduct(Item item, Product product);
	
	public void detachProduct(Product product);

	public void moveProduct(Product product, Project project);

	public void addProduct(Project project,	Product product);

	public void removeProduct(Product product);

	public void addProductDAOListener(ProductDAOListener l);

	public void removeProductDAOListener(ProductDAOListener l);
}
