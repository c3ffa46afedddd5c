/*
 * Table model for the preview of parsed clients, with a checkbox column for selection and one
 * editable text column per shown contact field. The rows come from the clients list, while
 * selectedClients is a separate list that starts out holding every client. selectAll, selectNone
 * and checkbox edits add to or remove from that same list object rather than replacing it, so a
 * caller that kept the getSelectedClients result, as the preview page does in the wizard map, sees
 * the final selection. Text edits write straight into the Client objects that the selection also
 * holds.
 */
package com.branolio.ui.thirdparty.csv;

import com.branolio.common.I18nSupport;
import com.branolio.common.swing.columns.FilteredTableModel;
import com.branolio.data.Client;

import java.util.ArrayList;
import java.util.List;

/**
 * Table model for the list of clients imported
 */
public class ClientsImportedModel extends FilteredTableModel
{

  private List<Client> clients;
  /**
   * Kept in step with checkbox edits; each client appears at most once because setSelected adds
   * only when absent.
   */
  private List<Client> selectedClients;

  public ClientsImportedModel(List<Client> clients)
  {
    super();
    setClients(clients);
    refresh();
  }

  public void setClients(List<Client> newClients)
  {
    // Replacing clients also replaces selectedClients with a new list, so a reference taken from
    // getSelectedClients before this call stops following the table.
    clients = newClients;
    // Select all clients by default
    selectedClients = new ArrayList<Client>();
    for (Client client : clients)
    {
      selectedClients.add(client);
    }
    fireTableDataChanged();
  }

  public List<Client> getSelectedClients()
  {
    return selectedClients;
  }

  public void selectAll()
  {
    for (Client client : clients)
    {
      setSelected(client, Boolean.TRUE);
    }
    fireTableDataChanged();
  }

  public void selectNone()
  {
    for (Client client : clients)
    {
      setSelected(client, Boolean.FALSE);
    }
    fireTableDataChanged();
  }

  private void setSelected(Client client, Boolean newSelected)
  {
    // Membership is tested with contains, so a client is never added twice and removing an absent
    // one does nothing.
    Boolean alreadySelected = selectedClients.contains(client);
    if (newSelected)
    {
      if (!alreadySelected)
        selectedClients.add(client);
    } else
    {
      if (alreadySelected)
        selectedClients.remove(client);
    }
  }

  @Override
  public boolean isCellEditable(int row, int col)
  {
    // Every cell, the checkbox included, can be edited; setValueAt sends column 0 to the selection
    // and the others to Client setters.
    return true;
  }

  // As required by FilteredTableModel

  @Override
  protected List getAllObjects()
  {
    return clients;
  }

  @Override
  public String getMaximumWidthColumnId()
  {
    return "contact.name";
  }

  @Override
  protected String[] createColumnIds()
  {
    return new String[]
    { "selected", "contact.name", "contact.attention", "contact.address", "contact.city", "contact.zip", "contact.state", "contact.country", "contact.phone",
        "contact.fax", "contact.mobile", "contact.other", "contact.email", "contact.website", "contact.notes" };
  }

  @Override
  protected String[] createColumnNames()
  {
    // The selection checkbox column has no name
    return new String[]
        { " ", I18nSupport.getString("contact.name"), I18nSupport.getString("contact.attention"),
            I18nSupport.getString("contact.address"), I18nSupport.getString("contact.city"), I18nSupport.getString("contact.zip"), I18nSupport.getString("contact.state"),
            I18nSupport.getString("contact.country"), I18nSupport.getString("contact.phone"), I18nSupport.getString("contact.fax"), I18nSupport.getString("contact.mobile"),
            I18nSupport.getString("contact.other"), I18nSupport.getString("contact.email"), I18nSupport.getString("contact.website"), I18nSupport.getString("contact.notes") };
  }

  @Override
  protected Class[] createColumnTypes()
  {
    return new Class[]
    { Boolean.class, String.class, String.class, String.class, String.class, String.class, String.class, String.class, String.class, String.class, String.class, String.class,
    String.class, String.class, String.class };
  }

  @Override
  protected Object[] getColumnValue(Object object)
  {
    Client client = (Client) object;
    // Order must match createColumnIds and createColumnTypes: slot 0 is the Boolean checkbox
    // state, slots 1 to 14 are the client's text fields.
    return new Object[]
    { selectedClients.contains(client), client.getName(), client.getAttention(), client.getAddress(), client.getCity(), client.getZip(), client.getState(), client.getCountry(),
        client.getPhone(), client.getFax(), client.getMobile(), client.getOther(), client.getEmail(), client.getWebsite(), client.getNotes() };
  }

  @Override
  public void setValueAt(Object value, int row, int column)
  {
    // The row number is used directly as an index into clients.
    Client client = clients.get(row);
    if (column == 0)
    {
      setSelected(client, (Boolean) value);
      // Only this row is repainted, since toggling one checkbox changes no other cell.
      fireTableRowsUpdated(row, row);
    } else
    {
      final String newValStr = value.toString();
      // Case numbers follow createColumnIds: for example an edit in column 5 lands in setZip and
      // one in column 14 in setNotes; the client code field has no column here.
      switch (column)
      {
        case 1:
          client.setName(newValStr);
          break;
        case 2:
          client.setAttention(newValStr);
          break;
        case 3:
          client.setAddress(newValStr);
          break;
        case 4:
          client.setCity(newValStr);
          break;
        case 5:
          client.setZip(newValStr);
          break;
        case 6:
          client.setState(newValStr);
          break;
        case 7:
          client.setCountry(newValStr);
          break;
        case 8:
          client.setPhone(newValStr);
          break;
        case 9:
          client.setFax(newValStr);
          break;
        case 10:
          client.setMobile(newValStr);
          break;
        case 11:
          client.setOther(newValStr);
          break;
        case 12:
          client.setEmail(newValStr);
          break;
        case 13:
          client.setWebsite(newValStr);
          break;
        case 14:
          client.setNotes(newValStr);
          break;
      }
    }

  }
}
