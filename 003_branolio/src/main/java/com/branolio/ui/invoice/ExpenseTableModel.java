/*
 * Lists expenses in a filterable table whose first column is a check box, and tracks which
 * expenses are ticked. The selection is held twice: selectedMap has a flag for every expense, and
 * selectedExpenses holds the ticked ones in the order they were ticked. Every change goes through
 * setSelected, which keeps the two in step. Table edits, selectAll and deselectAll all use it.
 */
package com.branolio.ui.invoice;

import com.branolio.common.I18nSupport;
import com.branolio.common.money.Money;
import com.branolio.common.money.MoneyBag;
import com.branolio.common.swing.columns.FilteredTableModel;
import com.branolio.data.Expense;
import com.branolio.data.ExpenseCategory;
import com.branolio.data.Project;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Table model for {@link Expense} objects.
 */
class ExpenseTableModel extends FilteredTableModel {
  private List<Expense> expenses;
  /**
   * Starts with FALSE for every expense. setSelected unboxes the current value, so an expense
   * missing from the map cannot be toggled.
   */
  private Map<Expense, Boolean> selectedMap;
  private List<Expense> selectedExpenses;

  public ExpenseTableModel(List<Expense> expenses) {
    // Set before refresh, because getAllObjects returns this list.
    this.expenses = expenses;
    super.refresh();

    selectedMap = new HashMap<Expense, Boolean>();
    selectedExpenses = new ArrayList<Expense>();

    for (Expense expense : expenses) {
      selectedMap.put(expense, Boolean.FALSE);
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
    for (Expense e : expenses) {
      setSelected(e, Boolean.TRUE);
    }
    fireTableDataChanged();
  }

  public void deselectAll() {
    for (Expense e : expenses) {
      setSelected(e, Boolean.FALSE);
    }
    fireTableDataChanged();
  }

  private void setSelected(Expense expense, Boolean selected) {
    // update mapping, and selected expenses list
    Boolean currentValue = selectedMap.get(expense);

    // Adds only on a false-to-true change and removes only on a true-to-false change, so the list
    // never holds duplicates. Example: tick A, tick B, tick A again, untick A leaves [B].
    if (selected) {
      if (!currentValue) {
        selectedExpenses.add(expense);
      }
    } else {
      if (currentValue) {
        selectedExpenses.remove(expense);
      }
    }

    selectedMap.put(expense, selected);
  }

  /**
   * Returns the total of the filtered expenses.
   */
  public MoneyBag getTotal() {
    // Sums the rows left after filtering (objects), whether or not they are ticked.
    MoneyBag total = new MoneyBag();
    for (Expense e : (List<Expense>) objects) {
      total.add(e.getTotal());
    }
    return total;
  }

  @Override
  protected String[] createColumnNames() {
    return new String[]{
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
    return new Class[]{
      Boolean.class, Project.class, Date.class, String.class, ExpenseCategory.class, Money.class
    };
  }

  @Override
  protected Object[] getColumnValue(Object o) {
    Expense e = (Expense) o;
    return new Object[]{
      selectedMap.get(e), e.getProject(), e.getDate(), e.getDescription(), e.getCategory(), e.getTotal()
    };
  }

  @Override
  public boolean isCellEditable(int rowIndex, int columnIndex) {
    return columnIndex == 0;
  }

  @Override
  public void setValueAt(Object value, int rowIndex, int columnIndex) {
    // rowIndex refers to the filtered list, not to the full expense list.
    Expense expense = (Expense) objects.get(rowIndex);
    if (columnIndex == 0) {
      setSelected(expense, (Boolean) value);
      fireTableRowsUpdated(rowIndex, rowIndex);
    }
  }
}
