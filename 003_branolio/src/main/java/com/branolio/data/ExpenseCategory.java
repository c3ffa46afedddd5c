/*
 * A named expense category owned by a Business, with an enabled flag and ordering by name.
 * makeCopy and makeCopyFor duplicate it through copyFrom. The three-argument copyFrom also
 * resolves the source's creator through EntityCache with the given DAO.
 */
package com.branolio.data;

import com.branolio.repository.EntityCache;
import com.branolio.repository.dao.DAOAccess;

import java.util.Date;
import java.util.UUID;

public class ExpenseCategory extends BaseObject implements Comparable<ExpenseCategory> {
	
	private Business business;
	private String name;
	private Boolean enabled;
	
	public ExpenseCategory() {
		this("", Boolean.TRUE);
	}
	
	public ExpenseCategory(String name, Boolean enabled) {
		this.name = name;
		this.enabled = enabled;
	}

	/**
	 * The copy gets a fresh random UUID, a creation time of now and no update time; the business
	 * is not carried over.
	 */
	public ExpenseCategory makeCopy() {
		ExpenseCategory category = new ExpenseCategory();
		category.copyFrom(this);
		category.setUuid(UUID.randomUUID());
		category.setCreated(new Date());
		category.setUpdated(null);
		return category;
	}
	
	public void copyFrom(ExpenseCategory category) {
		super.copyFrom(category);
		setName(category.getName());
		setEnabled(category.getEnabled());
	}

	@Override
	public ExpenseCategory makeCopyFor(Person person) {
		ExpenseCategory copy = new ExpenseCategory();
		copy.copyFrom(this);
		copy.setBusiness(getBusiness());
		return copy;
	}

	@Override
	public void copyFrom(BaseObject object, Person person, DAOAccess dao) {
		// The object must be an ExpenseCategory, or the cast throws ClassCastException.
		ExpenseCategory category = (ExpenseCategory) object;
		super.copyFrom(category);
		setCreator(EntityCache.resolve(category.getCreator(), dao));
		setName(category.getName());
		setEnabled(category.getEnabled());
	}

	/**
	 * The owning business serves as the parent.
	 */
	@Override
	public BaseObject getParent() {
		return business;
	}
	
	public Business getBusiness() {
		return business;
	}

	public void setBusiness(Business business) {
		this.business = business;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Boolean getEnabled() {
		return enabled;
	}

	public void setEnabled(Boolean enabled) {
		this.enabled = enabled;
	}
	
	@Override
	public int compareTo(ExpenseCategory otherCategory) {
		if (otherCategory == null) {
			return -1;
		}
		return getName().compareTo(otherCategory.getName());
	}
	
	@Override
	public String toString() {
		return getName();
	}
}
