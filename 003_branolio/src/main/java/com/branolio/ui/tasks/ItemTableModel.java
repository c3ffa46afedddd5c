/*
 * Table model listing the items of one task, with columns for invoice date, invoice, item name,
 * price, quantity, unit of measure and total. setTask swaps the task and calls refresh so the rows
 * are rebuilt from getAllObjects. The overridden column hooks must agree in order: name, type and
 * value index i describe the same column. The model also sums quantity and amount over all of the
 * task's items, whatever rows are shown.
 */
package com.branolio.ui.tasks;

import com.branolio.common.I18nSupport;
import com.branolio.common.money.Money;
import com.branolio.common.money.MoneyBag;
import com.branolio.common.swing.columns.FilteredTableModel;
import com.branolio.data.Invoice;
import com.branolio.data.Item;
import com.branolio.data.Task;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * Item table model. Takes as input a Task and renders the list of Item objects.
 */
class ItemTableModel extends FilteredTableModel {

    /**
     * May be null, and then the table has no rows.
     */
    private Task task;

    /**
     * Refreshing with no task yet gives an empty table.
     */
    public ItemTableModel() {
        refresh();
    }

    public void setTask(Task task){
        this.task = task;
        refresh();
    }

    protected List getAllObjects() {
        if (task == null) {
            return new ArrayList();
        }
        else {
            // Returns a new list holding the task's items rather than the task's own collection.
            return new ArrayList(task.getItems());
        }
    }

    protected String[] createColumnNames() {
        String ret[] = {I18nSupport.getString("invoice.date"), I18nSupport.getString("invoice"), I18nSupport.getString("item.name"),
            I18nSupport.getString("item.price"), I18nSupport.getString("item.quantity"), I18nSupport.getString("item.unitofmeasure.short"), I18nSupport.getString("item.total")
        };
        return ret;
    }

    protected Class[] createColumnTypes() {
        Class ret[] = {Date.class, Invoice.class, String.class, Money.class, BigDecimal.class, String.class, Money.class};
        return ret;
    }

    protected Object[] getColumnValue(Object o) {
        Item item = (Item) o;
        // The date and invoice columns both come from the item's invoice.
        Object ret[] = {item.getInvoice().getDate(), item.getInvoice(), item.getName(), item.getPrice(), item.getQuantity(), item.getUnitOfMeasure(), item.getTotal()};

        return ret;
    }

    /**
     * Requires a task to be set. The sum starts at 0.0, so items with quantities 1.5 and 2 give
     * 3.5.
     */
    public BigDecimal getTotalQuantity() {
        BigDecimal ret = new BigDecimal("0.0");
        for (Iterator it = task.getItems().iterator(); it.hasNext();) {
            Item item = (Item) it.next();
            ret = ret.add(item.getQuantity());
        }

        return ret;
    }

    public MoneyBag getTotalAmount() {
        // The bag is created with the currency of the task's price, and each item total is added
        // to it.
        MoneyBag ret = new MoneyBag(task.getPrice().getCurrency());

        for (Iterator it = task.getItems().iterator(); it.hasNext();) {
            Item item = (Item) it.next();

            ret.add(item.getTotal());
        }

        return ret;
    }
}
