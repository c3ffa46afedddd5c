/*
 * Turns the chosen CSV file into a selectable preview list of clients. Each renderingPage call
 * reads the file and mapping that earlier pages stored in the wizard data map, converts every
 * record after the header into a Client, and installs a new ClientsImportedModel on the table. The
 * model's selection list goes into the map under clients, where ClientsImportResultProducer reads
 * it on finish; the select buttons and checkbox edits change that same list.
 */
package com.branolio.ui.thirdparty.csv;

import com.branolio.common.export.CsvReader;
import com.branolio.common.I18nSupport;
import com.branolio.common.swing.ReadOnlyTextArea;
import com.branolio.common.swing.columns.StripedTable;
import com.branolio.common.swing.columns.TableColumnManager;
import com.branolio.data.Business;
import com.branolio.data.Client;
import com.branolio.repository.Repository;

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
import javax.swing.ScrollPaneConstants;

import org.netbeans.spi.wizard.WizardPage;

/**
 * Builds a preview of the imported clients
 */
public class WizardPagePreview extends WizardPage
{
  private ClientsImportedTable previewTable;
  /**
   * Replaced on each renderingPage call; null until the first one.
   */
  private ClientsImportedModel previewModel;

  public WizardPagePreview()
  {
    buildUi();
  }

  /**
   * Return the display name for this page
   */
  public static String getDescription()
  {
    return I18nSupport.getString("common.action.import.preview");
  }

  protected void renderingPage()
  {
    Map map = getWizardDataMap();

    // Both keys are written by earlier pages: file through the locate page's named text field,
    // mappings by the mapping page.
    File file = new File(map.get("file").toString());
    ContactFieldMapping mapping = (ContactFieldMapping) map.get("mappings");

    List<Client> clients = new ArrayList<Client>();
    Business business = Repository.getInstance().getData();
    try
    {
      CsvReader reader = new CsvReader(new FileReader(file), ',', '"', true, true);
      try
      {
        reader.readRecord(); // Skip header line
        // The loop has no normal exit; it ends when readRecord throws EOFException at the end of
        // the file.
        while (true)
        {
          String[] data = reader.readRecord();
          clients.add(mapping.createClient(business, data)); // We don't add the clients to the business yet, they should only be added if they're ultimately imported.
        }
      } catch (EOFException e)
      {
        // Reached end of file
      } finally
      {
        reader.close();
      }
    } catch (Exception e)
    {
      // Any other failure, such as an unreadable file, is only printed; clients parsed before it
      // still reach the preview.
      e.printStackTrace();
    }

    // Rebuilding from the file each time discards selection changes and cell edits made on an
    // earlier showing of this page.
    previewModel = new ClientsImportedModel(clients);
    previewTable.setModel(previewModel);
    TableColumnManager.autoSizeAllColumns(previewTable);

    // The map keeps a reference to the live selection list, so later checkbox and button changes
    // reach the result producer without another put.
    map.put("clients", previewModel.getSelectedClients()); // Get it after finishing
  }

  private void buildUi()
  {
    setLayout(new GridBagLayout());

    previewTable = new ClientsImportedTable();

    ReadOnlyTextArea readOnlyTextArea = new ReadOnlyTextArea();
    readOnlyTextArea.setText(I18nSupport.getString("contact.action.csvimport.preview.description"));
    readOnlyTextArea.setColumns(20);
    readOnlyTextArea.setRows(2);

    JScrollPane scrollPane = StripedTable.createStripedScrollPane(previewTable);
    // The table has fifteen columns, so a horizontal scroll bar is always kept instead of
    // squeezing them.
    scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);

    JButton selectAllButton = new JButton(I18nSupport.getString("common.action.select_all"));
    selectAllButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        // previewModel is read at click time, so the buttons act on the model from the latest
        // renderingPage call.
        previewModel.selectAll();
      }
    });

    JButton selectNoneButton = new JButton(I18nSupport.getString("common.action.select_none"));
    selectNoneButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        previewModel.selectNone();
      }
    });

    JPanel selectionButtonsPanel = new JPanel(new GridLayout(1, 2, 5, 0));
    selectionButtonsPanel.add(selectAllButton);
    selectionButtonsPanel.add(selectNoneButton);

    // Add components to UI
    add(readOnlyTextArea, new GridBagConstraints(0,
        0, // x, y
        2,
        1, // width, height
        1.0,
        0, // wx, wy
        GridBagConstraints.WEST,
        GridBagConstraints.HORIZONTAL, // anchor, fill
        new Insets(0, 0, 5, 0), // top, left, bottom, right
        0,
        0));

    // Only the table row takes extra height, with weights of 1.0 in both directions.
    add(scrollPane, new GridBagConstraints(0,
        1, // x, y
        2,
        1, // width, height
        1.0,
        1.0, // wx, wy
        GridBagConstraints.CENTER,
        GridBagConstraints.BOTH, // anchor, fill
        new Insets(0, 0, 5, 0), // top, left, bottom, right
        0,
        0));

    add(selectionButtonsPanel, new GridBagConstraints(0,
        2, // x, y
        1,
        1, // width, height
        0,
        0, // wx, wy
        GridBagConstraints.WEST,
        GridBagConstraints.HORIZONTAL, // anchor, fill
        new Insets(0, 0, 0, 0), // top, left, bottom, right
        0,
        0));

    // Glue in the second column takes the spare width, so the buttons keep their natural size on
    // the left.
    add(Box.createHorizontalGlue(),
        new GridBagConstraints(1, 2, 1, 1, 1.0, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
  }
}
