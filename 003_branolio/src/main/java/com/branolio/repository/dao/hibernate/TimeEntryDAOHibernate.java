package com.branolio.repository.dao.hibernate;

import com.branolio.data.Item;
import com.branolio.data.Tags;
import com.branolio.data.Task;
import com.branolio.data.TimeEntry;
import com.branolio.repository.dao.AbstractTimeEntryDAO;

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

/**
 * Hibernate extension of the {@link com.branolio.repository.dao.TimeEntryDAO} interface.
 *
 */
class TimeEntryDAOHibernate extends AbstractTimeEntryDAO {
    /**
     * Write methods reattach the owning objects, edit the in-memory graph, flush and commit, and
     * notify listeners only after a successful commit. On a HibernateException they undo the
     * in-memory edit, roll back and log without rethrowing.
     */
    private static Logger logger = LoggerFactory.getLogger(TimeEntryDAOHibernate.class.getName());
    /**
     * Updates a time entry object in the database.
     *
     * @param timeEntry the time entry to add to the database
     */
    @Override
    public void persist(TimeEntry timeEntry) {
        // No transaction or undo here; the change event follows the save.
        HibernateUtil.save(timeEntry);
        fireTimeEntryChanged(timeEntry);
    }

    /**
     * Moves a time entry from one task in the database to another.
     * The session is locked and the time entry is removed from the oldTask, and added to the
     * new one. If the database operation
     * is successful, the subscribers are notified of the change to the task. Otherwise, the
     * operation is rolled back.
     *
     * @param timeEntry the time entry to remove from the oldTask
     * @param newTask    the task to add the timeEntry to
     */
    @Override
    public void moveTimeEntry(TimeEntry timeEntry, Task newTask) {
        // The source task is taken before the move, since the entry is then added to newTask.
        Task oldTask = timeEntry.getTask();
        Session session = HibernateUtil.currentSession();
        Transaction tx = null;
        try {
            tx = session.beginTransaction();
            // Both tasks are reattached without version checks or row locks, because one loses the
            // entry and the other gains it.
            session.lock(oldTask, LockMode.NONE);
            session.lock(newTask, LockMode.NONE);
            oldTask.removeTimeEntry(timeEntry);
            newTask.addTimeEntry(timeEntry);
            // update() reattaches the time entry so its new task link is written at flush.
            session.update(timeEntry);
            session.flush();
            tx.commit();

            // Listeners receive the old task, not newTask.
            fireTimeEntryMoved(oldTask, timeEntry);
        } catch (HibernateException he) {
            logger.error("Failed to move a time entry", he);
            newTask.removeTimeEntry(timeEntry);
            oldTask.addTimeEntry(timeEntry);
            if (tx != null) {
                tx.rollback();
            }
        } finally {
            HibernateUtil.closeSession();
        }
    }

    /**
     * Adds a time entry to the database.
     * The session is locked and time entry is added to the task. If the database operation
     * is successful, the subscribers are notified of the change to the task. Otherwise, the
     * object is removed from the task.
     *
     * @param task the task to add the time entry to
     * @param timeEntry the time entry to add to the task
     */
    @Override
    public void addTimeEntry(Task task, TimeEntry timeEntry) {
        Session session = HibernateUtil.currentSession();
        Transaction tx = null;

        try {
            tx = session.beginTransaction();

            // Reattaching the task lets its time entry collection be changed in this session.
            session.lock(task, LockMode.NONE);
            task.addTimeEntry(timeEntry);
            session.save(timeEntry);
            session.flush();

            tx.commit();

            fireTimeEntryAdded(task, timeEntry);
        } catch (HibernateException he) {
            logger.error("Failed to save a new time entry", he);
            task.removeTimeEntry(timeEntry);

            if (tx != null) {
                tx.rollback();
            }
        } finally {
            HibernateUtil.closeSession();
        }
    }

