/*
 * Shows a modal dialog that lists the given tasks in a TaskTable so the user can tick them, with
 * select-all and select-none buttons and one close button. The constructor builds the widgets
 * first, then hands the tasks, data access object and date range to the table, and finally
 * relabels the close button. The table field is shared between the layout code and the button
 * listeners.
 */
package com.branolio.ui.invoice;

import com.branolio.common.swing.columns.StripedTable;
import com.branolio.common.I18nSupport;
import com.branolio.common.swing.ReadOnlyTextArea;
import com.branolio.common.swing.StandardDialog;
import com.branolio.data.DateRange;
import com.branolio.data.Task;
import com.branolio.repository.dao.DAOAccess;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Dialog;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JPanel;

@SuppressWarnings("serial")
public class CompleteTasksDialog extends StandardDialog {

   private TaskTable taskSelection;
   private JButton closeButton;

   public CompleteTasksDialog(Dialog dialog, List<Task> tasks, DAOAccess daoAccess, DateRange dateRange) {
      super(dialog, I18nSupport.getString("invoice.action.completetasks"), true);
      // Must run before loadTasks, because buildLayout is what creates taskSelection; in the other
      // order the next line would throw a NullPointerException.
      buildLayout();
      taskSelection.loadTasks(tasks, daoAccess, dateRange);
      // Replaces the close label set in buildLayout, so the button shows the done text once the
      // tasks are loaded.
      closeButton.setText(I18nSupport.getString("common.action.done"));
   }

   private void buildLayout() {
      ReadOnlyTextArea descriptionLabel = new ReadOnlyTextArea();
      descriptionLabel.setText(I18nSupport.getString("invoice.action.completetasks.description"));

      taskSelection = new TaskTable();

      JButton selectAllButton = new JButton(I18nSupport.getString("common.action.select_all"));
      selectAllButton.addActionListener(new ActionListener() {
         @Override
         public void actionPerformed(ActionEvent e) {
            taskSelection.selectAll();
         }
      });

      JButton selectNoneButton = new JButton(I18nSupport.getString("common.action.select_none"));
      selectNoneButton.addActionListener(new ActionListener() {
         @Override
         public void actionPerformed(ActionEvent e) {
            taskSelection.refreshRows();
         }
      });

      // Two preferred-width columns with a 4 dialog-unit gap; the single row grows and centres the
      // buttons vertically.
      JPanel selectionButtonsPanel = new JPanel(new FormLayout("pref, 4dlu, pref", "center:pref:grow"));
      selectionButtonsPanel.add(selectAllButton, new CellConstraints(1, 1));
      selectionButtonsPanel.add(selectNoneButton, new CellConstraints(3, 1));

      closeButton = new JButton();
      closeButton.setText(I18nSupport.getString("common.action.close"));
      closeButton.addActionListener(new ActionListener() {
         @Override
         public void actionPerformed(ActionEvent e) {
            closeHandler();
         }
      });

      JPanel contentPane = new JPanel();
      contentPane.setLayout(new GridBagLayout());
      contentPane.add(descriptionLabel, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
      // Only this cell has vertical weight 1.0, so extra height from resizing the dialog goes to
      // the task table while the other rows keep their preferred height.
      contentPane.add(StripedTable.createStripedScrollPane(taskSelection), new GridBagConstraints(1, 1, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
      contentPane.add(selectionButtonsPanel, new GridBagConstraints(1, 2, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
      contentPane.add(closeButton, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));

      getContentPane().add(contentPane);
      // Pressing Enter in the dialog fires the close button and so runs closeHandler.
      getRootPane().setDefaultButton(closeButton);
   }
}
