/*
 * Table model that lists expenses with a checkbox column in front and tracks which ones the user
 * has ticked. selectionState holds a flag for each expense, and selectedExpenses keeps the ticked
 * expenses in the order they were ticked. setSelected updates both, so they stay consistent. Rows
 * come from the inherited getRowValue, and only the checkbox column is editable.
 */
package com.branolio.ui.invoice;

import com.branolio.common.swing.columns.FilteredTableModel;
import com.branolio.common.I18nSupport;
import com.branolio.common.money.Money;
import com.branolio.common.money.MoneyBag;
import com.branolio.data.Expense;
import com.branolio.data.ExpenseCategory;
import com.branolio.data.Project;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("serial")
class ExpenseTableModel extends FilteredTableModel {

   private List<Expense> expenses;
   /**
    * Keyed by the expense object; the constructor puts FALSE for each expense it was given.
    */
   private Map<Expense, Boolean> selectionState;
   private List<Expense> selectedExpenses;

   public ExpenseTableModel(List<Expense> expenses) {
      this.expenses = expenses;
      refresh();
      selectionState = new HashMap<Expense, Boolean>();
      selectedExpenses = new ArrayList<Expense>();
      for (Expense expense : expenses) {
         selectionState.put(expense, Boolean.FALSE);
      }
   }

   @Override
   protected List getAllObjects() {
      return expenses;
   }

   public List<Expense> getSelectedExpenses() {
      return selectedExpenses;
   }

   public void selectAll() {
      for (Expense expense : expenses) {
         setSelected(expense, Boolean.TRUE);
      }
      fireTableDataChanged();
   }

   public void selectNone() {
      for (Expense expense : expenses) {
         setSelected(expense, Boolean.FALSE);
      }
      fireTableDataChanged();
   }

   private void setSelected(Expense expense, Boolean selected) {
      // Adds only on a change from false to true and removes only on a change from true to false,
      // so calling selectAll twice still leaves each expense in the list once.
      Boolean previousSelected = selectionState.get(expense);
      if (selected) {
         if (!previousSelected) {
            selectedExpenses.add(expense);
         }
      }
      else {
         if (previousSelected) {
            selectedExpenses.remove(expense);
         }
      }
      selectionState.put(expense, selected);
   }

   public MoneyBag getTotalAmount() {
      MoneyBag total = new MoneyBag();
      // Sums the inherited objects list, not the expenses field, adding each expense's total to a
      // MoneyBag.
      for (Expense expense : (List<Expense>)objects) {
         total.add(expense.getTotal());
      }
      return total;
   }

   @Override
   protected String[] createColumnNames() {
      return new String[] {
         "",
         I18nSupport.getString("project"),
         I18nSupport.getString("expense.date"),
         I18nSupport.getString("expense.description"),
         I18nSupport.getString("expense.category"),
         I18nSupport.getString("expense.total")
      };
   }

   @Override
   protected Class[] createColumnTypes() {
      return new Class[] {
         Boolean.class,
         Project.class,
         Date.class,
         String.class,
         ExpenseCategory.class,
         Money.class
      };
   }

   @Override
   public Object getValueAt(int rowIndex, int columnIndex) {
      Expense expense = (Expense)getRowValue(rowIndex);
      switch (columnIndex) {
         case 0:
            // Column 0 returns the Boolean flag, which matches the Boolean column type, so it
            // renders as a checkbox.
            return selectionState.get(expense);
         case 1:
            return expense.getProject();
         case 2:
            return expense.getDate();
         case 3:
            return expense.getDescription();
         case 4:
            return expense.getCategory();
         case 5:
            return expense.getTotal();
      }
      return null;
   }

   @Override
   public boolean isCellEditable(int rowIndex, int columnIndex) {
      return columnIndex == 0;
   }

   @Override
   public void setValueAt(Object value, int rowIndex, int columnIndex) {
      Expense expense = (Expense) getRowValue(rowIndex);
      if (columnIndex == 0) {
         setSelected(expense, (Boolean)value);
         // Only the edited row is refreshed, whereas selectAll and selectNone fire a full data
         // change.
         fireTableRowsUpdated(rowIndex, rowIndex);
      }
   }
}
