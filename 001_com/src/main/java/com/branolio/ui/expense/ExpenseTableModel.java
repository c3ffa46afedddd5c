/*
 * Supplies the expense table with its rows, column layout and cell values. getAllObjects gathers
 * every expense by walking the business's clients, then their projects, then each project's
 * expenses, and the inherited filter decides which of them become rows. Four parallel arrays
 * describe the columns: ids, translated names, value classes and the hidden-by-default ids.
 * getValueAt resolves a cell by column position, so its switch cases must stay in the same order
 * as those arrays. The add/remove helpers apply the same client → project → expense walk to update
 * rows one expense at a time.
 */
package com.branolio.ui.expense;

import com.branolio.common.swing.columns.FilteredTableModel;
import com.branolio.common.I18nSupport;
import com.branolio.common.filter.Filter2;
import com.branolio.common.money.Money;
import com.branolio.data.Business;
import com.branolio.data.Client;
import com.branolio.data.Expense;
import com.branolio.data.ExpenseCategory;
import com.branolio.data.ExpenseReimbursementStatus;
import com.branolio.data.Invoice;
import com.branolio.data.Person;
import com.branolio.data.Project;
import com.branolio.data.Tags;
import com.branolio.data.TaxAmountsBag;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

class ExpenseTableModel extends FilteredTableModel
{
	/**
	 * Root of the data tree that getAllObjects walks on each reload.
	 */
	private Business business;

	public ExpenseTableModel(Business b, Filter2 ts)
	{
		// Both fields are assigned before refresh() so anything refresh() reads from them is
		// already in place.
		business = b;
		filter = ts;
		refresh();
	}

	/**
	 * Adds every expense of every project of the client, going through addProjectExpenses.
	 */
	public void addClientExpenses(Client client)
	{
		for (Project projectRecord : client.getProjects())
			addProjectExpenses(projectRecord);
	}

	/**
	 * Mirror of addClientExpenses: removes every expense of each of the client's projects.
	 */
	public void removeClientExpenses(Client client)
	{
		for (Project project : client.getProjects())
			removeProjectExpenses(project);
	}

	public void addProjectExpenses(Project projectRecord)
	{
		for (Expense expense : projectRecord.getExpenses())
			add(expense);
	}

	public void removeProjectExpenses(Project projectRecord)
	{
		for (Expense expense : projectRecord.getExpenses())
			remove(expense);
	}

	@Override
	protected List getAllObjects()
	{
		// Holds every expense regardless of the filter; the expenses are only filtered after this
		// list is returned.
		List allExpenses = new ArrayList();
		for (Client client : business.getClients())
		{
			for (Project project : client.getProjects())
			{
				for (Expense expense : project.getExpenses())
					allExpenses.add(expense);
			}
		}

		return allExpenses;
	}

	@Override
	public String getMaximumWidthColumnId()
	{
		// The description column gets the leftover width.
		return "expense.description";
	}

	/**
	 * Each of these id groups names columns that also appear in createColumnIds.
	 */
	public String[] getTaxColumnIds()
	{
		return new String[] { "taxes" };
	}

	public String[] getTaxAmountsColumnIds()
	{
		return new String[] { "expense.taxamounts" };
	}

	public String[] getBillingColumnIds()
	{
		return new String[] { "expense.billing.billable",
				"expense.total",
				"expense.invoicedstatus.invoiced",
				"invoice" };
	}

	public String[] getReimbursementColumnIds()
	{
		return new String[] { "expense.creator",
				"expense.reimbursement",
				"expense.reimbursement.reimbursable.paid.date" };
	}

	@Override
	protected String[] createColumnIds()
	{
		// Order here fixes each column's index, and that index selects the case in getValueAt (for
		// example, "expense.total" is at index 12).
		return new String[] {
				"client",
				"project",
				"expense.date",
				"expense.creator",
				"expense.description",
				"expense.notes",
				"expense.category",
				"expense.reference",
				"expense.tags",
				"expense.amount",
				"expense.taxamounts",
				"expense.billing.billable",
				"expense.total",
				"taxes",
				"expense.invoicedstatus.invoiced",
				"invoice",
				"expense.reimbursement",
				"expense.reimbursement.reimbursable.paid.date" };
	}

