/*
 * Carries an Item with at most one related Invoice or Task to ItemDAOListener callbacks; getSource
 * returns the Invoice or Task when given, otherwise the Item.
 */
package com.branolio.repository.dao.event;

import com.branolio.data.Invoice;
import com.branolio.data.Item;
import com.branolio.data.Task;

import java.util.EventObject;

public class ItemDAOEvent extends EventObject {
	
	private Invoice invoice;
	private Task task;
	private Item item;
	
	/**
	 * Invoice and task both stay null here.
	 */
	public ItemDAOEvent(Item item) {
		super(item);
		this.item = item;
	}
	
	/**
	 * The invoice is the source, so a null invoice throws IllegalArgumentException.
	 */
	public ItemDAOEvent(Invoice invoice, Item item) {
		super(invoice);
		this.invoice = invoice;
		this.item = item;
	}
	
	public ItemDAOEvent(Task task, Item item) {
		super(task);
		this.task = task;
		this.item = item;
	}
	
	public Invoice getInvoice() {
		return invoice;
	}
	
	public Item getItem() {
		return item;
	}
	
	public Task getTask() {
		return task;
	}

}
