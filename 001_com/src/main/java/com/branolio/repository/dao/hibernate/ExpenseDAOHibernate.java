/*
 * Stores expenses and expense categories through Hibernate and keeps the in-memory object graph in
 * step with the database. Each mutating method follows one sequence: reattach the owning objects
 * with a no-op lock, change the in-memory relation, record a journal entry through the inherited
 * dao, save or delete, flush and commit, and only then fire the matching event. When Hibernate
 * throws, the relation change is reversed by hand and the transaction rolled back, because a
 * rollback restores database rows but not Java objects. Every path closes the session in finally,
 * so each call starts from a fresh current session.
 */
package com.branolio.repository.dao.hibernate;

import com.branolio.data.Business;
import com.branolio.data.Expense;
import com.branolio.data.ExpenseCategory;
import com.branolio.data.Item;
import com.branolio.data.JournalOperation;
import com.branolio.data.Project;
import com.branolio.data.Tags;
import com.branolio.repository.dao.AbstractExpenseDAO;
import com.branolio.repository.dao.DAOAccess;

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

public class ExpenseDAOHibernate
    extends AbstractExpenseDAO
{
  private static Logger logger = LoggerFactory.getLogger(ExpenseDAOHibernate.class.getName());

  public ExpenseDAOHibernate(DAOAccess dao)
  {
    super(dao);
  }

  /**
   * This runs without a transaction of its own and leaves session handling to HibernateUtil.save.
   * Text fields are truncated first, so the journal call and the save both receive the shortened
   * object, and the change event fires only after the save returns.
   */
  public void persist(Expense expense)
  {
    expense.truncateToLength();
    dao.addJournalEntryAndUpdateObject(expense, JournalOperation.UPDATE);
    HibernateUtil.save(expense);
    fireExpenseChanged(expense);
  }

  public void moveExpense(Expense expense, Project newProject)
  {
    // The old project is read before the move, so the catch block can put the expense back and the
    // moved event can name the project it left.
    Project project = expense.getProject();

    Session session = HibernateUtil.currentSession();
    Transaction transaction = null;
    try
    {
      transaction = session.beginTransaction();
      // LockMode.NONE reassociates the detached projects with this session without taking a
      // database lock, so the collection changes below are seen at flush.
      session.lock(project, LockMode.NONE);
      session.lock(newProject, LockMode.NONE);

      project.removeExpense(expense);
      newProject.addExpense(expense);

      dao.addJournalEntryAndUpdateObject(expense, JournalOperation.UPDATE);
      session.update(expense);

      // Flushing sends the SQL before the commit, so a database failure surfaces as a
      // HibernateException inside this try and reaches the undo in the catch.
      session.flush();
      transaction.commit();
      // This fires only after a successful commit, so a failed move fires no event.
      fireExpenseMoved(project, expense);
    }
    catch (HibernateException e)
    {
      logger.error("Failed to move an expense", e);
      // The move is reversed by hand because the rollback below leaves the Java collections in
      // their changed state.
      newProject.removeExpense(expense);
      project.addExpense(expense);
      if (transaction != null)
        transaction.rollback();
    }
    finally
    {
      HibernateUtil.closeSession();
    }
  }

  public void attachExpense(Item item, Expense expense)
  {
    Session session = HibernateUtil.currentSession();
    Transaction transaction = null;
    try
    {
      transaction = session.beginTransaction();
      session.lock(item, LockMode.NONE);
      session.lock(expense, LockMode.NONE);

      // This changes the item-expense link in memory only; if the save fails, detachExpense in the
      // catch undoes it.
      item.attachExpense(expense);

      dao.addJournalEntryAndUpdateObject(expense, JournalOperation.UPDATE);
      session.save(expense);

      session.flush();
      transaction.commit();
      fireExpenseAttached(item, expense);
    }
    catch (HibernateException e)
    {
      logger.error("Failed to attach an expense to an item", e);
      item.detachExpense(expense);
      if (transaction != null)
        transaction.rollback();
    }
    finally
    {
      HibernateUtil.closeSession();
    }
  }

  public void detachExpense(Expense expense)
  {
    // The item is captured before detaching, because the catch block reattaches the expense to it
    // and the detached event reports it.
    Item item = expense.getItem();

    Session session = HibernateUtil.currentSession();
    Transaction transaction = null;
    try
    {
      transaction = session.beginTransaction();
      session.lock(item, LockMode.NONE);
      session.lock(expense, LockMode.NONE);

      item.detachExpense(expense);

      dao.addJournalEntryAndUpdateObject(expense, JournalOperation.UPDATE);
      session.save(expense);

      session.flush();
      transaction.commit();
      fireExpenseDetached(item, expense);
    }
    catch (HibernateException e)
    {
      logger.error("Failed to detach an expense from an item", e);
      item.attachExpense(expense);
      if (transaction != null)
        transaction.rollback();
    }
    finally
    {
      HibernateUtil.closeSession();
    }
  }

  public void addExpense(Project project, Expense expense)
  {
    // Truncation happens outside the try, so it stays applied even when the save fails.
    expense.truncateToLength();
    Session session = HibernateUtil.currentSession();
    Transaction transaction = null;
    try
    {
      transaction = session.beginTransaction();
      session.lock(project, LockMode.NONE);
      project.addExpense(expense);
      // A new expense is journalled as CREATE, while persist and the move, attach and detach
      // methods record UPDATE.
      dao.addJournalEntryAndUpdateObject(expense, JournalOperation.CREATE);
      session.save(expense);
      session.flush();
      transaction.commit();
      fireExpenseAdded(project, expense);
    }
    catch (HibernateException e)
    {
      logger.error("Failed to save a new expense", e);
      // Undoing the add keeps the project's collection from listing an expense that never reached
      // the database.
      project.removeExpense(expense);
      if (transaction != null)
        transaction.rollback();
    }
    finally
    {
      HibernateUtil.closeSession();
    }
  }

  public void removeExpense(Expense expense)
  {
    Project project = expense.getProject();

    Session session = HibernateUtil.currentSession();
    Transaction transaction = null;
    try
    {
      transaction = session.beginTransaction();
      session.lock(project, LockMode.NONE);

      project.removeExpense(expense);
      // Whatever removeExpense did to the expense's project reference, this points it back at the
      // project captured at the start, so the deleted object and the removed event name the same
      // project.
      expense.setProject(project);
      session.delete(expense);

      session.flush();
      transaction.commit();
      fireExpenseRemoved(project, expense);
    }
    catch (HibernateException e)
    {
      logger.error("Failed to delete an expense", e);
      project.addExpense(expense);
      if (transaction != null)
        transaction.rollback();
    }
    finally
    {
      HibernateUtil.closeSession();
    }
  }

  /**
   * Loads the tags of every expense and merges them into a set, so a tag used on several expenses
   * appears once, then returns them sorted. For example, tag sets {b, a} and {a} give [a, b]. A
   * query failure yields an empty list rather than an exception.
   */
  public List<String> getTags()
  {
    Session session = HibernateUtil.currentSession();
    Transaction transaction = null;
    Set<String> tags = new HashSet<String>();

    try
    {
      transaction = session.beginTransaction();
      // Each row is the Tags value of one expense, holding that expense's tag strings.
      List<Tags> l = (List<Tags>) session.createQuery("SELECT tags FROM Expense").list();
      for (Tags t : l)
        tags.addAll(t.getTags());
      transaction.commit();
    }
    catch (HibernateException e)
    {
      logger.error("Failed query the database for the list of tags", e);
      if (transaction != null)
        transaction.rollback();
      // The empty set is immutable, but below it is only read, when it is copied into the result
      // list.
      tags = Collections.emptySet();
    }
    finally
    {
      HibernateUtil.closeSession();
    }

    List<String> result = new ArrayList<String>();
    result.addAll(tags);
    Collections.sort(result);
    return result;
  }

  /**
   * Categories follow the same truncate, journal and save order as persist(Expense) but fire no
   * event; the add and remove category methods below fire none either.
   */
  public void persist(ExpenseCategory category)
  {
    category.truncateToLength();
    dao.addJournalEntryAndUpdateObject(category, JournalOperation.UPDATE);
    HibernateUtil.save(category);
  }

  public void addExpenseCategory(Business business, ExpenseCategory category)
  {
    category.truncateToLength();
    Session session = HibernateUtil.currentSession();
    Transaction transaction = null;
    try
    {
      transaction = session.beginTransaction();
      session.lock(business, LockMode.NONE);
      business.addExpenseCategory(category);
      dao.addJournalEntryAndUpdateObject(category, JournalOperation.CREATE);
      session.save(category);
      session.flush();
      transaction.commit();
    }
    catch (HibernateException e)
    {
      logger.error("Failed to save a new expense category", e);
      business.removeExpenseCategory(category);
      if (transaction != null)
        transaction.rollback();
    }
    finally
    {
      HibernateUtil.closeSession();
    }
  }

  public void removeExpenseCategory(ExpenseCategory category)
  {
    Business business = category.getBusiness();

    Session session = HibernateUtil.currentSession();
    Transaction transaction = null;
    try
    {
      transaction = session.beginTransaction();
      session.lock(business, LockMode.NONE);

      business.removeExpenseCategory(category);
      // As in removeExpense, this restores the business captured at the start before the delete.
      category.setBusiness(business);
      session.delete(category);

      session.flush();
      transaction.commit();
    }
    catch (HibernateException e)
    {
      logger.error("Failed to delete a expense category", e);
      business.addExpenseCategory(category);
      if (transaction != null)
        transaction.rollback();
    }
    finally
    {
      HibernateUtil.closeSession();
    }
  }
}
