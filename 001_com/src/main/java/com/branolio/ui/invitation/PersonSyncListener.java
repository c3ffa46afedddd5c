package com.branolio.ui.invitation;

import com.branolio.common.swing.columns.StripedTable;
import com.branolio.data.Person;
import com.branolio.repository.dao.event.PersonDAOEvent;
import com.branolio.repository.dao.event.PersonDAOListener;

/**
 * Listens to people-related DAO events and updates the table accordingly.
 */
public class PersonSyncListener implements PersonDAOListener {

  private StripedTable table;
  private PersonTableModel personList;

  /**
   * Constructs a new synchronization tool for given table and person list.
   */
  public PersonSyncListener(StripedTable table, PersonTableModel personList) {
    this.table = table;
    this.personList = personList;
  }

  @Override
  public void personChanged(PersonDAOEvent e) {
    Person person = e.getPerson();
    personList.update(person);
  }

  @Override
  public void personAdded(PersonDAOEvent e) {
    Person person = e.getPerson();
    personList.add(person);
    // A newly added person becomes the table selection; changes and removals update the model only
    // and leave the selection as it is.
    table.setSelectedValue(person);
  }

  @Override
  public void personRemoved(PersonDAOEvent e) {
    Person person = e.getPerson();
    personList.remove(person);
  }

}
