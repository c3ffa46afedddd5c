/*
 * Last wizard page: each time it is rendered it rereads the chosen CSV, turns each data row into a
 * Client through the mappings object from the previous page, and lists them in a
 * ClientsImportedModel with every row checked. The model's live selected-client list is stored
 * under "clients", so later checkbox changes, including Select All and Select None, reach whatever
 * reads that entry without another put.
 */
package com.branolio.ui.thirdparty.csv;

import com.branolio.common.swing.ReadOnlyTextArea;
import com.branolio.common.export.CsvReader;
import com.branolio.data.Client;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.EOFException;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.netbeans.spi.wizard.WizardPage;

public class WizardPagePreview extends WizardPage
{
  private ClientsImportedTable table;
  private ClientsImportedModel model;

  public WizardPagePreview()
  {
    initialize();
  }

  public static String getDescription()
  {
    return com.branolio.common.A_2.E("common.action.import.preview");
  }

  protected void renderingPage()
  {
    Map map = getWizardDataMap();
    File csv = new File(map.get("file").toString());
    // This cast sits outside the try, so if the entry is not a C the ClassCastException is not
    // caught here.
    C mappings = (C) map.get("mappings");
    List<Client> clients = new ArrayList<Client>();

    try
    {
      CsvReader reader = new CsvReader(new FileReader(csv), ',', '"', true, true);

      try
      {
        // The first record is treated as the header and dropped, so a file with only a header
        // gives an empty table.
        reader.readRecord(); // ignore header
        // The loop has no exit condition; it leaves only when G throws EOFException, and C on the
        // reader runs on every path.
        while (true)
        {
          String[] data = reader.readRecord();
          Client client = mappings.A(data);
          clients.add(client);
        }
      }
      catch (EOFException e)
      {
      }
      finally
      {
        reader.close();
      }
    }
    catch (Exception e)
    {
      // Any other exception while opening, reading or converting is only printed; the rows
      // collected before it are still shown.
      e.printStackTrace();
    }

    // A new model is built on every rendering, so checks and edits from an earlier visit are lost;
    // unlike the address book dialog, rows start checked.
    model = new ClientsImportedModel(clients);
    table.setModel(model);
    com.branolio.common.swing.C.D.A(table);
    
    // Replaces any list stored by an earlier rendering.
    map.put("clients", model.getSelectedClients());
  }

  private void initialize()
  {
    setLayout(new GridBagLayout());
    
    // Create the table and the description
    table = new ClientsImportedTable();

    ReadOnlyTextArea clientImportPreviewDescriptionField = new ReadOnlyTextArea();
    clientImportPreviewDescriptionField
      .setText(com.branolio.common.A_2
        .E("contact.action.csvimport.preview.description"));
    clientImportPreviewDescriptionField.setColumns(20);
    clientImportPreviewDescriptionField.setRows(2);

    // Add table
    JScrollPane scrollPane = com.branolio.common.swing.C.B.createStripedScrollPane(table);
    scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
    
    // Add buttons
    JButton selectAllButton = new JButton(com.branolio.common.A_2.E("common.action.select_all"));
    // Reads the model field at click time, so it acts on the model from the latest rendering; the
    // field is null until renderingPage first runs.
    selectAllButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        model.selectAll();
      }
    });
    JButton selectNoneButton = new JButton(com.branolio.common.A_2.E("common.action.select_none"));
    selectNoneButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        model.selectNone();
      }
    });

    JPanel selectNoneAllPanel = new JPanel(new GridLayout(1, 2, 5, 0));
    selectNoneAllPanel.add(selectAllButton);
    selectNoneAllPanel.add(selectNoneButton);

    // Description across the top, the table taking all extra space, and the buttons at the bottom
    // left with glue absorbing the spare width.
    add(clientImportPreviewDescriptionField, new GridBagConstraints(0,0,2,1,1,0,GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL,new Insets(0,0,5,0),0,0));
    add(scrollPane, new GridBagConstraints(0,1,2,1,1,1,GridBagConstraints.CENTER,GridBagConstraints.BOTH,new Insets(0,0,5,0),0,0));
    add(selectNoneAllPanel, new GridBagConstraints(0,2,1,1,0,0,GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL,new Insets(0,0,0,0),0,0));
    add(Box.createHorizontalGlue(), new GridBagConstraints(1,2,1,1,1,0,GridBagConstraints.CENTER,GridBagConstraints.HORIZONTAL,new Insets(0,0,0,0),0,0));
  }
}
