/*
 * Writes expense and expense-category changes to the database through Hibernate and keeps the
 * in-memory graph of projects, items and the business in step. Each mutating method takes the
 * current session, opens a transaction, reattaches the owning objects, edits their collections,
 * saves or deletes, flushes and commits. Only after the commit does it fire the matching listener
 * event. On a HibernateException it reverses the in-memory edit, rolls back and fires no event.
 * Every path closes the session in finally.
 */
package com.branolio.repository.dao.hibernate;

import com.branolio.data.Business;
import com.branolio.data.Expense;
import com.branolio.data.ExpenseCategory;
import com.branolio.data.Item;
import com.branolio.data.Project;
import com.branolio.data.Tags;
import com.branolio.repository.dao.AbstractExpenseDAO;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.hibernate.HibernateException;
import org.hibernate.LockMode;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExpenseDAOHibernate extends AbstractExpenseDAO {
  private static Logger logger = LoggerFactory.getLogger(ExpenseDAOHibernate.class.getName());
  
  /**
   * Hands the write to HibernateUtil.save and then always fires the change event; this method
   * checks no outcome itself.
   */
  @Override
  public void persist(Expense expense) {
    HibernateUtil.save(expense);
    fireExpenseChanged(expense);
  }

  @Override
  public void moveExpense(Expense expense, Project newProject) {
    // The old project is read before anything changes, so both the undo path and the moved event
    // can still refer to it.
    Project oldProject = expense.getProject();
    
    Session session = HibernateUtil.currentSession();
    Transaction transaction = null;
    try {
      transaction = session.beginTransaction();
      // LockMode.NONE only reassociates the detached projects with this session and takes no
      // database lock. This lets their expense collections be changed and loaded inside the
      // transaction.
      session.lock(oldProject, LockMode.NONE);
      session.lock(newProject, LockMode.NONE);
      oldProject.removeExpense(expense);
      newProject.addExpense(expense);
      // update is used rather than save because the expense is an existing row that is being
      // moved, not a new one.
      session.update(expense);
      session.flush();
      transaction.commit();
      
      // Firing after the commit means listeners only hear of moves that reached the database.
      fireExpenseMoved(oldProject, expense);
    } catch(HibernateException e) {
      logger.error("Failed to move an expense", e);
      
      // Takes the expense out of the new project and puts it back under its old project in memory;
      // the rollback below undoes the database side.
      newProject.removeExpense(expense);
      oldProject.addExpense(expense);
      // transaction is null only when beginTransaction itself threw, and then there is nothing to
      // roll back.
      if(transaction != null)
        transaction.rollback();
    } finally {
      HibernateUtil.closeSession();
    }
  }
  
  @Override
  public void attachExpense(Item item, Expense expense) {
    Session session = HibernateUtil.currentSession();
    Transaction transaction = null;
    try {
      transaction = session.beginTransaction();
      // Both ends are reattached before attachExpense so that any lazy state they touch can be
      // loaded in this session.
      session.lock(item, LockMode.NONE);
      session.lock(expense, LockMode.NONE);
      item.attachExpense(expense);
      // The lock above has already made the expense persistent in this session, so save adds no
      // new row and the flush writes whatever attachExpense changed.
      session.save(expense);
      session.flush();
      transaction.commit();
      
      fireExpenseAttached(item, expense);
    } catch(HibernateException e) {
      logger.error("Failed to attach an expense to an item", e);
      
      // Reverses the attach in memory so the item matches the rolled-back database.
      item.detachExpense(expense);
      if(transaction != null)
        transaction.rollback();
    } finally {
      HibernateUtil.closeSession();
    }
  }
  
  @Override
  public void detachExpense(Expense expense) {
    // The item is read before the transaction so the catch block can reattach the expense to that
    // same item.
    Item item = expense.getItem();
    
    Session session = HibernateUtil.currentSession();
    Transaction transaction = null;
    try {
      transaction = session.beginTransaction();
      session.lock(item, LockMode.NONE);
      session.lock(expense, LockMode.NONE);
      item.detachExpense(expense);
      session.save(expense);
      session.flush();
      transaction.commit();
      
      fireExpenseDetached(item, expense);
    } catch(HibernateException e) {
      logger.error("Failed to detach an expense from an item", e);
      
      // Restores the link in memory when the detach could not be committed.
      item.attachExpense(expense);
      if(transaction != null)
        transaction.rollback();
    } finally {
      HibernateUtil.closeSession();
    }
  }
  
  @Override
  public void addExpense(Project project, Expense expense) {
    Session session = HibernateUtil.currentSession();
    Transaction transaction = null;
    try {
      transaction = session.beginTransaction();
      session.lock(project, LockMode.NONE);
      // The project is reattached first so that addExpense can change its collection. save then
      // inserts the new expense.
      project.addExpense(expense);
      session.save(expense);
      session.flush();
      transaction.commit();
      
      fireExpenseAdded(project, expense);
    } catch(HibernateException e) {
      logger.error("Failed to save a new expense", e);
      
      // Takes the unsaved expense back out of the project so memory shows no expense that failed
      // to save.
      project.removeExpense(expense);
      if(transaction != null)
        transaction.rollback();
    } finally {
      HibernateUtil.closeSession();
    }
  }
  
  @Override
  public void removeExpense(Expense expense) {
    // The owning project is captured first because the rollback path has to add the expense back
    // to it.
    Project project = expense.getProject();
    
    Session session = HibernateUtil.currentSession();
    Transaction transaction = null;
    try {
      transaction = session.beginTransaction();
      session.lock(project, LockMode.NONE);
      project.removeExpense(expense);
      // The project's collection is updated in memory first and the row is deleted after it; both
      // are undone together on failure.
      session.delete(expense);
      session.flush();
      transaction.commit();
      
      fireExpenseRemoved(project, expense);
    } catch(HibernateException e) {
      logger.error("Failed to delete an expense", e);
      
      project.addExpense(expense);
      if(transaction != null)
        transaction.rollback();
    } finally {
      HibernateUtil.closeSession();
    }
  }

  @Override
  public List<String> getTags() {
    Session session = HibernateUtil.currentSession();
    Transaction transaction = null;
    Set<String> allTags = new HashSet<String>();
    try {
      transaction = session.beginTransaction();
      // Only the tags value of each expense is selected. Every string is put into one set, so a
      // tag used on several expenses appears once.
      for(Tags tags : (List<Tags>) session.createQuery("SELECT tags FROM Expense").list())
        allTags.addAll(tags.getTags());
      transaction.commit();
    } catch (HibernateException e) {
      logger.error("Failed query the database for the list of tags", e);
      if (transaction != null)
        transaction.rollback();
      // On failure the method returns an empty list rather than partial results.
      allTags = Collections.emptySet();
    } finally {
      HibernateUtil.closeSession();
    }
    
    List<String> sortedTags = new ArrayList<String>();
    sortedTags.addAll(allTags);
    // Example: tags {"travel","food"} and {"food","office"} come out as
    // ["food","office","travel"].
    Collections.sort(sortedTags);
    return sortedTags;
   }

  @Override
  public void persist(ExpenseCategory expenseCategory) {
    // Unlike persisting an expense, saving a category fires no listener event.
    HibernateUtil.save(expenseCategory);
  }

  @Override
  public void addExpenseCategory(Business business, ExpenseCategory expenseCategory) {
    Session session = HibernateUtil.currentSession();
    Transaction transaction = null;
    try {
      transaction = session.beginTransaction();
      // The business is reattached so that its category collection can be changed inside this
      // transaction.
      session.lock(business, LockMode.NONE);
      business.addExpenseCategory(expenseCategory);
      session.save(expenseCategory);
      session.flush();
      transaction.commit();
    } catch(HibernateException e) {
      logger.error("Failed to save a new expense category", e);
      
      // Category adds fire no event on success, and on failure only the in-memory collection is
      // restored.
      business.removeExpenseCategory(expenseCategory);
      if(transaction != null)
        transaction.rollback();
    } finally {
      HibernateUtil.closeSession();
    }
  }

  @Override
  public void removeExpenseCategory(ExpenseCategory expenseCategory) {
    // The owning business is read first so the category can be put back if the delete fails.
    Business business = expenseCategory.getBusiness();
    
    Session session = HibernateUtil.currentSession();
    Transaction transaction = null;
    try {
      transaction = session.beginTransaction();
      session.lock(business, LockMode.NONE);
      business.removeExpenseCategory(expenseCategory);
      session.delete(expenseCategory);
      session.flush();
      transaction.commit();
    } catch(HibernateException e) {
      logger.error("Failed to delete a expense category", e);
      
      // Restores the category in memory after a failed delete, before the rollback.
      business.addExpenseCategory(expenseCategory);
      if(transaction != null)
        transaction.rollback();
    } finally {
      HibernateUtil.closeSession();
    }
  }
}
