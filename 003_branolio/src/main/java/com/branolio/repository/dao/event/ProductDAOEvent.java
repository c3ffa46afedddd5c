/*
 * Carries a Product with at most one related Item or Project to ProductDAOListener callbacks;
 * getSource returns the Item or Project when given, otherwise the Product.
 */
package com.branolio.repository.dao.event;

import com.branolio.data.Item;
import com.branolio.data.Product;
import com.branolio.data.Project;

import java.util.EventObject;

public class ProductDAOEvent extends EventObject {
	
	private Item item;
	private Project project;
	private Product product;
	
	/**
	 * Item and project stay null, so getItem and getProject return null.
	 */
	public ProductDAOEvent(Product product) {
		super(product);
		this.product = product;
	}
	
	/**
	 * The item is the source, so a null item throws IllegalArgumentException.
	 */
	public ProductDAOEvent(Item item, Product product) {
		super(item);
		this.item = item;
		this.product = product;
	}
	
	public ProductDAOEvent(Project project, Product product) {
		super(project);
		this.project = project;
		this.product = product;
	}
	
	public Item getItem() {
		return item;
	}
	
	public Project getProject() {
		return project;
	}
	
	public Product getProduct() {
		return product;
	}

}
