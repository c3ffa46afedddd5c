/*
 * Table of tasks for an invoice, built on StripedTable, whose rows come from a
 * TaskCompletionTableModel created anew on each loadTasks call. Projects and tasks render by name
 * and decimals with exactly two fraction digits. Column visibility is restored from and saved to
 * AppSettings through a ColumnVisibilityManager. loadTasks must run before selectAll or
 * refreshRows, because both delegate to the model.
 */
package com.branolio.ui.invoice;

import com.branolio.common.swing.columns.StripedTable;
import com.branolio.common.settings.AppSettings;
import com.branolio.common.swing.table.ColumnVisibilityManager;
import com.branolio.data.DateRange;
import com.branolio.data.Project;
import com.branolio.data.Task;
import com.branolio.repository.dao.DAOAccess;

import java.awt.Dimension;
import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.Arrays;
import java.util.List;

import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.DefaultTableCellRenderer;

class TaskTable extends StripedTable
{
	/**
	 * Shared by every instance and by the decimal renderer; it always shows two fraction digits in
	 * the default locale, so 1.5 appears as 1.50 with that locale's separator.
	 */
	public static final NumberFormat decimalFormat = NumberFormat.getNumberInstance();

	static
	{
		decimalFormat.setMinimumFractionDigits(2);
		decimalFormat.setMaximumFractionDigits(2);
	}

	private TaskCompletionTableModel model;
	private ColumnVisibilityManager columnManager;

	public TaskTable()
	{
		setPreferredScrollableViewportSize(new Dimension(850, 150));
		installRenderers();
	}

	private void installRenderers()
	{
		this.setDefaultRenderer(Project.class, new DefaultTableCellRenderer()
		{
			@Override
			protected void setValue(final Object value)
			{
				// A missing project shows as N/A.
				setText(value == null ? "N/A" : ((Project)value).getName());
			}
		});

		this.setDefaultRenderer(Task.class, new DefaultTableCellRenderer()
		{
			@Override
			protected void setValue(final Object value)
			{
				// A missing task shows as N/A.
				setText(value == null ? "N/A" : ((Task)value).getName());
			}
		});

		this.setDefaultRenderer(BigDecimal.class, new MarkedCellRenderer()
		{
			@Override
			protected void setValue(final Object value)
			{
				// A null amount leaves the cell blank; amounts are right-aligned.
				setText(value == null ? "" : decimalFormat.format((BigDecimal)value));
				setHorizontalAlignment(SwingConstants.RIGHT);
			}
		});
	}

	public void loadTasks(List<Task> tasks, DAOAccess dataAccess, DateRange dateRange)
	{
		// Clean up any previous configurations
		if(this.columnManager != null)
		{
			// The previous manager is asked to rebuild its columns before it is dropped and
			// replaced below.
			this.columnManager.rebuildColumns();
			this.columnManager = null;
		}

		this.model = new TaskCompletionTableModel(tasks, dataAccess, dateRange);
		this.setModel(this.model);

		// Created after setModel so that it works on the new model's columns; every visibility
		// change is saved back to the same setting it was loaded from.
		this.columnManager = new ColumnVisibilityManager(this);
		this.columnManager.loadSettings(AppSettings.getInstance().getString(com.branolio.config.AppSettings.invoiceCompletedTasksColumnsSettings));
		this.columnManager.addChangeListener(new ChangeListener()
		{
			@Override
			public void stateChanged(ChangeEvent e)
			{
				AppSettings.getInstance().setValue(com.branolio.config.AppSettings.invoiceCompletedTasksColumnsSettings, columnManager.saveSettings());
			}
		});

		// Sort by start date when that column is shown
		if(this.columnManager.isVisible("task.startdate"))
		{
			// Sort keys take a model index, so the view position found by the column identifier is
			// converted. The visibility check avoids looking up a hidden column, which
			// getColumnIndex would reject with an exception.
			int startDateColumn = this.convertColumnIndexToModel(this.getColumnModel().getColumnIndex("task.startdate"));
			this.getRowSorter().setSortKeys(Arrays.asList(new RowSorter.SortKey(startDateColumn, SortOrder.ASCENDING)));
		}
	}

	@Override
	public void selectAll()
	{
		// Delegates to the model instead of selecting rows in the view; the model is null until
		// loadTasks has run.
		this.model.selectAll();
	}

	public void refreshRows()
	{
		// Clears the model's selection through deselectAll.
		this.model.deselectAll();
	}
}
