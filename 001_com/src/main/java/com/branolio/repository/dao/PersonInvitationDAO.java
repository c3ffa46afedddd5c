/*
 * Contract for persisting person invitations, adding an invitation under a business, removing one,
 * and managing listeners; DAOAccess creates one instance and hands it out through
 * getPersonInvitationDAO.
 */
package com.branolio.repository.dao;

import com.branolio.data.Business;
import com.branolio.data.PersonInvitation;
import com.branolio.repository.dao.event.PersonInvitationDAOListener;

public interface PersonInvitationDAO {
  public void persist(PersonInvitation personInvitation);

  public void addPersonInvitation(Business business, PersonInvitation personInvitation);
  public void removePersonInvitation(PersonInvitation personInvitation);

  public void addPersonInvitationDAOListener(PersonInvitationDAOListener listener);
  public void removePersonInvitationDAOListener(PersonInvitationDAOListener listener);
}
