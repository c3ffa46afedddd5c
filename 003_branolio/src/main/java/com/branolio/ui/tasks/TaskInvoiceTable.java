/*
 * Shows the invoice rows of one task in a striped table backed by an ItemTableModel, sorted
 * ascending on the first column. Invoice and BigDecimal cells get right-aligned renderers, and
 * both totals are read from the model.
 */
package com.branolio.ui.tasks;

import com.branolio.common.money.MoneyBag;
import com.branolio.common.swing.columns.StripedTable;
import com.branolio.common.swing.columns.TableColumnManager;
import com.branolio.data.Invoice;
import com.branolio.data.Task;

import java.awt.Dimension;
import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.ArrayList;

import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.table.DefaultTableCellRenderer;

class TaskInvoiceTable
extends StripedTable
{
	/**
	 * Shared formatter with exactly two fraction digits in the default locale, so 1234.5 shows as
	 * 1,234.50 in an English locale.
	 */
	public static final NumberFormat amountFormat;
	static
	{
		amountFormat = NumberFormat.getNumberInstance();
		amountFormat.setMinimumFractionDigits(2);
		amountFormat.setMaximumFractionDigits(2);
	}
	
    private ItemTableModel model;


    public TaskInvoiceTable()
    {
        super();
        model = new ItemTableModel();
        setModel(model);
        setPreferredScrollableViewportSize(new Dimension(500, 100));
        installRenderers();
        java.util.List<RowSorter.SortKey> sortKeys = new ArrayList<RowSorter.SortKey>();
        sortKeys.add(new RowSorter.SortKey(0, SortOrder.ASCENDING));
        getRowSorter().setSortKeys(sortKeys);
    }

	public void addTask(Task task)
	{
        // Columns are resized after the model changes so widths fit the new rows, and column 2
        // then takes the remaining width.
        model.setTask(task);

        TableColumnManager.autoSizeAllColumns(this);
        TableColumnManager.stretchColumnAt(this, 2);
    }

	public void reload()
	{
        model.refresh();
    }

    private void installRenderers()
    {
        // Renderers are chosen by the column class the model reports; a missing invoice shows N/A
        // and a missing amount shows an empty cell.
        setDefaultRenderer(Invoice.class, new DefaultTableCellRenderer() {
            @Override
            protected void setValue(Object v) {
                setText(v == null ? "N/A" : ((Invoice)v).getNumber());
                setHorizontalAlignment(RIGHT);
            }
        });
        setDefaultRenderer(BigDecimal.class, new DefaultTableCellRenderer() {
            @Override
            protected void setValue(Object v) {
                setText(v == null ? "" : amountFormat.format((BigDecimal)v));
                setHorizontalAlignment(RIGHT);
            }
        });
    }

    public BigDecimal getTotalAmount()
    {
        // Without a model the totals fall back to zero and to an empty MoneyBag.
        if (model != null) {
            return model.getTotalQuantity();
        } else {
            return new BigDecimal("0.0");
        }
    }

    public MoneyBag getTotalMoney()
    {
        if (model != null) {
            return model.getTotal();
        } else {
            return new MoneyBag();
        }
    }

}
