package com.branolio.ui.thirdparty.expenses;

import com.branolio.common.money.Money;
import com.branolio.common.swing.columns.StripedTable;
import com.branolio.common.swing.table.ColumnVisibilityManager;
import com.branolio.data.Client;
import com.branolio.data.ExpenseCategory;
import com.branolio.data.Expense;
import com.branolio.data.Project;
import com.branolio.data.Tags;

import java.awt.Dimension;
import java.util.List;

import javax.swing.table.DefaultTableCellRenderer;

/**
 * The expenses read from the import file, each with a checkbox that picks it for the import.
 */
public class ExpenseTable extends StripedTable {
	private ExpenseTableModel expenseModel;

	public ExpenseTable() {
		setPreferredScrollableViewportSize( new Dimension( 700, 300 ) );
		// Rows are chosen with the checkbox in column 0, not with table selection.
		setCellSelectionEnabled( false );

		setDefaultRenderer( Client.class, new NameRenderer() );
		setDefaultRenderer( Project.class, new NameRenderer() );
		setDefaultRenderer( ExpenseCategory.class, new NameRenderer() );
		setDefaultRenderer( Tags.class, new NameRenderer() );
		setDefaultRenderer( Money.class, new DefaultTableCellRenderer() {
			@Override
			protected void setValue( Object value ) {
				setText( value == null ? "N/A" : value.toString() );
				setHorizontalAlignment( RIGHT );
			}
		} );

		expenseModel = new ExpenseTableModel();
		setModel( expenseModel );
	}

	/**
	 * Shows a client, project or category by its name, tags as text and a missing value as "N/A".
	 */
	private static class NameRenderer extends DefaultTableCellRenderer {
		@Override
		protected void setValue( Object value ) {
			if ( value instanceof Client ) {
				setText( ( (Client) value ).getName() );
			} else if ( value instanceof Project ) {
				setText( ( (Project) value ).getName() );
			} else if ( value instanceof ExpenseCategory ) {
				setText( ( (ExpenseCategory) value ).getName() );
			} else {
				setText( value == null ? "N/A" : value.toString() );
			}
		}
	}

	/**
	 * Replacing the expenses also clears every checkbox.
	 */
	public void setBusiness( List<Expense> expenses ) {
		expenseModel.setExpenses( expenses );
		ColumnVisibilityManager.autosizeAllColumns( this );
	}

	@Override
	public void selectAll() {
		expenseModel.selectAll();
	}

	public void selectNone() {
		expenseModel.selectNone();
	}

	/**
	 * The ticked expenses in the order they were ticked.
	 */
	public List<Expense> getSelected() {
		return expenseModel.getSelected();
	}
}
