/*
 * Manages pending invitations held by a Business. Add, remove and persist each change or journal
 * the invitation, writing CREATE, DELETE and UPDATE entries respectively, and then fire an
 * invitation event.
 */
package com.branolio.repository.dao.memory;

import com.branolio.data.Business;
import com.branolio.data.JournalOperation;
import com.branolio.data.PersonInvitation;
import com.branolio.repository.dao.AbstractPersonInvitationDAO;
import com.branolio.repository.dao.DAOAccess;

public class PersonInvitationDAOMemory extends AbstractPersonInvitationDAO {

    public PersonInvitationDAOMemory(DAOAccess dao) {
        super(dao);
    }

    @Override
    public void persist(PersonInvitation personInvitation) {
        this.dao.addJournalEntryAndUpdateObject(personInvitation, JournalOperation.UPDATE);
        firePersonInvitationChanged(personInvitation);
    }

    @Override
    public void addPersonInvitation(Business business, PersonInvitation personInvitation) {
        business.addPersonInvitation(personInvitation);
        this.dao.addJournalEntryAndUpdateObject(personInvitation, JournalOperation.CREATE);
        firePersonInvitationAdded(business, personInvitation);
    }

    @Override
    public void removePersonInvitation(PersonInvitation personInvitation) {
        // The business comes from the invitation itself, so an invitation not linked to a business
        // makes this throw NullPointerException.
        Business business = personInvitation.getBusiness();
        business.removePersonInvitation(personInvitation);
        // DELETE goes directly to the journal DAO rather than through
        // addJournalEntryAndUpdateObject.
        this.dao.getJournalEntryDAO().addJournalEntry(personInvitation, JournalOperation.DELETE);
        firePersonInvitationRemoved(business, personInvitation);
    }

}
