/*
 * Contract for persisting people, adding a person to a business or removing one, and registering
 * listeners for person changes.
 */
package com.branolio.repository.dao;

import com.branolio.data.Business;
import com.branolio.data.Person;
import com.branolio.repository.dao.event.PersonDAOListener;

public interface PersonDAO {
  public void persist(Person person);

  public void addPerson(Business business, Person person);
  public void removePerson(Person person);

  public void addPersonDAOListener(PersonDAOListener listener);
  public void removePersonDAOListener(PersonDAOListener listener);
}
