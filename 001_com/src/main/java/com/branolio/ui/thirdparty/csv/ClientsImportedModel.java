/*
 * Table model for import candidates: each Client is a row with a checkbox in column 0, its 1-based
 * row number in column 1 and eleven editable text fields in columns 2 to 12. Check state is kept
 * twice, per client in the selection map and as the selectedClients list. After setClients,
 * setSelected is the only place that changes either, so the two stay in step. getSelectedClients
 * hands out the list itself, so a caller holding it sees every later check or uncheck.
 */
package com.branolio.ui.thirdparty.csv;

import com.branolio.data.Client;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import javax.swing.table.AbstractTableModel;

public class ClientsImportedModel extends AbstractTableModel
{
  /**
   * Shared by all instances and filled once in the static initializer; its 13 entries must match
   * the columns handled in getValueAt.
   */
  private static String[] columnNames;
  private List<Client> clients;
  /**
   * Ordered by when rows were checked, not by row: with rows A, B and C all checked, unchecking
   * and then rechecking A gives B, C, A.
   */
  private List<Client> selectedClients;
  /**
   * A Hashtable keyed by the Client itself, so lookups depend on Client's equals and hashCode, and
   * a null client in the list makes setClients throw NullPointerException.
   */
  private Map<Client, Boolean> selection;

  public ClientsImportedModel(List<Client> clients)
  {
    setClients(clients);
  }

  /**
   * Resets all state: every row starts checked.
   */
  public void setClients(List<Client> clients)
  {
    this.clients = clients;
    this.selectedClients = new ArrayList<Client>();
    this.selection = new Hashtable<Client, Boolean>();

    for (Client c : clients)
    {
      selectedClients.add(c);
      selection.put(c, true);
    }

    fireTableDataChanged();
  }

  public List<Client> getSelectedClients()
  {
    return selectedClients;
  }

  public void selectAll()
  {
    for (Client c : clients)
      setSelected(c, true);

    fireTableDataChanged();
  }

  public void selectNone()
  {
    for (Client c : clients)
      setSelected(c, false);

    fireTableDataChanged();
  }

  /**
   * Checking the old state keeps the list free of repeats and skips a removal when the client is
   * already unchecked; the client must already be in selection, since unboxing a null old state
   * throws NullPointerException.
   */
  private void setSelected(Client client, Boolean isSelected)
  {
    Boolean was = selection.get(client);

    if (isSelected)
    {
      if (!was)
        selectedClients.add(client);
    }
    else
    {
      if (was)
        selectedClients.remove(client);
    }

    selection.put(client, isSelected);
  }

  
  /* (non-Javadoc)
   * @see javax.swing.table.TableModel#getColumnName(int)
   */
  @Override
  public String getColumnName(int column)
  {
    return columnNames[column];
  }

  /* (non-Javadoc)
   * @see javax.swing.table.TableModel#getColumnCount()
   */
  @Override
  public int getColumnCount()
  {
    return columnNames.length;
  }

  /* (non-Javadoc)
   * @see javax.swing.table.TableModel#getColumnClass(int)
   */
  @Override
  public Class<?> getColumnClass(int col)
  {
    // With Boolean, JTable by default shows column 0 as a checkbox, and with Integer it
    // right-aligns the row number.
    if (col == 0)
      return Boolean.class;
    else if (col == 1)
      return Integer.class;

    return String.class;
  }

  /* (non-Javadoc)
   * @see javax.swing.table.TableModel#getRowCount()
   */
  @Override
  public int getRowCount()
  {
    return clients.size();
  }

  /* (non-Javadoc)
   * @see javax.swing.table.TableModel#isCellEditable(int, int)
   */
  @Override
  public boolean isCellEditable(int row, int col)
  {
    // Everything except the row number is editable, including the checkbox.
    return (col != 1);
  }

  /* (non-Javadoc)
   * @see javax.swing.table.TableModel#getValueAt(int, int)
   */
  @Override
  public Object getValueAt(int row, int col)
  {
    Client c = clients.get(row);

    if (col == 0)
      return selection.get(c);
    else if (col == 1)
      return new Integer(row + 1);
    else if (col == 2)
      return c.getName();
    else if (col == 3)
      return c.getAttention();
    else if (col == 4)
      return c.getAddress();
    else if (col == 5)
      return c.getCity();
    else if (col == 6)
      return c.getZip();
    else if (col == 7)
      return c.getState();
    else if (col == 8)
      return c.getCountry();
    else if (col == 9)
      return c.getPhone();
    else if (col == 10)
      return c.getFax();
    else if (col == 11)
      return c.getEmail();
    else if (col == 12)
      return c.getNotes();

    return "";
  }

  /* (non-Javadoc)
   * @see javax.swing.table.TableModel#setValueAt(java.lang.Object, int, int)
   */
  @Override
  public void setValueAt(Object aValue, int row, int col)
  {
    Client c = clients.get(row);

    // A checkbox change goes through setSelected so the list follows, and then only that row is
    // redrawn.
    if (col == 0)
    {
      setSelected(c, (Boolean) aValue);
      fireTableRowsUpdated(row, row);
    }
    else
    {
      // Text edits are written into the Client object itself, which is the same object
      // getSelectedClients holds.
      String value = aValue.toString();
      
      if (col == 2)
        c.setName(value);
      else if (col == 3)
        c.setAttention(value);
      else if (col == 4)
        c.setAddress(value);
      else if (col == 5)
        c.setCity(value);
      else if (col == 6)
        c.setZip(value);
      else if (col == 7)
        c.setState(value);
      else if (col == 8)
        c.setCountry(value);
      else if (col == 9)
        c.setPhone(value);
      else if (col == 10)
        c.setFax(value);
      else if (col == 11)
        c.setEmail(value);
      else if (col == 12)
        c.setNotes(value);
    }
  }

  static
  {
    columnNames = new String[13];

    columnNames[0] = " ";
    columnNames[1] = "#";
    columnNames[2] = com.branolio.common.A_2.E("contact.name");
    columnNames[3] = com.branolio.common.A_2.E("contact.attention");
    columnNames[4] = com.branolio.common.A_2.E("contact.address");
    columnNames[5] = com.branolio.common.A_2.E("contact.city");
    columnNames[6] = com.branolio.common.A_2.E("contact.zip");
    columnNames[7] = com.branolio.common.A_2.E("contact.state");
    columnNames[8] = com.branolio.common.A_2.E("contact.country");
    columnNames[9] = com.branolio.common.A_2.E("contact.phone");
    columnNames[10] = com.branolio.common.A_2.E("contact.fax");
    columnNames[11] = com.branolio.common.A_2.E("contact.email");
    columnNames[12] = com.branolio.common.A_2.E("contact.notes");
  }
}
