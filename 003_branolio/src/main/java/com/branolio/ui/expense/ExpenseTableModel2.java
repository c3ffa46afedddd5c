/*
 * Table model listing the expenses of one project in eleven columns, five of them hidden at first.
 * It also sums money over the rows it holds and returns groups of column ids that are shown or
 * hidden together.
 */
package com.branolio.ui.expense;

import com.branolio.common.I18nSupport;
import com.branolio.common.money.Money;
import com.branolio.common.money.MoneyBag;
import com.branolio.common.swing.columns.FilteredTableModel;
import com.branolio.data.Expense;
import com.branolio.data.ExpenseCategory;
import com.branolio.data.Invoice;
import com.branolio.data.Project;
import com.branolio.data.Tags;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

class ExpenseTableModel2 extends FilteredTableModel {

	private Project project;
	
	public ExpenseTableModel2(Project project) {
		// getAllObjects reads the project, so it is assigned before rebuild and refresh run.
		this.project = project;
		rebuild();
		refresh();
	}
	
	public Project getProject() {
		return project;
	}
	
	@Override
	protected List getAllObjects() {
		// A null project yields an empty list; otherwise the expenses are gathered into a new
		// list, so the result is not the project's own collection.
		if (project == null) {
			return new ArrayList();
		} else {
			List result = new ArrayList();
			for (Expense expense : project.getExpenses()) {
				result.add(expense);
			}
			return result;
		}
	}
	
	public MoneyBag getAmountTotal() {
		MoneyBag result = new MoneyBag();
		// Sums over the inherited objects list rather than reading the project again; amounts
		// collect in a MoneyBag, not a single Money.
		List<Expense> expenses = objects;
		for (Expense expense : expenses) {
			result.add(expense.getAmount());
		}
		return result;
	}
	
	public MoneyBag getBillableTotal() {
		MoneyBag result = new MoneyBag();
		List<Expense> expenses = objects;
		// Only billable expenses count, and their total is added rather than their amount; for
		// example, two billable expenses and one non-billable give the sum of the two totals.
		for (Expense expense : expenses) {
			if (expense.isBillable()) {
				result.add(expense.getTotal());
			}
		}
		return result;
	}
	@Override
	public String getMaximumWidthColumnId() {
		return "expense.description";
	}

	public String[] getInvoiceColumnIds() {
		// Each id here must match one in createColumnIds.
		return new String[] { "expense.billing.billable",
		                      "expense.invoicedstatus.invoiced",
		                      "invoice",
		                      "expense.total" };
	}
	
	/**
	 * The column groups the 4.0 project table shows or hides by the business settings. This model
	 * has no tax, tax amount or reimbursement columns, so those groups are empty.
	 */
	public String[] getBillingColumnIds() {
		return getInvoiceColumnIds();
	}

	public String[] getTaxColumnIds() {
		return new String[0];
	}

	public String[] getTaxAmountsColumnIds() {
		return new String[0];
	}

	public String[] getReimbursementColumnIds() {
		return new String[0];
	}

	@Override
	protected String[] createColumnIds() {
		// Ids, names, types and values are matched by index, so all four eleven-entry arrays must
		// keep the same order; the names use the id strings as resource keys.
		return new String[] {
			"expense.date",
			"expense.description",
			"expense.notes",
			"expense.category",
			"expense.reference",
			"expense.tags",
			"expense.amount",
			"expense.billing.billable",
			"expense.invoicedstatus.invoiced",
			"invoice",
			"expense.total" };
	}
	@Override
	protected String[] createHiddenByDefaultColumnIds() {
		// Each hidden id must also be one of the column ids.
		return new String[] {
			"expense.notes",
			"expense.reference",
			"expense.tags",
			"expense.invoicedstatus.invoiced",
			"invoice" };
	}
	
	@Override
	protected String[] createColumnNames() {
		return new String[] {
			I18nSupport.getString("expense.date"),
			I18nSupport.getString("expense.description"),
			I18nSupport.getString("expense.notes"),
			I18nSupport.getString("expense.category"),
			I18nSupport.getString("expense.reference"),
			I18nSupport.getString("expense.tags"),
			I18nSupport.getString("expense.amount"),
			I18nSupport.getString("expense.billing.billable"),
			I18nSupport.getString("expense.invoicedstatus.invoiced"),
			I18nSupport.getString("invoice"),
			I18nSupport.getString("expense.total") };
	}

	@Override
	protected Class[] createColumnTypes() {
		return new Class[] {
			Date.class,
			String.class,
			String.class,
			ExpenseCategory.class,
			String.class,
			Tags.class,
			Money.class,
			Boolean.class,
			Boolean.class,
			Invoice.class,
			Money.class };
	}

	@Override
	protected Object[] getColumnValue(Object object) {
		Expense expense = (Expense) object;
		// The invoice column is null for an expense that is not invoiced; only an invoiced one is
		// asked for its item's invoice.
		return new Object[] {
			expense.getDate(),
			expense.getDescription(),
			expense.getNotes(),
			expense.getCategory(),
			expense.getReference(),
			expense.getTags(),
			expense.getAmount(),
			expense.isBillable(),
			expense.isInvoiced(),
			expense.isInvoiced() ? expense.getItem().getInvoice() : null,
			expense.getTotal() };
	}
}
