/*
 * Holds the DAOAccess for subclasses and a Swing EventListenerList of ExpenseDAOListener, and
 * reports six kinds of change to those listeners: an expense added to, removed from or moved to a
 * project, changed, and attached to or detached from an item. Every fire method reads the current
 * pair array and walks it backwards, building a separate event for each listener.
 */
package com.branolio.repository.dao;

import com.branolio.data.Expense;
import com.branolio.data.Item;
import com.branolio.data.Project;
import com.branolio.repository.dao.event.ExpenseDAOEvent;
import com.branolio.repository.dao.event.ExpenseDAOListener;

import javax.swing.event.EventListenerList;

abstract public class AbstractExpenseDAO implements ExpenseDAO {
  private EventListenerList listenerList;
  protected DAOAccess dao;

  public AbstractExpenseDAO(DAOAccess dao) {
    listenerList = new EventListenerList();
    this.dao = dao;
  }

  public void addExpenseDAOListener(ExpenseDAOListener listener) {
    this.listenerList.add(ExpenseDAOListener.class, listener);
  }

  public void removeExpenseDAOListener(ExpenseDAOListener listener) {
    this.listenerList.remove(ExpenseDAOListener.class, listener);
  }

  protected void fireExpenseAdded(Project project, Expense expense) {
    Object[] listeners = this.listenerList.getListenerList();

    // Pairs are visited from the end: with three listeners, the array has length 6 and i takes 4,
    // 2 and 0, so the newest listener is called first.
    for (int i = listeners.length-2; i >= 0; i -= 2) {
      if (listeners[i] == ExpenseDAOListener.class) {
        ExpenseDAOEvent event = new ExpenseDAOEvent(project, expense);
        ((ExpenseDAOListener)listeners[i+1]).expenseAdded(event);
      }
    }
  }

  protected void fireExpenseRemoved(Project project, Expense expense) {
    Object[] listeners = this.listenerList.getListenerList();

    for (int i = listeners.length-2; i >= 0; i -= 2) {
      if (listeners[i] == ExpenseDAOListener.class) {
        ExpenseDAOEvent event = new ExpenseDAOEvent(project, expense);
        ((ExpenseDAOListener)listeners[i+1]).expenseRemoved(event);
      }
    }
  }

  /**
   * The changed event holds the expense alone.
   */
  protected void fireExpenseChanged(Expense expense) {
    Object[] listeners = this.listenerList.getListenerList();

    for (int i = listeners.length-2; i >= 0; i -= 2) {
      if (listeners[i] == ExpenseDAOListener.class) {
        ExpenseDAOEvent event = new ExpenseDAOEvent(expense);
        ((ExpenseDAOListener)listeners[i+1]).expenseChanged(event);
      }
    }
  }

  /**
   * This uses the same two-argument event as added and removed, so listeners tell a move apart
   * only by which callback runs.
   */
  protected void fireExpenseMoved(Project project, Expense expense) {
    Object[] listeners = this.listenerList.getListenerList();

    for (int i = listeners.length-2; i >= 0; i -= 2) {
      if (listeners[i] == ExpenseDAOListener.class) {
        ExpenseDAOEvent event = new ExpenseDAOEvent(project, expense);
        ((ExpenseDAOListener)listeners[i+1]).expenseMoved(event);
      }
    }
  }

  /**
   * Attach and detach events carry an Item in place of a project, through another ExpenseDAOEvent
   * constructor.
   */
  protected void fireExpenseAttached(Item item, Expense expense) {
    Object[] listeners = this.listenerList.getListenerList();

    for (int i = listeners.length-2; i >= 0; i -= 2) {
      if (listeners[i] == ExpenseDAOListener.class) {
        ExpenseDAOEvent event = new ExpenseDAOEvent(item, expense);
        ((ExpenseDAOListener)listeners[i+1]).expenseAttached(event);
      }
    }
  }

  protected void fireExpenseDetached(Item item, Expense expense) {
    // A listener that throws ends the loop, so listeners earlier in the array are not told of the
    // detach.
    Object[] listeners = this.listenerList.getListenerList();

    for (int i = listeners.length-2; i >= 0; i -= 2) {
      if (listeners[i] == ExpenseDAOListener.class) {
        ExpenseDAOEvent event = new ExpenseDAOEvent(item, expense);
        ((ExpenseDAOListener)listeners[i+1]).expenseDetached(event);
      }
    }
  }
}
