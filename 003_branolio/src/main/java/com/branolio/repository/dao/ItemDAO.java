/*
 * Declares how invoice items are saved, added to or removed from an Invoice, and linked to a Task.
 * It also covers listener registration and the save, add and remove of catalog items for a
 * Business.
 */
package com.branolio.repository.dao;

import com.branolio.data.Business;
import com.branolio.data.CatalogItem;
import com.branolio.data.Invoice;
import com.branolio.data.Item;
import com.branolio.data.Task;
import com.branolio.repository.dao.event.ItemDAOListener;

import java.util.List;

public interface ItemDAO {

	List<String> getItemUnitsOfMeasure();

	public void persist(Item item);
	
	public void addItem(Invoice invoice, Item item);

	public void removeItem(Item item);

	public void attachItem(Task task, Item item);
	
	public void detachItem(Item item);

	public void addItemDAOListener(ItemDAOListener l);

	public void removeItemDAOListener(ItemDAOListener l);

	/**
	 * This persist overload is chosen when the argument is a CatalogItem rather than an Item.
	 */
	public void persist(CatalogItem item);

	public void addCatalogItem(Business bus, CatalogItem item);

	public void removeCatalogItem(CatalogItem item);
}
