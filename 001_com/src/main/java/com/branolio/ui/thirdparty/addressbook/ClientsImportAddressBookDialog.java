/*
 * Shows a modal dialog that lists the entries returned by MacUtilities.getABPeople as Client rows
 * with checkboxes, and on the Import button passes each checked row to the current business. The
 * constructor calls loadAddressBook right after the superclass constructor returns.
 * createContentPanel builds the table, and loadAddressBook turns each entry into a Client with
 * toClient and puts them in a ClientsImportedModel. The select buttons and doInputAction all go
 * through the model field, so they always use the model most recently set by loadAddressBook.
 */
package com.branolio.ui.thirdparty.addressbook;

import com.branolio.ui.OkCancelDialog;
import com.branolio.common.swing.columns.TableColumnManager;
import com.branolio.common.swing.columns.StripedTable;
import com.branolio.common.I18nSupport;
import com.branolio.common.swing.ReadOnlyTextArea;
import com.branolio.common.swing.IconFactory;
import com.branolio.dao.B_2;
import com.branolio.data.Business;
import com.branolio.data.Client;
import com.branolio.repository.Repository;
import com.branolio.ui.thirdparty.csv.ClientsImportedModel;
import com.branolio.ui.thirdparty.csv.ClientsImportedTable;
import com.branolio.util.MacUtilities;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class ClientsImportAddressBookDialog extends OkCancelDialog
{
  /**
   * Assigned only in createContentPanel; loadAddressBook dereferences it, so that method must have
   * run first.
   */
  private ClientsImportedTable table;
  private ClientsImportedModel model;
  
  /** Creates the dialog that imports clients from the address book */
  public ClientsImportAddressBookDialog(Frame parent)
  {
    super(parent, I18nSupport.getString("contact.action.abimport"), true);
    okButton.setText(I18nSupport.getString("common.action.import"));      
    
    loadAddressBook();
  }

  @SuppressWarnings("unchecked")
  private void loadAddressBook()
  {
    // The result goes through a raw List cast so this compiles whatever getABPeople declares; each
    // element is assumed to be a map of strings, and an element that is not a Map fails with
    // ClassCastException in the loop below.
    List<Map<String, String>> mappings = (List<Map<String, String>>) (List) MacUtilities.getABPeople();
    List<Client> clients = new ArrayList<Client>();
    
    // One Client per entry, in the order returned; no entries gives an empty table.
    for (Map<String, String> mapping : mappings)
      clients.add(toClient(mapping));

    model = new ClientsImportedModel(clients);
    table.setModel(model);
    TableColumnManager.packColumns(table);
    // The model starts with every row checked; clearing them here means the user opts in to each
    // contact before Import passes anything on.
    model.selectNone();
  }

  /**
   * Every key read below must be present with a non-null value, because toString on a missing
   * entry throws NullPointerException; fields with no address book key become empty strings.
   */
  private Client toClient(Map<String, String> mapping)
  {
    // mac db -> company -> Name
    String name = mapping.get("company").toString();
    String description = "";
    // mac db -> attention -> Attention
    String attention = mapping.get("attention").toString();
    // mac db -> address -> Address
    String address = mapping.get("address").toString();
    // mac db -> city -> City
    String city = mapping.get("city").toString();
    // mac db -> zip -> Zip
    String zip = mapping.get("zip").toString();
    // mac db -> state -> State
    String state = mapping.get("state").toString();
    // mac db -> country -> Country
    String country = mapping.get("country").toString();
    // mac db -> phone -> Phone
    String phone = mapping.get("phone").toString();
    String fax = "";
    String homepage = "";
    String address2 = "";
    // mac db -> email -> Email
    String email = mapping.get("email").toString();
    // mac db -> website -> Website
    String website = mapping.get("website").toString();
    // mac db -> notes -> Memo
    String memo = mapping.get("notes").toString();
    String cellPhone = "";
    String reference = "";
    String aim = "";

    // All arguments are Strings passed by position, so a reordering still compiles but fills the
    // wrong fields; note memo is third and attention comes after address.
    return new Client(name, description, memo, address, attention, city, state, zip, country,
      phone, fax, cellPhone, address2, email, website, homepage, reference, aim);
  }

  @Override
  protected JPanel createContentPanel()
  {
    JPanel content = new JPanel();

    // Create the table and the instructions
    table = new ClientsImportedTable();

    ReadOnlyTextArea instructions = new ReadOnlyTextArea();
    instructions.setText(com.branolio.common.A_2
      .E("contact.action.abimport.instructions"));
    instructions.setColumns(50);
    instructions.setRows(2);

    // Add table
    JScrollPane scrollPane = StripedTable.createStripedScrollPane(table);

    // Add buttons
    JButton selectAllButton = new JButton(I18nSupport.getString("common.action.select_all"));
    // Reads the model field at click time, so it acts on whatever model loadAddressBook last set.
    selectAllButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        model.selectAll();
      }
    });
    JButton selectNoneButton = new JButton(I18nSupport.getString("common.action.select_none"));
    selectNoneButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        model.selectNone();
      }
    });
    
    JLabel iconLabel = new JLabel();
    // The image is found as a classpath resource through the system class loader, so it must be on
    // the application class path.
    iconLabel.setIcon(IconFactory.getInstance().loadCachedIcon(ClassLoader.getSystemClassLoader().getResource("com/branolio/ui/images/mac-addressbook-64.png")));
    
    JPanel headerPanel = new JPanel();
    headerPanel.setLayout(new GridBagLayout());
    // The icon stays at its natural size; the instructions in column 1 take all extra width.
    headerPanel.add(iconLabel, 
      new GridBagConstraints(0,0,1,1,0,0,GridBagConstraints.NORTHEAST,GridBagConstraints.NONE,new Insets(0,0,0,0),0,0));
    headerPanel.add(instructions,
      new GridBagConstraints(1,0,1,1,1,1,GridBagConstraints.NORTHWEST,GridBagConstraints.HORIZONTAL,new Insets(0,5,0,0),0,0));
    
    JPanel buttonsPanel = new JPanel(new GridLayout(1, 2, 5, 0));
    buttonsPanel.add(selectAllButton);
    buttonsPanel.add(selectNoneButton);

    // Create content panel with all components
    content.setLayout(new GridBagLayout());
    content.add(headerPanel, new GridBagConstraints(0, 0, 2, 1, 1.0, 0.0,
      GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0,
        0, 5, 0), 0, 0));
    content.add(scrollPane, new GridBagConstraints(0, 1, 2, 1, 1.0, 1.0,
      GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 0, 5, 0),
      0, 0));
    content.add(buttonsPanel, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0,
      GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0,
        0, 0, 0), 0, 0));
    // Glue in column 1 takes the spare width, so the two equal-width buttons keep their natural
    // size at the left.
    content.add(Box.createHorizontalGlue(), new GridBagConstraints(1, 2, 1, 1,
      1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
      new Insets(0, 0, 0, 0), 0, 0));

    return content;
  }

  // Saves the selected clients to the current business
  @Override
  protected void doInputAction()
  {
    List<Client> clients = model.getSelectedClients();
    Business business = Repository.getInstance().getData();

    for (Client c : clients)
    {
      // Each client is stamped just before it is passed on, so clients in one import can carry
      // slightly different times; an empty selection does nothing.
      c.setCreated(new Date());
      B_2.getDAOAccess().getClientDAO().A(business, c);
    }
  }
  
}
