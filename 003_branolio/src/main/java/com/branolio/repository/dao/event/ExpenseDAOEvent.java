/*
 * Carries an Expense with at most one related Item or Project to ExpenseDAOListener callbacks;
 * getSource returns the Item or Project when given, otherwise the Expense.
 */
package com.branolio.repository.dao.event;

import com.branolio.data.Expense;
import com.branolio.data.Item;
import com.branolio.data.Project;

import java.util.EventObject;

public class ExpenseDAOEvent extends EventObject {
	
	private Item item;
	private Project project;
	private Expense expense;
	
	/**
	 * Item and project stay null, so getItem and getProject return null.
	 */
	public ExpenseDAOEvent(Expense expense) {
		super(expense);
		this.expense = expense;
	}
	
	/**
	 * The item is the source, so a null item throws IllegalArgumentException.
	 */
	public ExpenseDAOEvent(Item item, Expense expense) {
		super(item);
		this.item = item;
		this.expense = expense;
	}
	
	public ExpenseDAOEvent(Project project, Expense expense) {
		super(project);
		this.project = project;
		this.expense = expense;
	}
	
	public Item getItem() {
		return item;
	}
	
	public Project getProject() {
		return project;
	}
	
	public Expense getExpense() {
		return expense;
	}

}
