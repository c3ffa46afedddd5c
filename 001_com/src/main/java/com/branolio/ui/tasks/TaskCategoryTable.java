/*
 * Shows task categories in a striped table, rendering Boolean cells as centered, localized yes or
 * no. setCategories installs a fresh model and column manager, and the add, remove, list and
 * billing-column methods all work through those two fields, so setCategories must be called first.
 */
package com.branolio.ui.tasks;

import com.branolio.common.swing.columns.StripedTable;
import com.branolio.common.I18nSupport;
import com.branolio.common.swing.table.ColumnVisibilityManager;
import com.branolio.data.TaskCategory;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.table.DefaultTableCellRenderer;

public class TaskCategoryTable extends StripedTable {
	
	private TaskCategoryTableModel tableModel;
	private ColumnVisibilityManager tableSorter;

	public TaskCategoryTable() {
		super();
		
		setPreferredScrollableViewportSize(new Dimension(500, 200));
		
		setupRenderers();
	}
	
	private void setupRenderers() {
		setDefaultRenderer(Boolean.class, new DefaultTableCellRenderer() {
			@Override
			protected void setValue(Object value) {
				// A null Boolean shows as an empty cell.
				setText(value == null ? "" : textFor(((Boolean) value).booleanValue()));
				setHorizontalAlignment(CENTER);
			}
			
			private String textFor(boolean flag) {
				return flag 
					? I18nSupport.getString("common.action.yes")
					: I18nSupport.getString("common.action.no");
			}
		});
	}
	

	@SuppressWarnings("unchecked")
	public void setCategories(List<TaskCategory> categories) {
		// Each call builds a new model and column manager, then autosizes every column and
		// stretches column 0 to fill the viewport.
		tableModel = new TaskCategoryTableModel(categories);
		setModel(tableModel);
		
		tableSorter = new ColumnVisibilityManager(this);
		ColumnVisibilityManager.autosizeAllColumns(this);
		ColumnVisibilityManager.stretchColumnToViewport(this, 0);
	}
	
	public void addCategory(TaskCategory category) {
		tableModel.add(category);
	}
	
	public void removeCategory(TaskCategory category) {
		tableModel.remove(category);
	}
	
	public List getAllCategories() {
		return tableModel.getAllObjects();
	}
	
	public void setSelectedOnly(boolean selectedOnly) {
		// true clears the hidden list and shows the billing columns, and false hides them. Both
		// branches stretch column 0 again, so the visible columns fill the viewport after the
		// change.
		if(selectedOnly) {
			tableSorter.setHiddenColumnIds(new ArrayList());
			tableSorter.showColumns(tableModel.getBillingColumnIds());
			ColumnVisibilityManager.stretchColumnToViewport(this, 0);
		} else {
			tableSorter.setHiddenColumnIds(Arrays.asList(tableModel.getBillingColumnIds()));
			ColumnVisibilityManager.stretchColumnToViewport(this, 0);
		}
	}
}
