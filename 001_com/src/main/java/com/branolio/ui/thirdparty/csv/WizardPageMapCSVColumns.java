/*
 * Mapping page that holds a B in a scroll pane; when the page is rendered it passes the chosen CSV
 * file to mapper.A and stores mapper.d() under "mappings" for the preview page.
 */
package com.branolio.ui.thirdparty.csv;

import java.awt.BorderLayout;
import java.io.File;
import java.util.Map;

import javax.swing.JScrollPane;

import org.netbeans.spi.wizard.WizardPage;

public class WizardPageMapCSVColumns extends WizardPage
{
  private B mapper;
  
  public WizardPageMapCSVColumns()
  {
    initialize();
  }

  public static String getDescription()
  {
    return com.branolio.common.A_2.E("contact.action.csvimport.mapping");
  }

  @Override
  protected void renderingPage()
  {
    Map map = getWizardDataMap();
    File csv = new File(map.get("file").toString());
    mapper.A(csv);
    map.put("mappings", mapper.d());
  }

  private void initialize()
  {
    setLayout(new BorderLayout());
    mapper = new B();
    JScrollPane scrollPane = new JScrollPane(mapper);
    add(scrollPane, BorderLayout.CENTER);
  }
}