	@Override
	protected String[] createHiddenByDefaultColumnIds()
	{
		// Ten of the eighteen columns start hidden, which leaves client, project, date,
		// description, category, amount, billable and total showing.
		return new String[] {
				"expense.creator",
				"expense.notes",
				"expense.reference",
				"expense.tags",
				"expense.taxamounts",
				"taxes",
				"expense.invoicedstatus.invoiced",
				"invoice",
				"expense.reimbursement",
				"expense.reimbursement.reimbursable.paid.date"
				};
	}

	@Override
	protected String[] createColumnNames()
	{
		// Each name is looked up with the same key as its id, in the same order.
		return new String[] {
				I18nSupport.getString("client"),
				I18nSupport.getString("project"),
				I18nSupport.getString("expense.date"),
				I18nSupport.getString("expense.creator"),
				I18nSupport.getString("expense.description"),
				I18nSupport.getString("expense.notes"),
				I18nSupport.getString("expense.category"),
				I18nSupport.getString("expense.reference"),
				I18nSupport.getString("expense.tags"),
				I18nSupport.getString("expense.amount"),
				I18nSupport.getString("expense.taxamounts"),
				I18nSupport.getString("expense.billing.billable"),
				I18nSupport.getString("expense.total"),
				I18nSupport.getString("taxes"),
				I18nSupport.getString("expense.invoicedstatus.invoiced"),
				I18nSupport.getString("invoice"),
				I18nSupport.getString("expense.reimbursement"),
				I18nSupport.getString("expense.reimbursement.reimbursable.paid.date") };
	}

	@Override
	@SuppressWarnings("unchecked")
	protected Class[] createColumnTypes()
	{
		// One class per column, in id order; the Boolean entries at 11 and 14 hold the
		// isBillable() and isInvoiced() values.
		return new Class[] {
				Client.class, 
				Project.class, 
				Date.class,
				Person.class,
				String.class, 
				String.class, 
				ExpenseCategory.class, 
				String.class, 
				Tags.class, 
				Money.class,
				TaxAmountsBag.class,
				Boolean.class, 
				Money.class, 
				String.class,
				Boolean.class,
				Invoice.class,
				ExpenseReimbursementStatus.class,
				Date.class
				};
	}

	/**
	 * Returns the value for the cell at <code>columnIndex</code> and
	 * <code>rowIndex</code>.
	 * 
	 * @param rowIndex
	 *            the row whose value is to be queried
	 * @param columnIndex
	 *            the column whose value is to be queried
	 * @return the value Object at the specified cell
	 */
	@Override
	public Object getValueAt(int rowIndex, int columnIndex)
	{
		// The row object is always an Expense, because getAllObjects only ever collects expenses.
		Expense expense = (Expense) getRowValue(rowIndex);

		switch (columnIndex)
		{
		case 0:
			// The client is reached through the project, so this assumes every expense has a
			// project.
			return expense.getProject().getClient();

		case 1:
			return expense.getProject();

		case 2:
			return expense.getDate();

		case 3:
			return expense.getCreator();

		case 4:
			return expense.getDescription();

		case 5:
			return expense.getNotes();

		case 6:
			return expense.getCategory();

		case 7:
			return expense.getReference();

		case 8:
			return expense.getTags();

		case 9:
			return expense.getAmount();
			
		case 10:
			return expense.getTaxAmountsBag();

		case 11:
			return expense.isBillable();
			
		case 12:
			return expense.getTotal();

		case 13:
			return expense.getProjectRecordTaxGroup();

		case 14:
			return expense.isInvoiced();

		case 15:
			// Only an expense attached to an item has an invoice; otherwise the cell is null.
			return expense.getItem() != null ? expense.getItem().getInvoice() : null;

		case 16:
			return expense.getReimbursementStatus();

		case 17:
			return expense.getReimbursementDate();
			
		default:
			// An index past 17 yields an empty cell instead of an exception.
			return null;
		}
	}
}
