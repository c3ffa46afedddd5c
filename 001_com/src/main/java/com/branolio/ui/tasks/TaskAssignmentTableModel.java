/*
 * Lists the people assigned to one task as a single-column table; setTask stores the task and
 * calls refresh, and getAllObjects supplies the rows, each a TaskAssignment, or none while no task
 * is set.
 */
package com.branolio.ui.tasks;

import com.branolio.common.swing.columns.FilteredTableModel;
import com.branolio.common.I18nSupport;
import com.branolio.data.Person;
import com.branolio.data.Task;
import com.branolio.data.TaskAssignment;

import java.util.ArrayList;
import java.util.List;

public class TaskAssignmentTableModel extends FilteredTableModel {

	private Task task;
	
	public TaskAssignmentTableModel() {
		refresh();
	}
	
	public void setTask(Task task) {
		this.task = task;
		refresh();
	}
	
	protected List getAllObjects() {
		if(task == null) {
			return new ArrayList();
		}
		
		// Copies the assignments into a new list, so the model's rows are a separate list from the
		// task's own collection.
		return new ArrayList(task.getAssignments());
	}

	@Override
	public String getMaximumWidthColumnId() {
		return "person";
	}

	public String[] getHiddenColumnIds() {
		return new String[0];
	}

	@Override
	protected String[] createColumnIds() {
		return new String[] { "person" };
	}

	@Override
	protected String[] createColumnNames() {
		return new String[] { I18nSupport.getString("person") };
	}

	@Override
	protected Class[] createColumnTypes() {
		return new Class[] { Person.class };
	}

	public Object getValueAt(int rowIndex, int columnIndex) {
		// Rows are taken to be TaskAssignment objects; column 0 yields the assigned person and any
		// other index yields null.
		TaskAssignment assignment = (TaskAssignment) getRowValue(rowIndex);
		
		switch(columnIndex) {
			case 0:
				return assignment.getPerson();
			default:
				return null;
		}
	}
}
