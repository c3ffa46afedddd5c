/*
 * Shows the time entries to be imported in a table where the user picks which ones to keep, with
 * select all, select none and a tag editor for the selected entries. The controls are built once
 * with an empty table; each time the page is shown, the list under "data" is copied in and the
 * table is published under "table". Each table model change updates the buttons and re-runs
 * validation, which blocks going forward while nothing is selected.
 */
package com.branolio.ui.thirdparty.timesheet;

import com.branolio.common.I18nSupport;
import com.branolio.common.swing.ReadOnlyTextArea;
import com.branolio.common.swing.columns.StripedTable;
import com.branolio.common.swing.toolbar.WindowManager;
import com.branolio.data.TimeEntry;
import com.branolio.repository.Repository;
import com.branolio.repository.dao.memory.DAOAccessMemory;
import com.branolio.ui.timeentry.TagsEditDialog;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

import org.netbeans.spi.wizard.WizardPage;

/**
 * Wizard page which shows a list of time entries to be imported and allows the
 * user to deselect ones not to be imported.
 *
 */

public class WizardPagePreview extends WizardPage {

    /**
     * Created in buildControls, so it is set before any callback or button handler reads it.
     */
    private TimeEntryTable timeEntryTable;

    /**
     * Creates a new instance of WizardPagePreview.
     */
    public WizardPagePreview() {
        buildControls();
    }

    /**
     * @return the description for the toolbar of this page.
     */
    public static String getDescription() {
        return I18nSupport.getString("common.action.import.preview");
    }

    /*
     * @see org.netbeans.spi.wizard.WizardPage#renderingPage()
     */
    @Override
    protected void renderingPage() {
        // The previous page must have put a List under "data"; a null value makes the ArrayList
        // copy below throw.
        List list = (List) getWizardDataMap().get("data");
        timeEntryTable.setBusiness(new ArrayList(list));

        // Put under "table" in the wizard data so code reading that map gets the live table and
        // its selection.
        putWizardData("table", timeEntryTable);

        // Layout is queued on the event thread so it runs after the current rendering pass has
        // finished.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                timeEntryTable.doLayout();
            }
        });
    }

    /*
     * @see org.netbeans.spi.wizard.WizardPage#validateContents(java.awt.Component,
     *      java.lang.Object)
     */
    @Override
    protected String validateContents(Component component, Object o) {
        // A non-null result marks a problem, so the empty string holds the wizard here until at
        // least one entry is selected.
        return timeEntryTable.getSelected().isEmpty() ? "" : null;
    }

    private void buildControls() {
        final JButton selectAllButton = new JButton(
                I18nSupport.getString("common.action.select_all"));
        selectAllButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                timeEntryTable.selectAll();
            }
        });
        selectAllButton.setEnabled(false);

        final JButton selectNoneButton = new JButton(
                I18nSupport.getString("common.action.select_none"));
        selectNoneButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                timeEntryTable.selectNone();
            }
        });
        selectNoneButton.setEnabled(false);

        final JButton tagsButton = new JButton(I18nSupport.getString("timeentry.tags"));
        tagsButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                JFrame owner = WindowManager.getInstance().getCurrentFrame();

                // add tags of this repository
                Repository repository = Repository.getInstance();
                // Copied into a HashSet so the tags added from the import data below do not
                // duplicate existing ones.
                Set tags = new HashSet(repository.getDAOAccess()
                        .getTimeEntryDAO().getTags());
                // add tags from the data to be imported
                List data = (List) getWizardDataMap().get("data");
                // Walks the whole import list, not just the selected rows, so every incoming tag
                // can be chosen.
                for (Iterator iterator = data.iterator(); iterator.hasNext();) {
                    TimeEntry timeEntry = (TimeEntry) iterator.next();
                    tags.addAll(timeEntry.getTags().getTags());
                }

                List timeEntries = timeEntryTable.getSelected();

                // The dialog edits the selected entries with an in-memory DAO access, not the
                // repository's own.
                TagsEditDialog dialog = new TagsEditDialog(owner, new ArrayList(
                        tags), timeEntries, new DAOAccessMemory());
                dialog.pack();
                dialog.setLocationRelativeTo(owner);
                dialog.setVisible(true);

                // Repaints once the dialog call returns so edited tags show in the rows.
                timeEntryTable.repaint();
            }
        });
        tagsButton.setEnabled(false);

        // Select all and select none sit 4dlu apart in columns 1 and 3; tags follows in column 5
        // after a wider 8dlu gap.
        JPanel buttonPanel = new JPanel(new FormLayout("pref, 4dlu, pref, 8dlu, pref",
                "center:pref:grow"));
        buttonPanel.add(selectAllButton, new CellConstraints(1, 1));
        buttonPanel.add(selectNoneButton, new CellConstraints(3, 1));
        buttonPanel.add(tagsButton, new CellConstraints(5, 1));

        timeEntryTable = new TimeEntryTable();
        // Starts empty so the model exists for the listener added next; renderingPage replaces the
        // rows later.
        timeEntryTable.setBusiness(new ArrayList());
        timeEntryTable.getModel().addTableModelListener(new TableModelListener() {
            public void tableChanged(TableModelEvent e) {
                selectAllButton.setEnabled(timeEntryTable.getRowCount() > 0);
                selectNoneButton.setEnabled(timeEntryTable.getRowCount() > 0);
                // All three buttons start disabled until this runs. Example: with 3 rows and none
                // selected, select all and select none are enabled but tags stays disabled.
                tagsButton.setEnabled(!timeEntryTable.getSelected().isEmpty());
                // Passes every model change to the wizard page so the selection rule in
                // validateContents is checked again.
                userInputReceived(timeEntryTable, e);
            }
        });

        ReadOnlyTextArea help = new ReadOnlyTextArea();
        help.setText(I18nSupport.getString("timeentry.timesheet.action.import.preview.description"));
        help.setColumns(20);
        help.setRows(2);

        setLayout(new GridBagLayout());
        add(help, new GridBagConstraints(0, 0, 1, 1, 1, 0, GridBagConstraints.WEST,
                GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5, 0), 0, 0));
        // Only the table row has vertical weight 1, so it takes all extra height; the 5px insets
        // leave 10px between rows.
        add(StripedTable.createStripedScrollPane(timeEntryTable),
                new GridBagConstraints(0, 1, 1, 1, 1, 1, GridBagConstraints.WEST,
                        GridBagConstraints.BOTH, new Insets(5, 0, 5, 0), 0, 0));
        add(buttonPanel, new GridBagConstraints(0, 2, 1, 1, 1, 0,
                GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(
                        5, 0, 0, 0), 0, 0));
    }

}
