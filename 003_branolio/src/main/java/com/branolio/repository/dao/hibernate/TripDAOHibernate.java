/*
 * Writes trips and trip rates to the database through Hibernate while keeping projects, items and
 * the business in memory in step with it. Each mutating method opens a transaction on the current
 * session, reattaches the owners, edits their collections, saves, updates or deletes, flushes and
 * commits, and then fires the matching trip event. A HibernateException reverses the in-memory
 * edit and rolls back, with no event fired. The session is closed in finally every time.
 */
package com.branolio.repository.dao.hibernate;

import com.branolio.data.Business;
import com.branolio.data.Item;
import com.branolio.data.Project;
import com.branolio.data.Tags;
import com.branolio.data.Trip;
import com.branolio.data.TripRate;
import com.branolio.repository.dao.AbstractTripDAO;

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

class TripDAOHibernate extends AbstractTripDAO {
  private static Logger logger = LoggerFactory.getLogger(TripDAOHibernate.class.getName());
  
  @Override
  public void persist(Trip trip) {
    HibernateUtil.save(trip);
    fireTripChanged(trip);
  }
  
  @Override
  public void addTrip(Project project, Trip trip) {
    Session session = HibernateUtil.currentSession();
    Transaction transaction = null;
    try {
      transaction = session.beginTransaction();
      // LockMode.NONE only reassociates the detached project with this session without a database
      // lock, so addTrip can change its collection.
      session.lock(project, LockMode.NONE);
      project.addTrip(trip);
      session.save(trip);
      session.flush();
      transaction.commit();

      fireTripAdded(project, trip);
    } catch(HibernateException e) {
      logger.error("Failed to save a new trip", e);
      
      // Takes the unsaved trip back out of the project so memory matches the rolled-back database.
      project.removeTrip(trip);
      if(transaction != null)
        transaction.rollback();
    } finally {
      HibernateUtil.closeSession();
    }
  }

  @Override
  public void removeTrip(Trip trip) {
    // The project is captured before removal because the catch block must add the trip back to it.
    Project project = trip.getProject();
    
    Session session = HibernateUtil.currentSession();
    Transaction transaction = null;
    try {
      transaction = session.beginTransaction();
      session.lock(project, LockMode.NONE);
      project.removeTrip(trip);
      // The trip leaves the project's collection first and its row is deleted after; a failure
      // undoes both.
      session.delete(trip);
      session.flush();
      transaction.commit();
      
      fireTripRemoved(project, trip);
    } catch(HibernateException e) {
      logger.error("Failed to delete a trip", e);
      
      project.addTrip(trip);
      if(transaction != null)
        transaction.rollback();
    } finally {
      HibernateUtil.closeSession();
    }
  }
  
  @Override
  public void moveTrip(Trip trip, Project newProject) {
    // The old project is read before the move so the undo path and the moved event both still have
    // it.
    Project oldProject = trip.getProject();
    
    Session session = HibernateUtil.currentSession();
    Transaction transaction = null;
    try {
      transaction = session.beginTransaction();
      session.lock(oldProject, LockMode.NONE);
      session.lock(newProject, LockMode.NONE);
      oldProject.removeTrip(trip);
      newProject.addTrip(trip);
      // update is used rather than save since the trip is an existing row being moved between
      // projects.
      session.update(trip);
      session.flush();
      transaction.commit();
      
      // The event fires only after commit, so listeners see only moves that reached the database.
      fireTripMoved(oldProject, trip);
    } catch(HibernateException e) {
      logger.error("Failed to move an trip", e);
      
      // The undo runs in reverse order: first out of the new project, then back into the old one.
      newProject.removeTrip(trip);
      oldProject.addTrip(trip);
      if(transaction != null)
        transaction.rollback();
    } finally {
      HibernateUtil.closeSession();
    }
  }
  
