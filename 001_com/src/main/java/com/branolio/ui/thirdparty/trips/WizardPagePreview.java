/*
 * Shows the trips loaded by earlier import steps in a selectable table. On render it copies the
 * list stored under "data" into the table and publishes the table under "table". A model listener
 * enables the Select all and Select none buttons only while rows exist and asks the page to
 * revalidate. Validation holds the wizard back until at least one row is selected.
 */
package com.branolio.ui.thirdparty.trips;

import com.branolio.common.I18nSupport;
import com.branolio.common.swing.table.ColumnVisibilityManager;
import com.branolio.common.swing.columns.StripedTable;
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

public class WizardPagePreview extends WizardPage
{
  /**
   * Created once in initComponents and shared by renderingPage, validateContents and the
   * listeners, so the constructor has to run initComponents before any of them is used.
   */
  private TripTable table;

  public WizardPagePreview()
  {
    initComponents();
  }

  public static String getDescription()
  {
    return I18nSupport.getString("common.action.import.preview");
  }

  protected void renderingPage()
  {
    // Precondition: an earlier step stored a list under "data"; if that entry is missing, the
    // ArrayList copy below throws NullPointerException.
    List trips = (List) getWizardDataMap().get("data");
    table.setBusiness(new ArrayList<>(trips));
    putWizardData("table", table);    

    SwingUtilities.invokeLater(new Runnable()
    {
      @Override
      public void run()
      {
        table.doLayout();
      }
    });
  }

  protected String validateContents(Component component, Object object)
  {
    // A non-null result marks the page invalid, so the wizard does not advance while no trip is
    // selected; null means valid.
    if (table.getSelected().isEmpty())
    {
      return "";
    }
    else
    {
      return null;
    }
  }

  private void initComponents()
  {
    final JButton selectAllButton = new JButton(I18nSupport.getString("common.action.select_all"));
    selectAllButton.addActionListener(new ActionListener()
    {
      @Override
      public void actionPerformed(ActionEvent actionevent)
      {
        table.selectAll();
      }
    });
    selectAllButton.setEnabled(false);
    final JButton selectNoneButton = new JButton(I18nSupport.getString("common.action.select_none"));
    selectNoneButton.addActionListener(new ActionListener()
    {
      @Override
      public void actionPerformed(ActionEvent actionevent)
      {
        table.selectNone();
      }
    });
    selectNoneButton.setEnabled(false);
    JPanel panel = new JPanel(new FormLayout("pref, 4dlu, pref, 8dlu, pref", "center:pref:grow"));
    panel.add(selectAllButton, new CellConstraints(1, 1));
    panel.add(selectNoneButton, new CellConstraints(3, 1));
    table = new TripTable();
    table.setBusiness(new ArrayList<>());
    // Runs on each model change; it enables the two buttons only when rows exist and passes the
    // event to userInputReceived so the page revalidates.
    table.getModel().addTableModelListener(new TableModelListener()
    {
      @Override
      public void tableChanged(TableModelEvent tablemodelevent)
      {
        selectAllButton.setEnabled(table.getRowCount() > 0);
        selectNoneButton.setEnabled(table.getRowCount() > 0);
        userInputReceived(table, tablemodelevent);

      }
    });
    new ColumnVisibilityManager(table);

    setLayout(new GridBagLayout());
    // The table row takes all extra space (weights 1.0 and 1.0, fill BOTH) and the button row
    // takes none vertically; the 5-pixel bottom and top insets add up to a 10-pixel gap between
    // them.
    add(StripedTable.createStripedScrollPane(table),
            new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 5, 0), 0, 0));
    add(panel,
            new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 0, 0), 0, 0));
  }

}
