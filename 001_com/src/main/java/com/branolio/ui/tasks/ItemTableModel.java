/*
 * Table model with one row per item of a single task, showing the invoice date, invoice, name,
 * price, quantity, unit and total. The task is supplied after construction through setTask, which
 * calls refresh so that the inherited FilteredTableModel reloads its rows from getAllObjects; with
 * no task the table is empty. The two total methods sum over all of the task's items, ignoring any
 * filtering, and they require a task to have been set.
 */
package com.branolio.ui.tasks;

import com.branolio.common.swing.columns.FilteredTableModel;
import com.branolio.common.I18nSupport;
import com.branolio.common.money.Money;
import com.branolio.common.money.MoneyBag;
import com.branolio.data.Invoice;
import com.branolio.data.Item;
import com.branolio.data.Task;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Item table model.
 * 
 * 
 */
class ItemTableModel extends FilteredTableModel
{
	/**
	 * Null until setTask is called; getAllObjects treats null as no rows.
	 */
	private Task task;

	/**
	 * Constructor.
	 */
	public ItemTableModel()
	{
		// Refreshing while the task is still null yields an empty row list.
		refresh();
	}

	/**
	 * Set the task.
	 * 
	 * @param task
	 */
	public void setTask(Task task)
	{
		this.task = task;

		refresh();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.branolio.common.swing.columns.FilteredTableModel#getAllObjects()
	 */
	@Override
	protected List getAllObjects()
	{
		if (task == null)
			return new ArrayList<Item>();

		// The items are copied into a new list, so later changes to the task's collection reach
		// the rows only on the next refresh.
		return new ArrayList<Item>(task.getItems());
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.branolio.common.swing.columns.FilteredTableModel#createColumnNames()
	 */
	@Override
	protected String[] createColumnNames()
	{
		return new String[] { I18nSupport.getString("invoice.date"), I18nSupport.getString("invoice"), I18nSupport.getString("item.name"), I18nSupport.getString("item.price"), I18nSupport.getString("item.quantity"), I18nSupport.getString("item.unitofmeasure.short"), I18nSupport.getString("item.total") }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.branolio.common.swing.columns.FilteredTableModel#createColumnTypes()
	 */
	@Override
	protected Class[] createColumnTypes()
	{
		return new Class[] { Date.class, Invoice.class, String.class, Money.class, BigDecimal.class, String.class, Money.class }; 
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.swing.table.TableModel#getValueAt(int, int)
	 */
	@Override
	public Object getValueAt(int rowIndex, int columnIndex)
	{
		// Each row value is an Item. Columns 0 and 1 both read its invoice, so every item shown
		// must have one.
		Item item = (Item) getRowValue(rowIndex);
		switch (columnIndex)
		{
			case 0:
				return item.getInvoice().getDate();

			case 1:
				return item.getInvoice();

			case 2:
				return item.getName();

			case 3:
				return item.getPrice();

			case 4:
				return item.getQuantity();

			case 5:
				return item.getUnitOfMeasure();

			case 6:
				return item.getTotal();

			default:
				return null;
		}
	}

	/**
	 * Get the total quantity.
	 * 
	 * @return
	 */
	public BigDecimal getTotalQuantity()
	{
		BigDecimal total = BigDecimal.ZERO;
		// Sums the quantities of every item of the task, not just the visible rows; for quantities
		// 2 and 1.5 the result is 3.5.
		for (Item item : task.getItems())
		{
			total = total.add(item.getQuantity());
		}

		return total;
	}

	/**
	 * Get the total.
	 * 
	 * @return
	 */
	public MoneyBag getTotal()
	{
		// The bag is created in the currency of the task's price, and each item's total is then
		// added to it.
		MoneyBag total = new MoneyBag(task.getPrice().getCurrency());
		for (Item item : task.getItems())
		{
			total.add(item.getTotal());
		}

		return total;
	}
}
