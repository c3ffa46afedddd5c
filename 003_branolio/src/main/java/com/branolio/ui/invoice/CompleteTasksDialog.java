/*
 * Shows a modal dialog, owned by another dialog, that lists tasks in an InvoiceTable2 with an
 * explanatory text, select-all and select-none buttons and a close button. The constructor builds
 * the components first and only then hands the tasks, DAO access and interval to the table,
 * because the table field is created in initComponents. Leaving the dialog goes through the base
 * dialog's cancel, for both the close button and Enter.
 */
package com.branolio.ui.invoice;

import com.branolio.common.I18nSupport;
import com.branolio.common.swing.ReadOnlyTextArea;
import com.branolio.common.swing.columns.StripedTable;
import com.branolio.data.Task;
import com.branolio.repository.dao.DAOAccess;
import com.branolio.timing.Interval;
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

/**
 * Dialog listing the tasks to be completed.
 */
public class CompleteTasksDialog extends com.branolio.common.swing.BaseDialog {

    /**
     * Created in initComponents; the constructor and both selection buttons use it afterwards.
     */
    private InvoiceTable2 taskTable;
    private JButton closeButton;

    public CompleteTasksDialog(Dialog owner, List<Task> tasks, DAOAccess factory, Interval selectedInterval) {
        super(owner, I18nSupport.getString("invoice.action.completetasks"), true);

        // Must run before showTasks and before the button text is set, because both fields stay
        // null until here.
        initComponents();

        taskTable.showTasks(tasks, factory, selectedInterval);
        // Replaces the close label set in initComponents, so once tasks are shown the button reads
        // as done.
        closeButton.setText(I18nSupport.getString("common.action.done"));
    }

    private void initComponents() {
        ReadOnlyTextArea descriptionArea = new ReadOnlyTextArea();
        descriptionArea.setText(I18nSupport.getString("invoice.action.completetasks.description"));

        taskTable = new InvoiceTable2();

        JButton selectAllButton = new JButton(I18nSupport.getString("common.action.select_all"));
        selectAllButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                taskTable.selectAll();
            }
        });
        JButton selectNoneButton = new JButton(I18nSupport.getString("common.action.select_none"));
        selectNoneButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The select-none action does not untick rows one by one; it calls refreshData on
                // the table.
                taskTable.refreshData();
            }
        });
        JPanel buttonPanel = new JPanel(new FormLayout("pref, 4dlu, pref", "center:pref:grow"));
        buttonPanel.add(selectAllButton, new CellConstraints(1, 1));
        buttonPanel.add(selectNoneButton, new CellConstraints(3, 1));

        closeButton = new JButton();
        closeButton.setText(I18nSupport.getString("common.action.close"));
        closeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Closing uses the base dialog's cancel path rather than an accept path.
                cancel();
            }
        });

        // All four parts stack in one grid column, rows 0 to 3. Only the table row has vertical
        // weight 1.0, so it takes all extra height on resize. The text, the buttons and the close
        // button keep their preferred heights.
        JPanel panel = new JPanel();
        panel.setLayout(new GridBagLayout());
        panel.add(descriptionArea,
            new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
        panel.add(StripedTable.createStripedScrollPane(taskTable),
            new GridBagConstraints(1, 1, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
        panel.add(buttonPanel,
            new GridBagConstraints(1, 2, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
        panel.add(closeButton,
            new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));

        getContentPane().add(panel);
        // Makes Enter trigger the close button anywhere in the dialog.
        getRootPane().setDefaultButton(closeButton);
    }

}
