/*
 * Stores expense changes through Hibernate and, after each successful commit, calls a matching
 * fire method for the change. Every session-based method follows the same steps: get the current
 * session, begin a transaction, reattach the involved objects, change the in-memory associations,
 * write the expense, flush, commit, then fire. On HibernateException the method logs the error,
 * undoes the association change, rolls back if a transaction was begun, and does not rethrow, so
 * callers only see that no event was fired. The session is closed in finally on every path, and
 * getTags returns the distinct tags of all expenses in sorted order.
 */
package com.branolio.dao.hibernate;

import com.branolio.data.Expense;
import com.branolio.data.Item;
import com.branolio.data.Project;
import com.branolio.data.Tags;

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

public class ExpenseDAOHibernate extends com.branolio.dao.G {

    private static Logger LOG = LoggerFactory.getLogger(ExpenseDAOHibernate.class.getName());

    @Override
    public void persist(Expense expense) {
        // Opens no session or transaction in this method itself and fires the change event right
        // after the save returns.
        HibernateUtil.save(expense);
        // fire expensechanged event
        fireExpenseChanged(expense);
    }

    public void moveExpense(Expense movingExpense, Project destinationProject) {
        // The source project is read before the move so the rollback path and the moved event
        // still refer to the original project.
        Project sourceProject = movingExpense.getProject();
        Session session = HibernateUtil.currentSession();
        Transaction transaction = null;
        try {
            transaction = session.beginTransaction();
            // LockMode.NONE only re-associates the detached project with this session; it takes no
            // database lock and does no version check.
            session.lock(sourceProject, LockMode.NONE);
            session.lock(destinationProject, LockMode.NONE);
            sourceProject.removeExpense(movingExpense);
            destinationProject.addExpense(movingExpense);
            // Only the expense is written; the association changes on both projects are made in
            // memory just before the flush.
            session.update(movingExpense);
            session.flush();
            transaction.commit();
            // fire expensemoved event
            fireExpenseMoved(sourceProject, movingExpense);
        } catch (HibernateException he) {
            LOG.error("Failed to move an expense", he);
            // restore business state
            destinationProject.removeExpense(movingExpense);
            sourceProject.addExpense(movingExpense);
             // The transaction is still null if beginTransaction itself threw, so rollback is
             // skipped then.
             if (transaction != null) {
                transaction.rollback();
            }
        } finally {
            HibernateUtil.closeSession();
        }
    }

    public void attachExpense(Item item, Expense expense) {
		Session session = HibernateUtil.currentSession();
		Transaction transaction = null;
		try {
			transaction = session.beginTransaction();
			session.lock(item, LockMode.NONE);
			session.lock(expense, LockMode.NONE);
			item.attachExpense(expense);
			// The item is changed in memory and only the expense is saved, so the link is
			// persisted from the expense side.
			session.save(expense);
			session.flush();
			transaction.commit();
			fireExpenseAttached(item, expense);
		} catch (HibernateException he) {
			LOG.error("Failed to attach an expense to an item", he);
			item.detachExpense(expense);
			if (transaction != null) {
				transaction.rollback();
			}
		} finally {
			HibernateUtil.closeSession();
		}
    }

    public void detachExpense(Expense expense) {
        // The item is read before detaching so the same item can be relocked, restored on failure
        // and passed to the event.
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
		} catch (HibernateException he) {
			LOG.error("Failed to detach an expense from an item", he);
			// On failure the expense is attached back to the item it was read from, which reverses
			// the in-memory change.
			item.attachExpense(expense);
			if (transaction != null) {
				transaction.rollback();
			}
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
            // The expense is added to the project before save so the new row is written together
            // with its project link in one flush.
            project.addExpense(expense);
            session.save(expense);
            session.flush();
            transaction.commit();
            // fire expenseadded for attached project
            fireExpenseAdded(project, expense);
        } catch (HibernateException he) {
            LOG.error("Failed to save a new expense", he);
            // restore project state
            project.removeExpense(expense);
             if (transaction != null) {
                transaction.rollback();
            }
        } finally {
            HibernateUtil.closeSession();
        }
    }

    @Override
    public void removeExpense(Expense expense) {
        Project project = expense.getProject();
        Session session = HibernateUtil.currentSession();
        Transaction transaction = null;
        try {
            transaction = session.beginTransaction();
            session.lock(project, LockMode.NONE);
            project.removeExpense(expense);
            // The row is deleted only after the expense has been taken out of the project's
            // collection in memory.
            session.delete(expense);
            session.flush();
            transaction.commit();
            // fire expenseremoved for attached project
            fireExpenseRemoved(project, expense);
        } catch (HibernateException he) {
            LOG.error("Failed to delete an expense", he);
            // restore project state
            project.addExpense(expense);
            if (transaction != null) {
                transaction.rollback();
            }
        } finally {
            HibernateUtil.closeSession();
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public List<String> getTags() {
        Session session = HibernateUtil.currentSession();
        Transaction transaction = null;
        // A set removes duplicates: expenses tagged {a, b} and {b, c} give {a, b, c}.
        Set<String> allTags = new HashSet<String>();
        try {
            transaction = session.beginTransaction();
            // Each result row is the Tags value of one expense, so tags must be merged row by row.
            List<Tags> expenseTags = session.createQuery("SELECT tags FROM Expense").list();
            // we now have to go through the list to retrieve the tags
            for (Tags expenseTag : expenseTags) {
                allTags.addAll(expenseTag.getTags());
            }
            transaction.commit();
        } catch (HibernateException he) {
            LOG.error("Failed query the database for the list of tags", he);
            if (transaction != null) {
                transaction.rollback();
            }
            // A failed query yields an empty list, never null.
            allTags = Collections.emptySet();
        } finally {
            HibernateUtil.closeSession();
        }
        List<String> tags = new ArrayList<String>();
        tags.addAll(allTags);
        // Sorting uses natural String order, which is case-sensitive: "Zoo" comes before "apple".
        Collections.sort(tags);
        return tags;
    }
}
