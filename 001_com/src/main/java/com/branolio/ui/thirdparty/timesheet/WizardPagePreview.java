/*
 * Shows the time entries produced by the previous page in a selectable table and lets the user
 * pick which ones to import. renderingPage reads the "data" list from the wizard data map, loads a
 * copy into the table and publishes the table itself under "table". validateContents keeps the
 * page invalid while nothing is selected. A table-model listener enables the select buttons only
 * when rows exist and reports each change to the wizard.
 */
package com.branolio.ui.thirdparty.timesheet;

import com.branolio.common.swing.columns.StripedTable;
import com.branolio.common.swing.table.ColumnVisibilityManager;
import com.branolio.common.I18nSupport;
import com.branolio.data.TimeEntry;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

import org.netbeans.spi.wizard.WizardPage;

public class WizardPagePreview extends WizardPage {

  private TimeEntryTable timeEntryTable;

  /**
   * Builds a new instance
   */
  public WizardPagePreview() {
    initComponents();
  }

  /**
   * @return A string with a description of this page of the wizard
   */
  public static String getDescription () {
    return I18nSupport.getString ("common.action.import.preview");
  }

  /**
   * {@inheritDoc}
   */
  @SuppressWarnings("unchecked")
  @Override
  protected void renderingPage() {
    // The page expects the records to be stored under "data" before it renders; the list is copied
    // before being handed to the table.
    List<TimeEntry> data = (List<TimeEntry>) getWizardDataMap().get ("data");
    timeEntryTable.setBusiness (new ArrayList<TimeEntry> (data));
    // The table object itself is stored, so whatever reads "table" later sees the user's current
    // selection.
    putWizardData ("table", timeEntryTable);

    // Layout is queued on the event thread so it runs after the current rendering work has
    // finished.
    SwingUtilities.invokeLater (new Runnable () {
      public void run() {
        timeEntryTable.doLayout ();
      }
    });
  }

  /**
   * {@inheritDoc}
   */
  protected String validateContents (Component component, Object event) {
    // Any non-null result marks the page invalid, and the empty string does so without showing a
    // message.
    return (timeEntryTable.getSelected().isEmpty ()) ? "" : null; 
  }

  /**
   * Builds the selection buttons, the preview table and the page layout
   */
  private void initComponents () {
    
    final JButton selectAllButton = new JButton (
        I18nSupport.getString ("common.action.select_all"));
    selectAllButton.addActionListener (new ActionListener () {
      public void actionPerformed (ActionEvent event) {
        timeEntryTable.selectAll ();
      }
    });
    // Both buttons start disabled because the table is empty until renderingPage fills it; the
    // model listener below enables them.
    selectAllButton.setEnabled (false);
    final JButton selectNoneButton = new JButton (
        I18nSupport.getString ("common.action.select_none"));
    selectNoneButton.addActionListener (new ActionListener () {
      public void actionPerformed (ActionEvent event) {
        timeEntryTable.selectNone ();
      }
    });
    selectNoneButton.setEnabled (false);
    JPanel selectButtonsPanel = new JPanel (
        new FormLayout ("pref, 4dlu, pref", "center:pref:grow"));
    selectButtonsPanel.add (selectAllButton, new CellConstraints (1, 1));
    selectButtonsPanel.add (selectNoneButton, new CellConstraints (3, 1));

    timeEntryTable = new TimeEntryTable ();
    timeEntryTable.setBusiness (new ArrayList<TimeEntry> ());
    timeEntryTable.getModel ().addTableModelListener (new TableModelListener () {
      public void tableChanged (TableModelEvent event) {
        selectAllButton.setEnabled (timeEntryTable.getRowCount () > 0);
        selectNoneButton.setEnabled (timeEntryTable.getRowCount () > 0);
        // Reporting the change makes the wizard re-check the page, so each selection change
        // re-runs validateContents.
        userInputReceived (timeEntryTable, event);
      }
    });
    new ColumnVisibilityManager (timeEntryTable);
    
    setLayout (new GridBagLayout ());
    add (StripedTable.createStripedScrollPane (timeEntryTable), new GridBagConstraints 
        (0, 0, 1, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets 
            (0, 0, 5, 0), 0, 0));
    add (selectButtonsPanel, new GridBagConstraints 
        (0, 1, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets 
            (5, 0, 0, 0), 0, 0));
  }
  
}
