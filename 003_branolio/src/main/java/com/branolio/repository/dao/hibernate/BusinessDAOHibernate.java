/*
 * Loads and saves the business record through the shared Hibernate session helper, and notifies
 * listeners after each save.
 */
package com.branolio.repository.dao.hibernate;

import com.branolio.data.Business;
import com.branolio.repository.dao.AbstractBusinessDAO;
import com.branolio.repository.dao.DAOAccess;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class BusinessDAOHibernate extends AbstractBusinessDAO {
  private static Logger logger = LoggerFactory.getLogger(BusinessDAOHibernate.class.getName());

  public BusinessDAOHibernate(DAOAccess dao) {
    super(dao);
  }

  @Override
  public Business getBusiness() {
    // uniqueResult returns null when there is no Business row and throws when the query matches
    // more than one row.
    return (Business) HibernateUtil.currentSession().createQuery("from Business").uniqueResult();
  }

  @Override
  public void addBusiness(Business business) {
    persist(business);
  }

  @Override
  public void persist(Business business) {
    HibernateUtil.save(business);
    fireBusinessChanged(business);
  }
}
