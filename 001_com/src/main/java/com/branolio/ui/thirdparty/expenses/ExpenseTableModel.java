/*
 * Holds the tick state of the import preview in two structures that are kept in step: a map from
 * each expense to its tick, and a list of the ticked expenses in the order they were ticked.
 * setExpenses resets both. selectAll, selectNone and edits of the first column change them only
 * through updateSelection, and getColumnValue reads the map for the checkbox. The names, types and
 * values of the columns must stay in the same order, ten entries each.
 */
package com.branolio.ui.thirdparty.expenses;

import com.branolio.common.I18nSupport;
import com.branolio.common.money.Money;
import com.branolio.common.swing.columns.FilteredTableModel;
import com.branolio.data.Client;
import com.branolio.data.Expense;
import com.branolio.data.ExpenseCategory;
import com.branolio.data.Project;
import com.branolio.data.Tags;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Table model of the expenses to import: a checkbox column, then the expense's values.
 */
public class ExpenseTableModel extends FilteredTableModel {
	private List<Expense> expenses;
	private List<Expense> selectedExpenses;
	private Map<Expense, Boolean> selectionState;

	public ExpenseTableModel() {
		setExpenses( new ArrayList<Expense>() );
	}

	/**
	 * Every expense starts unticked.
	 */
	public void setExpenses( List<Expense> expenses ) {
		this.expenses = expenses;
		// A new map and list are made rather than the old ones cleared, so a list that getSelected
		// handed out earlier keeps its old contents.
		selectionState = new HashMap<Expense, Boolean>();
		selectedExpenses = new ArrayList<Expense>();
		for ( Expense e : expenses ) {
			selectionState.put( e, Boolean.FALSE );
		}
		refresh();
	}

	@Override
	protected List getAllObjects() {
		return expenses;
	}

	/**
	 * Returns the live list, not a copy; it changes as rows are ticked and unticked.
	 */
	public List<Expense> getSelected() {
		return selectedExpenses;
	}

	public void selectAll() {
		for ( Expense e : expenses ) {
			updateSelection( e, Boolean.TRUE );
		}
		// One data-changed event is fired after the loop rather than one per row.
		fireTableDataChanged();
	}

	public void selectNone() {
		for ( Expense e : expenses ) {
			updateSelection( e, Boolean.FALSE );
		}
		fireTableDataChanged();
	}

	/**
	 * The list changes only when the tick really changes, so ticking an already ticked expense
	 * never adds it twice. The expense must be a key of selectionState, because a null current
	 * value cannot be unboxed.
	 */
	private void updateSelection( Expense expense, Boolean value ) {
		Boolean currentValue = selectionState.get( expense );
		if ( value && !currentValue ) {
			selectedExpenses.add( expense );
		} else if ( !value && currentValue ) {
			selectedExpenses.remove( expense );
		}
		selectionState.put( expense, value );
	}

	@Override
	protected String[] createColumnNames() {
		return new String[] { " ", I18nSupport.getString( "client" ), I18nSupport.getString( "project" ),
				I18nSupport.getString( "expense.date" ), I18nSupport.getString( "expense.category" ),
				I18nSupport.getString( "expense.description" ), I18nSupport.getString( "expense.reference" ),
				I18nSupport.getString( "expense.amount" ), I18nSupport.getString( "expense.tags" ),
				I18nSupport.getString( "expense.billing.billable" ) };
	}

	@Override
	protected Class[] createColumnTypes() {
		// Column 0 is typed Boolean to match the value that setValueAt casts to Boolean.
		return new Class[] { Boolean.class, Client.class, Project.class, Date.class, ExpenseCategory.class, String.class,
				String.class, Money.class, Tags.class, Boolean.class };
	}

	@Override
	protected Object[] getColumnValue( Object obj ) {
		Expense e = (Expense) obj;
		return new Object[] { selectionState.get( e ), e.getProject().getClient(), e.getProject(), e.getDate(),
				e.getCategory(), e.getDescription(), e.getReference(), e.getAmount(), e.getTags(), e.isBillable() };
	}

	@Override
	public boolean isCellEditable( int rowIndex, int columnIndex ) {
		// Only the checkbox can be edited.
		return columnIndex == 0;
	}

	@Override
	public void setValueAt( Object aValue, int rowIndex, int columnIndex ) {
		if ( columnIndex == 0 ) {
			// The expense comes from getRowValue for the row, not from a direct index into the
			// expenses list.
			updateSelection( (Expense) getRowValue( rowIndex ), (Boolean) aValue );
			fireTableRowsUpdated( rowIndex, rowIndex );
		}
	}
}
