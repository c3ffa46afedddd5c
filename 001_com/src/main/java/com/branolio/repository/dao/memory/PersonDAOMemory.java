/*
 * Manages the people of a Business, and each method follows the same order: change the business's
 * people, journal the person, then notify listeners.
 */
package com.branolio.repository.dao.memory;

import com.branolio.data.Business;
import com.branolio.data.JournalOperation;
import com.branolio.data.Person;
import com.branolio.repository.dao.AbstractPersonDAO;
import com.branolio.repository.dao.DAOAccess;

public class PersonDAOMemory extends AbstractPersonDAO {

    public PersonDAOMemory(DAOAccess dao) {
        super(dao);
    }

    @Override
    public void persist(Person person) {
        this.dao.addJournalEntryAndUpdateObject(person, JournalOperation.UPDATE);
        firePersonChanged(person);
    }

    @Override
    public void addPerson(Business business, Person person) {
        business.addPerson(person);
        this.dao.addJournalEntryAndUpdateObject(person, JournalOperation.CREATE);
        firePersonAdded(business, person);
    }

    @Override
    public void removePerson(Person person) {
        // The owner is read first because it is still needed for the event after removePerson.
        Business business = person.getBusiness();
        business.removePerson(person);
        // Unlike add and persist, removal writes its DELETE entry straight to the journal DAO.
        this.dao.getJournalEntryDAO().addJournalEntry(person, JournalOperation.DELETE);
        firePersonRemoved(business, person);
    }

}
