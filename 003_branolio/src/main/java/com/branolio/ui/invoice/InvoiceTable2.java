/*
 * Shows tasks completed in an invoice period in a striped table and formats the project, task,
 * amount and duration cells for display. Call showTasks before selectAll or refreshData: it builds
 * the TaskCompletionTableModel that both delegate to. It also attaches a TableColumnManager, which
 * restores the saved column layout from Settings and writes it back after every change. When the
 * start-date column is visible, it sorts rows by that column in ascending order.
 */
package com.branolio.ui.invoice;

import com.branolio.common.lang.DurationFormat;
import com.branolio.common.settings.Settings;
import com.branolio.common.swing.columns.StripedTable;
import com.branolio.common.swing.columns.TableColumnManager;
import com.branolio.data.DateRange;
import com.branolio.data.Project;
import com.branolio.data.Task;
import com.branolio.repository.dao.DAOAccess;
import com.branolio.settings.PreferenceKeys;
import com.branolio.timing.Interval;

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

/**
 * A table showing tasks within an interval.
 *
 */
/* package */class InvoiceTable2 extends StripedTable {

	/**
	 * Shared by every cell of the amount column. With exactly two fraction digits, 3.5 prints as
	 * "3.50" and 1.234 as "1.23".
	 */
	public static final NumberFormat numberFormat = NumberFormat.getNumberInstance();
	static {
		// force 2-digit precision..
		numberFormat.setMinimumFractionDigits(2);
		numberFormat.setMaximumFractionDigits(2);
	}

	private TaskCompletionTableModel taskModel;
	private TableColumnManager columnState;

	/**
	 * The 850x150 viewport only sets the preferred size of an enclosing scroll pane.
	 */
	public InvoiceTable2() {
		setPreferredScrollableViewportSize(new Dimension(850, 150));
		setupRenderers();
	}
	
	/**
	 * Renderers are picked by the column class the model reports, so these apply to whichever
	 * columns declare those types.
	 */
	private void setupRenderers() {
		setDefaultRenderer(Project.class, new DefaultTableCellRenderer() {

			@Override
			protected void setValue(Object value) {
				setText((value == null) ? "N/A" : ((Project) value).getName());
			}
		});
		setDefaultRenderer(Task.class, new DefaultTableCellRenderer() {

			@Override
			protected void setValue(Object value) {
				setText((value == null) ? "N/A" : ((Task) value).getName());
			}
		});
		// A null amount shows as a blank cell, not "N/A", so rows without an amount stay empty.
		setDefaultRenderer(BigDecimal.class, new FlaggedCellRenderer() {

			@Override
			protected void setValue(Object value) {
				setText((value == null) ? "" : InvoiceTable2.numberFormat.format((BigDecimal) value));
				setHorizontalAlignment(SwingConstants.RIGHT);
			}
		});
		setDefaultRenderer(Interval.class, new DefaultTableCellRenderer() {

			@Override
			protected void setValue(Object value) {
				// Elapsed time is divided by 1000 before formatting, so 90000 becomes 90 seconds
				// for the clock format.
				setText(value == null ? "N/A" : DurationFormat.formatClock(((Interval) value).getElapsedTime() / 1000L,
						false));
				setHorizontalAlignment(SwingConstants.RIGHT);
			}
		});
	}

	public void showTasks(List<Task> tasks, DAOAccess daoFactory, Interval interval) {
		// The old manager is uninstalled before the model changes, so its listener stops saving
		// settings for a table that is being rebuilt.
		if (columnState != null) {
			columnState.uninstall();
			columnState = null;
		}

		// A null interval gives a null date range rather than a range built from missing bounds.
		taskModel = new TaskCompletionTableModel(tasks, daoFactory, interval == null ? null : DateRange.createDateRange(interval.getStart(), interval.getStop()));
		setModel(taskModel);

		columnState = new TableColumnManager(this);
		columnState.loadSettings(Settings.getInstance().getString(PreferenceKeys.uiInvoiceCompletedTasksColumnsSettings));
		// Every layout change overwrites the stored preference string, so the layout persists
		// without an explicit save.
		columnState.addChangeListener(new ChangeListener() {

			@Override
			public void stateChanged(ChangeEvent e) {
				Settings.getInstance().setValue(PreferenceKeys.uiInvoiceCompletedTasksColumnsSettings, columnState.saveSettings());
			}
		});

		if (columnState.isColumnVisible("task.startdate")) {
			// start by sorting according ascending order of start date
			int columnIndex = getColumnModel().getColumnIndex("task.startdate");
			// Sort keys use model indices, but getColumnIndex returns a view position, which can
			// differ after the user reorders columns.
			columnIndex = convertColumnIndexToModel(columnIndex);
			getRowSorter().setSortKeys(Arrays.asList(new RowSorter.SortKey[] { new RowSorter.SortKey(columnIndex, SortOrder.ASCENDING) }));
		}
	}

	/**
	 * Overrides the table's own row selection so "select all" ticks every task in the model
	 * instead of highlighting rows.
	 */
	@Override
	public void selectAll() {
		taskModel.selectAll();
	}

	/**
	 * Refreshing clears all model selections and does nothing else.
	 */
	public void refreshData() {
		taskModel.deselectAll();
	}
}
