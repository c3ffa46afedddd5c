/*
 * First wizard page, showing only a read-only block of import instructions in a scroll pane that
 * fills the page.
 */
package com.branolio.ui.thirdparty.csv;

import com.branolio.common.I18nSupport;

import com.branolio.common.swing.ReadOnlyTextArea;
import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JScrollPane;

import org.netbeans.spi.wizard.WizardPage;

public class WizardPageInstructions extends WizardPage
{

  public WizardPageInstructions()
  {
    initialize();
  }

  /**
   * The wizard built from page classes looks this static method up to label the step, so it must
   * stay public and static.
   */
  public static String getDescription()
  {
    return I18nSupport.getString("common.action.import.instructions");
  }

  private void initialize()
  {
    setLayout(new BorderLayout());

    ReadOnlyTextArea clientImportInstructionsDescriptionField = new ReadOnlyTextArea();
    clientImportInstructionsDescriptionField
      .setText(com.branolio.common.A_2
        .E("contact.action.csvimport.instructions.description"));
    clientImportInstructionsDescriptionField.setColumns(20);
    clientImportInstructionsDescriptionField.setRows(5);
    
    JScrollPane scrollPane = new JScrollPane();
    // Empty borders and a non-opaque viewport stop the scroll pane from drawing a frame or its own
    // background around the text.
    scrollPane.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
    scrollPane.setViewportBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
    scrollPane.setViewportView(clientImportInstructionsDescriptionField);
    scrollPane.getViewport().setOpaque(false);
    
    add(scrollPane, BorderLayout.CENTER);
  }
}
