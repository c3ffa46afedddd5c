package com.branolio.ui.thirdparty.csv;

import com.branolio.common.I18nSupport;

import java.awt.BorderLayout;
import java.io.File;
import java.util.Map;

import javax.swing.JScrollPane;

import org.netbeans.spi.wizard.WizardPage;

/**
 * Maps the columns from the CSV with the contact fields for the clients import
 */
public class WizardPageMapCSVColumns extends WizardPage
{
  private CsvMappingTable mappingTable;

  public WizardPageMapCSVColumns()
  {
    buildUi();
  }

  /**
   * Return the display name for this page
   */
  public static String getDescription()
  {
    return I18nSupport.getString("contact.action.csvimport.mapping");
  }

  /**
   * Runs each time the page is shown, including on return from the preview. loadColumns keeps the
   * mapping when the file is unchanged.
   */
  @Override
  protected void renderingPage()
  {
    Map map = getWizardDataMap();
    mappingTable.loadColumns(new File(map.get("file").toString()));
    // Put after loadColumns, because a new file replaces the table's mapping object.
    map.put("mappings", mappingTable.getMapping()); // Read by the preview page
  }

  private void buildUi()
  {
    setLayout(new BorderLayout());

    mappingTable = new CsvMappingTable();
    add(new JScrollPane(mappingTable), BorderLayout.CENTER);
  }
}
