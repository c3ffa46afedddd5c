/*
 * Models a named, priced category of items that belongs to a business, with factory methods that
 * build expense or service categories already enabled. The item type, quantity type and unit of
 * measure getters fill in defaults when the stored field is null, so callers get a value even for
 * records that lack one. makeCopy and copyFrom carry over only the descriptive fields, and
 * compareTo orders categories by name. A separate integer field holds an older type value.
 */
package com.branolio.data;

import com.branolio.common.money.Money;
import com.branolio.data.A.A;

public class ItemCategory implements BaseObject, A, Comparable {
	
	private Long id;
	private Business business;
	private String name;
	private ItemType itemType;
	private QuantityType quantityType;
	private String unitOfMeasure;
	private Money price;
	private Boolean enabled;
	
	public ItemCategory() {
		
	}
	
	/**
	 * Used only by the factories and makeCopy, so id and business stay null until set.
	 */
	private ItemCategory(String name, ItemType itemType, QuantityType quantityType, String unitOfMeasure, Money price,
			Boolean enabled) {
		this.name = name;
		this.itemType = itemType;
		this.quantityType = quantityType;
		this.unitOfMeasure = unitOfMeasure;
		this.price = price;
		this.enabled = enabled;
	}
	
	public static ItemCategory createExpenseCategory(String name, String unitOfMeasure, Money price) {
		// Expense categories are always counted in units, so callers choose only the name, unit
		// and price.
		return new ItemCategory(name, ItemType.EXPENSE, QuantityType.UNITS, unitOfMeasure, price, Boolean.TRUE);
	}
	
	public static ItemCategory createServiceCategory(String name, QuantityType quantityType, String unitOfMeasure, Money price) {
		return new ItemCategory(name, ItemType.SERVICE, quantityType, unitOfMeasure, price, Boolean.TRUE);
	}

	public A makeCopy() {
		// Values are read through the getters, so null fields become their defaults in the copy.
		// For example, a null unit with HOURS becomes "hour". The id and business are not carried
		// over.
		return new ItemCategory(getName(), getItemType(), getQuantityType(), getUnitOfMeasure(), getPrice(), isEnabled());
	}

	public void copyFrom(A that) {
		// A null argument or one of another type is ignored, leaving this object unchanged.
		if (that != null && (that instanceof ItemCategory)) {
			ItemCategory other = (ItemCategory)that;
			
			setName(other.getName());
			setItemType(other.getItemType());
			setQuantityType(other.getQuantityType());
			setUnitOfMeasure(other.getUnitOfMeasure());
			setPrice(other.getPrice());
			setEnabled(other.isEnabled());
		}
	}
	
	/**
	 * Returns the same field as isEnabled, and the value may be null.
	 */
	public Boolean getEnabled() {
		return enabled;
	}
	
	public Boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(Boolean enabled) {
		this.enabled = enabled;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public ItemType getItemType() {
		// A category stored without an item type is reported as SERVICE.
		if (itemType == null) {
			return ItemType.SERVICE;
		}
		return itemType;
	}

	public void setItemType(ItemType itemType) {
		this.itemType = itemType;
	}

	public Money getPrice() {
		return price;
	}

	public void setPrice(Money price) {
		this.price = price;
	}

	public Business getBusiness() {
		return business;
	}

	public void setBusiness(Business business) {
		this.business = business;
	}

	public QuantityType getQuantityType() {
		if (quantityType == null) {
			return QuantityType.UNITS;
		}
		return quantityType;
	}

	public void setQuantityType(QuantityType quantityType) {
		this.quantityType = quantityType;
	}

	public void setUnitOfMeasure(String unitOfMeasure) {
		this.unitOfMeasure = unitOfMeasure;
	}

	public String getUnitOfMeasure() {
		// With no stored unit, the unit comes from the quantity type: UNITS gives "unit", HOURS
		// gives "hour" and any other type gives an empty string. A stored value is returned
		// unchanged.
		if (unitOfMeasure == null) {
			if (getQuantityType().equals(QuantityType.UNITS)) {
				return "unit";
			}
			else if (getQuantityType().equals(QuantityType.HOURS)) {
				return "hour";
			}
			else {
				return "";
			}
		}
		return unitOfMeasure;
	}
	
	/**
	 * Sorts by name ascending using String.compareTo. Since this object is never null, only a null
	 * argument triggers a null branch, which returns -1 and places this category ahead of it.
	 */
	public int compareTo(Object obj) {
		ItemCategory that = (ItemCategory)this;
		ItemCategory other = (ItemCategory)obj;

		if (that == null && other == null)  {
			return 0;
		}
		else if (that == null) {
			return 1;
		}
		else if (other == null) {
			return -1;
		}
		else {
			return that.getName().compareTo(other.getName());
		}
	}
	
	@Override
	public String toString() {
		return getName();
	}	
	
	
	
	// Values for the older type field kept in oldType
	public static final Integer NONE = new Integer(0);
	public static final Integer FLAT = new Integer(1);
	public static final Integer HOURLY = new Integer(2);
	
	/**
	 * Kept apart from itemType, and nothing in this class converts between the two.
	 */
	private Integer oldType;

	public Integer getOldType() {
		return oldType;
	}

	public void setOldType(Integer oldType) {
		this.oldType = oldType;
	}
	
	


}
