/*
 * An expense entry tied to a project, with a Money amount, a billable total, tags, and an optional
 * invoice Item whose presence marks the expense as invoiced. makeCopy builds a duplicate through
 * copyFrom and then resets the identity fields. getTotal reports the stored total only for
 * billable expenses.
 */
package com.branolio.data;

import com.branolio.common.money.Money;

import java.util.Date;
import java.util.List;

public class Expense extends BaseObject {
	
	private Project project;
	private Date date;
	private ExpenseCategory category;
	private Money amount;
	private String description;
	private String notes;
	private Tags tags;
	private String reference;
	private Boolean billable;
	private Boolean taxExempt;
	private Money total;
	private Item item;
	
	public Expense() {
	}
	
	public Expense(Date date, ExpenseCategory category, Money amount, String description, String notes, String reference, boolean billable, boolean taxExempt, Money total) {
		this.date = date;
		this.category = category;
		this.amount = amount;
		this.description = description;
		this.notes = notes;
		this.reference = reference;
		this.billable = billable;
		this.taxExempt = taxExempt;
		this.total = total;
	}
	
	/**
	 * The copy keeps the date, amount, category, tags and total, but gets a new UUID, a creation
	 * time of now, no update time and no reference. Project and item are not copied, so the copy
	 * is unassigned and not invoiced.
	 */
	public Expense makeCopy() {
		Expense expense = new Expense();
		expense.copyFrom(this);
		expense.setUuid(IdGenerator.createId());
		expense.setCreated(new Date());
		expense.setUpdated(null);
		expense.setReference(null);
		return expense;
	}
	
	/**
	 * Copies the stored total field directly rather than through getTotal, so a non-billable
	 * source still passes on its stored total. Tags are shared: the copy holds the same Tags
	 * object as the source.
	 */
	public void copyFrom(Expense expense) {
		super.copyFrom(expense);
		setDate(expense.getDate());
		setCategory(expense.getCategory());
		setAmount(expense.getAmount());
		setDescription(expense.getDescription());
		setNotes(expense.getNotes());
		setTags(expense.getTags());
		setReference(expense.getReference());
		setBillable(expense.isBillable());
		setTaxExempt(expense.getTaxExempt());
		setTotal(expense.total);
	}
	
	public Project getProject() {
		return project;
	}

	public void setProject(Project project) {
		this.project = project;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = ObjectUtil.getPureUtilDate(date);
	}

	public ExpenseCategory getCategory() {
		return category;
	}

	public void setCategory(ExpenseCategory category) {
		this.category = category;
	}

	public Money getAmount() {
		return amount;
	}

	public void setAmount(Money amount) {
		this.amount = amount;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setNotes(String notes) {
		this.notes = notes;
	}
	
	public String getNotes() {
		return notes;
	}

	public void setTags(Tags tags) {
		this.tags = tags;
	}
	
	/**
	 * Creates an empty Tags on first access, so callers never receive null.
	 */
	public Tags getTags() {
		if (tags == null) {
			this.tags = new Tags();
		}
		return tags;
	}
	
	public String getReference() {
		return reference;
	}

	public void setReference(String reference) {
		this.reference = reference;
	}

	public void setBillable(Boolean billable) {
		this.billable = billable;
	}
	
	public Boolean isBillable() {
		return billable;
	}
	
	public void setTaxExempt(Boolean taxExempt) {
		this.taxExempt = taxExempt;
	}
	
	/**
	 * A null flag reads as false.
	 */
	public Boolean getTaxExempt() {
		if (taxExempt == null) {
			return Boolean.FALSE;
		}
		return taxExempt;
	}
	
	public void setTotal(Money total) {
		this.total = total;
	}

	/**
	 * billable must be set, because unboxing a null flag in this condition throws. A non-billable
	 * expense returns a new Money built from the amount's currency instead of the stored total, so
	 * amount must also be set.
	 */
	public Money getTotal() {
		if (!isBillable()) {
			return new Money(getAmount().getCurrency()); 
		}
		return total;
	}

	public void setItem(Item item) {
		this.item = item;
	}
	
	public Item getItem() {
		return item;
	}
	
	public boolean isInvoiced() {
		return item != null;
	}
	
	/**
	 * Skips null entries and returns true at the first invoiced expense; an empty list gives
	 * false.
	 */
	public static boolean hasInvoiced(List<Expense> list) {
		for (Expense expense : list) {
			if (expense != null && expense.isInvoiced()) {
				return true;
			}
		}
		return false;
	}
}
