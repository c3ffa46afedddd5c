/*
 * A fixed set of item kinds, each with an id and a localized display name read from I18nSupport
 * when the class loads; getValue maps stored ids back to these shared instances.
 */
package com.branolio.data;

public class ItemType implements Comparable<ItemType> {
	public final static ItemType SERVICE = new ItemType(0, com.branolio.common.I18nSupport.getString("item.type.service"));
	public final static ItemType EXPENSE = new ItemType(1, com.branolio.common.I18nSupport.getString("item.type.expense"));
	public final static ItemType PRODUCT = new ItemType(2, com.branolio.common.I18nSupport.getString("item.type.product"));
	
	public static ItemType[] TYPES = {
			SERVICE,
			EXPENSE,
			PRODUCT};
	
	private int id;
	private String name;
	
	private ItemType(int id, String name) {
		this.id = id;
		this.name = name;
	}
	
	public int getId() {
		return id;
	}
	
	/**
	 * SERVICE sorts first; the other types order by ascending id.
	 */
	public int compareTo(ItemType obj) {
		if(obj.equals(this)) { return 0; }
		else if(obj.equals(SERVICE)) { return 1; }
		else if(this.equals(SERVICE)) { return -1; }
		else { return id < obj.id ? -1 : (id == obj.id ? 0 : 1); }
	}
	
	public static ItemType getDefaultValue() {
		return SERVICE;
	}
	
	/**
	 * Linear search of TYPES; an unknown id returns SERVICE, so 2 gives PRODUCT and 7 gives
	 * SERVICE.
	 */
	public static ItemType getValue(int id) {
		for(int i = 0; i < TYPES.length; i++) {
			ItemType type = TYPES[i];
			if(type.getId() == id) return type;
		}
		return ItemType.getDefaultValue();
	}
	
	public String toString() {
		return name;
	}
	
}
