/*
 * Registers the expenses view under a localized title, with 16- and 24-pixel icons that are loaded
 * once from the system class loader's resources and shared by every instance, a caller-given
 * order, and EditItemDialogBase.class.
 */
package com.branolio.ui.expense;

import com.branolio.common.I18nSupport;
import com.branolio.common.swing.IconCache;
import com.branolio.ui.ViewType;

import javax.swing.Icon;

/**
 * Tab containing the expenses.
 */

public class ExpensesTab extends ViewType {

  /** View smallIcon. */
  private static final Icon smallIcon2 =
      IconCache.getInstance().loadIcon(
          ClassLoader.getSystemClassLoader().getResource(
              "com/branolio/ui/images/view-expenses-16.png"));
  
  /** View largeIcon. */
  private static final Icon largeIcon2 = 
      IconCache.getInstance().loadIcon(
          ClassLoader.getSystemClassLoader().getResource(
              "com/branolio/ui/images/view-expenses-24.png"));

  /**
   * Constructor.
   * @param order order
   */
  public ExpensesTab(int order) {
    // The order value is passed through unchanged and positions this view among the others.
    super(I18nSupport.getString("expenses"), smallIcon2, largeIcon2, order, EditItemDialogBase.class);
    
  }
}
