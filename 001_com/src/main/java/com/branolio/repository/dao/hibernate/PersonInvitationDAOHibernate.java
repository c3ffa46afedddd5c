/*
 * Adds, removes and updates the invitations of a business through Hibernate. Add and remove each
 * run in their own transaction: they reattach the business with a no-op lock, change its
 * invitation collection, save or delete, commit and then fire an event. A HibernateException
 * reverses the collection change and rolls back, and the session always closes in finally. Removal
 * writes no journal entry, unlike add and persist.
 */
package com.branolio.repository.dao.hibernate;

import com.branolio.data.Business;
import com.branolio.data.JournalOperation;
import com.branolio.data.PersonInvitation;
import com.branolio.repository.dao.AbstractPersonInvitationDAO;
import com.branolio.repository.dao.DAOAccess;

import org.hibernate.HibernateException;
import org.hibernate.LockMode;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class PersonInvitationDAOHibernate
    extends AbstractPersonInvitationDAO
{
  private static Logger logger = LoggerFactory.getLogger(PersonInvitationDAOHibernate.class.getName());

  public PersonInvitationDAOHibernate(DAOAccess dao)
  {
    super(dao);
  }

  public void addPersonInvitation(Business business, PersonInvitation invitation)
  {
    // Truncation happens before the transaction, so it remains even if the save fails.
    invitation.truncateToLength();
    Session session = HibernateUtil.currentSession();
    Transaction transaction = null;
    try
    {
      transaction = session.beginTransaction();
      session.lock(business, LockMode.NONE);
      business.addPersonInvitation(invitation);
      dao.addJournalEntryAndUpdateObject(invitation, JournalOperation.CREATE);
      session.save(invitation);
      session.flush();
      transaction.commit();
      firePersonInvitationAdded(business, invitation);
    }
    catch (HibernateException e)
    {
      logger.error("Failed to save a new invitation", e);
      // This undoes the add in memory, because the rollback reverts only the database.
      business.removePersonInvitation(invitation);
      if (transaction != null)
        transaction.rollback();
    }
    finally
    {
      HibernateUtil.closeSession();
    }
  }

  public void removePersonInvitation(PersonInvitation invitation)
  {
    Business business = invitation.getBusiness();

    Session session = HibernateUtil.currentSession();
    Transaction transaction = null;
    try
    {
      transaction = session.beginTransaction();
      session.lock(business, LockMode.NONE);

      business.removePersonInvitation(invitation);
      // This restores the business captured at the start before the delete, so the deleted
      // invitation and the removed event agree.
      invitation.setBusiness(business);
      session.delete(invitation);

      session.flush();
      transaction.commit();
      firePersonInvitationRemoved(business, invitation);
    }
    catch (HibernateException e)
    {
      logger.error("Failed to delete an invitation", e);
      business.addPersonInvitation(invitation);
      if (transaction != null)
        transaction.rollback();
    }
    finally
    {
      HibernateUtil.closeSession();
    }
  }

  public void persist(PersonInvitation invitation)
  {
    invitation.truncateToLength();
    // The update is journalled and saved without a transaction of its own, then announced.
    dao.addJournalEntryAndUpdateObject(invitation, JournalOperation.UPDATE);
    HibernateUtil.save(invitation);
    firePersonInvitationChanged(invitation);
  }
}
