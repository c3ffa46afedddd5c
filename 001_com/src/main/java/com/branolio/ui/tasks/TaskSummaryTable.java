/*
 * Lists assignment rows for a task in a striped table, sorted by person. Some of its columns
 * depend on billing: they are shown only when the repository data has billing enabled. The task is
 * passed to the model through addTask, and refreshRows asks the model to reload.
 */
package com.branolio.ui.tasks;

import com.branolio.common.swing.columns.StripedTable;
import com.branolio.common.swing.table.ColumnVisibilityManager;
import com.branolio.data.Task;
import com.branolio.repository.Repository;

import java.awt.Dimension;
import java.util.Arrays;

import javax.swing.RowSorter;
import javax.swing.SortOrder;

public class TaskSummaryTable extends StripedTable {

	private TaskAssignmentTableModel model;
	private ColumnVisibilityManager columnChooser;

	public TaskSummaryTable() {
		model = new TaskAssignmentTableModel();
		setModel(model);
		setPreferredScrollableViewportSize(new Dimension(600, 100));

		columnChooser = new ColumnVisibilityManager(this);
		// Hidden columns are only shown when billing is enabled.
		columnChooser.setColumnsShown(model.getHiddenColumnIds(), Repository.getInstance().getData().isBillingEnabled());
		columnChooser.restoreDefaults();

		// Sort by person
		int column = convertColumnIndexToModel(getColumnModel().getColumnIndex("person")); //$NON-NLS-1$
		getRowSorter().setSortKeys(Arrays.asList(new RowSorter.SortKey(column, SortOrder.ASCENDING )));
	}

	public void addTask(Task task) {
		model.setTask(task);
	}

	public void refreshRows() {
		model.refresh();
	}

}
