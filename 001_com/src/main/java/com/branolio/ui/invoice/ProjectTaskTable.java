/*
 * Shows a set of tasks, filtered by a date range and a member list, through an
 * UninvoicedTaskTableModel that keeps track of which tasks are selected. setData must run before
 * the selection and money methods, because they all use the model it creates; each call replaces
 * the model, selects every task, restores saved column visibility from AppSettings and sorts by
 * start date when that column is visible. Custom renderers show projects by name and decimals with
 * two fraction digits, and money cells are edited without a currency.
 */
package com.branolio.ui.invoice;

import com.branolio.common.swing.columns.StripedTable;
import com.branolio.common.money.Money;
import com.branolio.common.swing.table.ColumnVisibilityManager;
import com.branolio.config.AppSettings;
import com.branolio.data.DateRange;
import com.branolio.data.Person;
import com.branolio.data.Project;
import com.branolio.data.Task;
import com.branolio.util.dialogs.MoneyField;

import java.awt.Component;
import java.awt.Dimension;
import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractCellEditor;
import javax.swing.JTable;
import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;

class ProjectTaskTable extends StripedTable
{
	/**
	 * Shared default-locale formatter fixed at exactly two fraction digits, so 3.5 shows as 3.50
	 * and 1.239 as 1.24, with the default locale's separators.
	 */
	public final static NumberFormat NUMBER_FORMAT = NumberFormat.getNumberInstance();
	static
	{
		NUMBER_FORMAT.setMinimumFractionDigits(2);
		NUMBER_FORMAT.setMaximumFractionDigits(2);
	}

	private UninvoicedTaskTableModel model;

	private ColumnVisibilityManager csm;

	public ProjectTaskTable()
	{
		setPreferredScrollableViewportSize(new Dimension(850, 100));
		installRenderers();
		installEditors();
	}

	private void installRenderers()
	{
		setDefaultRenderer(Project.class, new DefaultTableCellRenderer()
		{
			@Override
			protected void setValue(Object value)
			{
				// A null project shows as N/A.
				setText(value == null ? "N/A" : ((Project) value).getName());
			}
		});
		setDefaultRenderer(BigDecimal.class, new MarkedCellRenderer()
		{

			@Override
			protected void setValue(Object value)
			{
				setText(value == null ? "" : NUMBER_FORMAT.format(((BigDecimal) value)));
				setHorizontalAlignment(RIGHT);
			}
		});
	}

	private void installEditors()
	{
		setDefaultEditor(Money.class, new MoneyCellEditor());
	}

	/**
	 * Edits Money cells with a MoneyField whose currency is hidden; the stored value is whatever
	 * getMoney returns when editing stops.
	 */
	class MoneyCellEditor extends AbstractCellEditor implements TableCellEditor
	{
		private MoneyField component;

		public MoneyCellEditor()
		{
			component = new MoneyField();
			component.setCurrencyVisible(false);
		}

		@Override
		public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row,
				int column)
		{
			component.setMoney((Money) value);
			return component;
		}

		@Override
		public Object getCellEditorValue()
		{
			return component.getMoney();
		}
	}

	public void setData(List<Task> tasks, DateRange dateRange, List<Person> memberFilter)
	{
		// The previous ColumnVisibilityManager is told to rebuild its columns and is then dropped,
		// before a new one is made for the new model.
		if (csm != null)
		{
			csm.rebuildColumns();
			csm = null;
		}

		model = new UninvoicedTaskTableModel(tasks, dateRange, memberFilter);

		// Select all tasks by default
		model.selectAll();

		setModel(model);

		csm = new ColumnVisibilityManager(this);
		// Column visibility is loaded from invoiceTasksColumnsSettings, and every later change is
		// written back to that same setting.
		csm.loadSettings(com.branolio.common.settings.AppSettings.getInstance().getString(AppSettings.invoiceTasksColumnsSettings));
		csm.addChangeListener(new ChangeListener()
		{
			@Override
			public void stateChanged(ChangeEvent e)
			{
				com.branolio.common.settings.AppSettings.getInstance().setValue(AppSettings.invoiceTasksColumnsSettings, csm.saveSettings());
			}
		});

		// Sorts ascending by start date only when that column is visible; the view index from the
		// column model is converted to a model index because sort keys use model indexes.
		if (csm.isVisible("task.startdate"))
		{
			int col = getColumnModel().getColumnIndex("task.startdate");
			col = convertColumnIndexToModel(col);
			getRowSorter().setSortKeys(Arrays.asList(new RowSorter.SortKey[] { new RowSorter.SortKey(col, SortOrder.ASCENDING) }));
		}
	}

	/**
	 * Overrides JTable.selectAll to select every task in the model instead of selecting table
	 * rows.
	 */
	@Override
	public void selectAll()
	{
		model.selectAll();
	}

	/**
	 * Only deselects every task in the model; the rows stay in place.
	 */
	public void clearData()
	{
		model.deselectAll();
	}

	public List<Task> getTasks()
	{
		return model.getSelectedTasks();
	}

	/**
	 * Delegates to the model's regular price for the task.
	 */
	public Money getTaskMoney(Task task)
	{
		return model.getRegularPrice(task);
	}
}
