/*
 * Persists Person changes through Hibernate and notifies listeners. addPerson and removePerson
 * reattach the owning Business and change its in-memory person link. They then write and flush
 * inside a transaction, commit, and only then fire an event. On a HibernateException they undo the
 * link change, roll back and only log the failure, and the session is closed either way.
 */
package com.branolio.repository.dao.hibernate;

import com.branolio.data.Business;
import com.branolio.data.JournalOperation;
import com.branolio.data.Person;
import com.branolio.repository.dao.AbstractPersonDAO;
import com.branolio.repository.dao.DAOAccess;

import org.hibernate.HibernateException;
import org.hibernate.LockMode;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * DAO layer for Person
 * 
 */
class HibernatePersonDAO extends AbstractPersonDAO {

    private static Logger logger = LoggerFactory.getLogger(HibernatePersonDAO.class
            .getName());
   
   
    /**
     * Constructor
     * 
     * @param dao
     *        access to other DAO classes
     */
    public HibernatePersonDAO(DAOAccess dao) {
        super(dao);
    }

    @Override
    public void addPerson(Business business, Person person) {
        // Shortens the person's fields first, so the journal entry and the saved row see the same
        // values.
        person.truncateToLength();
        Session session = HibernateUtil.currentSession();
        Transaction tx = null;
        try {
            tx = session.beginTransaction();
            // LockMode.NONE reattaches the possibly detached business to this session without a
            // database lock or version check, so its person collection can be changed and flushed.
            session.lock(business, LockMode.NONE);
            business.addPerson(person);
            dao.addJournalEntryAndUpdateObject(person, JournalOperation.CREATE);
            session.save(person);
            // Flushing inside the try makes SQL errors surface as HibernateException here, before
            // commit and before listeners are told.
            session.flush();
            tx.commit();
            firePersonAdded(business, person);
        } catch (HibernateException he) {
            logger.error("Failed to save a new person", he);
            // Undo the in-memory add so the object graph matches the rolled-back database; callers
            // get no exception, only the log entry.
            business.removePerson(person);
            if (tx != null) {
                tx.rollback();
            }
            return;
        } finally {
            HibernateUtil.closeSession();
        }
    }

    @Override
    public void removePerson(Person person) {
        Business business = person.getBusiness();
        Session session = HibernateUtil.currentSession();
        Transaction tx = null;
        try {
            tx = session.beginTransaction();
            session.lock(business, LockMode.NONE);
            business.removePerson(person);
            // Points the person at its former business again after the removal, so the delete and
            // the removed event still see that owner.
            person.setBusiness(business);
            session.delete(person);
            session.flush();
            tx.commit();
            firePersonRemoved(business, person);
        } catch (HibernateException he) {
            logger.error("Failed to delete a person", he);
            business.addPerson(person);
            if (tx != null) {
                tx.rollback();
            }
            return;
        } finally {
            HibernateUtil.closeSession();
        }
    }

    @Override
    public void persist(Person person) {
        person.truncateToLength();
		dao.addJournalEntryAndUpdateObject(person, JournalOperation.UPDATE);
		HibernateUtil.save(person);
        firePersonChanged(person);
    }

}