  @Override
  public void attachTrip(Item item, Trip trip) {
    Session session = HibernateUtil.currentSession();
    Transaction transaction = null;
    try {
      transaction = session.beginTransaction();
      session.lock(item, LockMode.NONE);
      // Both the item and the trip are reattached before the attach so that any lazy state they
      // touch loads in this session.
      session.lock(trip, LockMode.NONE);
      item.attachTrip(trip);
      // The lock has already made the trip persistent in this session, so save adds no row and the
      // flush writes whatever attachTrip changed.
      session.save(trip);
      session.flush();
      transaction.commit();
      
      fireTripAttached(item, trip);
    } catch(HibernateException e) {
      // Here the in-memory undo and the rollback happen before logging; the outcome is the same as
      // logging first.
      item.detachTrip(trip);
      if(transaction != null)
        transaction.rollback();
      logger.error("Failed to attach a trip to an item", e);
    } finally {
      HibernateUtil.closeSession();
    }
  }
  
  @Override
  public void detachTrip(Trip trip) {
    // The item is read before the transaction so a failed detach can reattach the trip to the same
    // item.
    Item item = trip.getItem();
    
    Session session = HibernateUtil.currentSession();
    Transaction transaction = null;
    try {
      transaction = session.beginTransaction();
      session.lock(item, LockMode.NONE);
      session.lock(trip, LockMode.NONE);
      item.detachTrip(trip);
      session.save(trip);
      session.flush();
      transaction.commit();
      
      fireTripDetached(item, trip);
    } catch(HibernateException e) {
      // Restores the attachment in memory when the detach could not be committed.
      item.attachTrip(trip);
      if(transaction != null)
        transaction.rollback();
      logger.error("Failed to detach a trip from an item", e);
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
      // Each trip's tags go into one set, so a tag used on several trips appears once in the
      // sorted list.
      for(Tags tags : (List<Tags>) session.createQuery("SELECT tags FROM Trip").list())
        allTags.addAll(tags.getTags());
      transaction.commit();
    } catch (HibernateException e) {
      logger.error("Failed query the database for the list of tags", e);
      if (transaction != null)
        transaction.rollback();
      // A failed query returns an empty list rather than partial tags.
      allTags = Collections.emptySet();
    } finally {
      HibernateUtil.closeSession();
    }
    
    List<String> sortedTags = new ArrayList<String>();
    sortedTags.addAll(allTags);
    Collections.sort(sortedTags);
    return sortedTags;
   }

  @Override
  public void persist(TripRate tripRate) { 
    // Saving a trip rate fires no listener event, unlike persisting a trip.
    HibernateUtil.save(tripRate);
  }

  @Override
  public void addTripRate(Business business, TripRate tripRate) { 
    Session session = HibernateUtil.currentSession();
    Transaction transaction = null;
    try {
      transaction = session.beginTransaction();
      // The business is reattached so addTripRate can change its rate collection within this
      // transaction.
      session.lock(business, LockMode.NONE);
      business.addTripRate(tripRate);
      session.save(tripRate);
      session.flush();
      transaction.commit();
    } catch(HibernateException e) {
      logger.error("Failed to save a new trip rate", e);
      
      // Trip-rate changes notify no listeners, so a failure only needs the in-memory collection
      // restored.
      business.removeTripRate(tripRate);
      if(transaction != null)
        transaction.rollback();
    } finally {
      HibernateUtil.closeSession();
    }
  }

  @Override
  public void removeTripRate(TripRate tripRate) {
    // The owning business is read first so the rate can be put back if the delete fails.
    Business business = tripRate.getBusiness();
    
    Session session = HibernateUtil.currentSession();
    Transaction transaction = null;
    try {
      transaction = session.beginTransaction();
      session.lock(business, LockMode.NONE);
      business.removeTripRate(tripRate);
      session.delete(tripRate);
      session.flush();
      transaction.commit();
    } catch(HibernateException e) {
      logger.error("Failed to delete a trip rate", e);
      
      // Puts the rate back into the business in memory before the rollback undoes the database
      // side.
      business.addTripRate(tripRate);
      if(transaction != null)
        transaction.rollback();
    } finally {
      HibernateUtil.closeSession();
    }
  }
}