    /**
     * Removes a time entry from the database.
     * The session is locked and time entry is removed from the task. If the database operation
     * is successful, the subscribers are notified of the change to the task. Otherwise, the
     * object is added to the task.
     *
     * @param timeEntry the time entry to remove from the task
     */
    @Override
    public void removeTimeEntry(TimeEntry timeEntry) {
        // Captured first so a failed delete can return the entry to the same task.
        Task task = timeEntry.getTask();
        Session session = HibernateUtil.currentSession();
        Transaction tx = null;

        try {
            tx = session.beginTransaction();

            session.lock(task, LockMode.NONE);
            task.removeTimeEntry(timeEntry);
            session.delete(timeEntry);
            session.flush();

            tx.commit();

            fireTimeEntryRemoved(task, timeEntry);
        } catch (HibernateException he) {
            logger.error("Failed to delete a time entry", he);
            task.addTimeEntry(timeEntry);

            if (tx != null) {
                tx.rollback();
            }
        } finally {
            HibernateUtil.closeSession();
        }
    }

    /**
     * @return the complete list of all the tags used for the time entries in the system
     */
    @Override
    public List<String> getTags() {
        Session session = HibernateUtil.currentSession();
        Transaction tx = null;
        Set<String> tagSet = new HashSet<String>();

        try {
            tx = session.beginTransaction();

            // Each row is the Tags of one time entry, so the same tag can appear in many rows.
            List<Tags> tags =
                (List<Tags>) session.createQuery("SELECT tags FROM TimeEntry").list();

            // The set drops duplicates: entries tagged {b, a} and {a, c} give {a, b, c}.
            for (Tags t : tags) {
                tagSet.addAll(t.getTags());
            }

            tx.commit();
        } catch (HibernateException he) {
            logger.error("Failed query the database for the list of tags", he);

            if (tx != null) {
                tx.rollback();
            }
            // On failure the result is an empty list, not null.
            tagSet = Collections.emptySet();
        } finally {
            HibernateUtil.closeSession();
        }

        List<String> tagList = new ArrayList<String>();
        tagList.addAll(tagSet);
        // Natural String order is case-sensitive: "Zeta" sorts before "alpha".
        Collections.sort(tagList);

        return tagList;
    }

    /**
     * Attaches a time entry to an item in the database.
     * The session is locked and the time entry is attached to the item. If the database operation
     * is successful, the subscribers are notified of the change. Otherwise, the
     * operation is rolled back.
     *
     * @param item the item to attach the time entry to
     * @param timeEntry the time entry to attach to the item
     */
    @Override
    public void attachTimeEntry(Item item, TimeEntry timeEntry) {
        Session session = HibernateUtil.currentSession();
        Transaction tx = null;

        try {
            tx = session.beginTransaction();

            // The link changes state on both the item and the time entry, so both are reattached.
            session.lock(item, LockMode.NONE);
            session.lock(timeEntry, LockMode.NONE);

            item.attachTimeEntry(timeEntry);
            session.save(timeEntry);
            session.flush();
            tx.commit();

            // Fired only after commit; a failure detaches the entry again and fires nothing.
            fireTimeEntryAttached(item, timeEntry);
        } catch (HibernateException he) {
            item.detachTimeEntry(timeEntry);

            if (tx != null) {
                tx.rollback();
            }
            logger.error("Failed to attach a time entry to a service item", he);
        } finally {
            HibernateUtil.closeSession();
        }
    }

    /**
     * Detaches a time entry from an item in the database.
     * The session is locked and the time entry is removed from the item. If the database operation
     * is successful, the subscribers are notified of the change. Otherwise, the
     * operation is rolled back.
     *
     * @param timeEntry the time entry to detach from its item
     */
    @Override
    public void detachTimeEntry(TimeEntry timeEntry) {
        // Read before detaching, so a failure can reattach the entry to the same item.
        Item item = timeEntry.getItem();
        Session session = HibernateUtil.currentSession();
        Transaction tx = null;

        try {
            tx = session.beginTransaction();

            session.lock(item, LockMode.NONE);
            session.lock(timeEntry, LockMode.NONE);

            item.detachTimeEntry(timeEntry);
            session.save(timeEntry);
            session.flush();
            tx.commit();

            fireTimeEntryDetached(item, timeEntry);
        } catch (HibernateException he) {
            item.attachTimeEntry(timeEntry);

            if (tx != null) {
                tx.rollback();
            }
            logger.error("Failed to detach a time entry from a service item", he);
        } finally {
            HibernateUtil.closeSession();
        }
    }
}
