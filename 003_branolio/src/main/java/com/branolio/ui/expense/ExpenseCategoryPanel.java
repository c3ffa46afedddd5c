/*
 * Shows expense categories as a striped table with name and enabled columns, backed by an
 * ExpenseCategoryTableModel. setCategories must run before addCategory, removeCategory or
 * getCategories, because the model field stays null until then.
 */
package com.branolio.ui.expense;

import com.branolio.action.ExportTableAction;
import com.branolio.common.I18nSupport;
import com.branolio.common.swing.columns.StripedTable;
import com.branolio.common.swing.columns.TableColumnManager;
import com.branolio.data.ExpenseCategory;

import java.awt.Dimension;
import java.util.Arrays;
import java.util.List;

import javax.swing.Action;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

@SuppressWarnings("serial")
public class ExpenseCategoryPanel extends StripedTable {

	private ExpenseCategoryTableModel model;
	
	public ExpenseCategoryPanel() {
		super();
		setPreferredScrollableViewportSize(new Dimension(500, 200));
		installBooleanRenderer();
	}
	
	private void installBooleanRenderer() {
		// Enabled values render centred as the localized yes or no text, and a null value renders
		// as empty text.
		setDefaultRenderer(Boolean.class, new DefaultTableCellRenderer() {
			
			@Override
			protected void setValue(Object value) {
				setText((value == null) ? "" : yesNoText(((Boolean) value).booleanValue()));
				setHorizontalAlignment(SwingConstants.CENTER);
			}
			
			private String yesNoText(boolean b) {
				return b ? I18nSupport.getString("common.action.yes") : I18nSupport.getString("common.action.no");
			}
		});
	}
	
	public void setCategories(List<ExpenseCategory> categories) {
		// Each call builds a new model and a column manager offering a table export action;
		// columns are sized to their content, then the name column is stretched.
		model = new ExpenseCategoryTableModel(categories);
		setModel(model);
		
		new TableColumnManager(this, Arrays.asList(
				new Action[] {
						new ExportTableAction(this)
				}));
		TableColumnManager.autoSizeAllColumns(this);
		TableColumnManager.stretchColumnAt(this, 0);
	}
	
	public void addCategory(ExpenseCategory category) {
		model.add(category);
	}
	
	public void removeCategory(ExpenseCategory category) {
		model.remove(category);
	}
	
	/**
	 * Returns a new list built by the model, so changing it does not change the table.
	 */
	public List getCategories() {
		return model.getAllObjects();
	}
}
