/*
 * Wizard page that shows, in a checkbox table, the clients stored in the wizard data under the key
 * "data", and lets the user choose which ones to keep. renderingPage loads that list into the
 * table and stores the table under the key "table". The Select All / None buttons and
 * validateContents work as on WizardPageAppleContacts and hold the step back while no row is
 * checked.
 */
package com.branolio.ui.thirdparty.clients;

import com.branolio.common.swing.columns.StripedTable;
import com.branolio.common.swing.table.ColumnVisibilityManager;
import com.branolio.common.I18nSupport;
import com.branolio.data.Client;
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

    /* UI components */
    private ClientsImportedTable table;

    /** Creates the panel for this WizardPage with appropriate text and input components */
    public WizardPagePreview() {
        initComponents();
    }

    public static String getDescription() {
        return I18nSupport.getString("common.action.import.preview");
    }

    @Override
    protected void renderingPage() {
        // The entry has to hold a List of Client. If it is missing, copying null into the
        // ArrayList below throws a NullPointerException.
        List<Client> myClients = (List<Client>) getWizardDataMap().get("data");
        table.setBusiness(new ArrayList<Client>(myClients));
        putWizardData("table", WizardPagePreview.this.table);
        SwingUtilities.invokeLater(new Runnable() {

            public void run() {
                // Layout is deferred to the event queue so that it runs after the model update
                // above. This page sets no sort keys.
                table.doLayout();
            }
        });
    }

    @Override
    protected String validateContents(Component component, Object event) {
        // A non-null result, here the empty string, reports a problem, so the wizard does not
        // accept the page with zero checked rows.
        if (table.getSelected().isEmpty()) {
            // We cant import 0 records
            return "";
        }
        return null;
    }

    private void initComponents() {
        // Create components
        // Select All / None Checking
        final JButton selectAll = new JButton(I18nSupport.getString("common.action.select_all"));
        selectAll.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                table.selectAll();
            }
        });
        selectAll.setEnabled(false);
        final JButton selectNone = new JButton(I18nSupport.getString("common.action.select_none"));
        selectNone.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                table.selectNone();
            }
        });
        selectNone.setEnabled(false);
        JPanel buttonsPnl = new JPanel(new FormLayout("pref, 4dlu, pref", "center:pref:grow"));
        buttonsPnl.add(selectAll, new CellConstraints(1, 1));
        buttonsPnl.add(selectNone, new CellConstraints(3, 1));
        // Preview table
        table = new ClientsImportedTable();
        // Starts with an empty list so that the model exists before the listener is attached.
        table.setBusiness(new ArrayList<Client>());
        table.getModel().addTableModelListener(new TableModelListener() {

            public void tableChanged(TableModelEvent e) {
                selectAll.setEnabled(table.getRowCount() > 0);
                selectNone.setEnabled(table.getRowCount() > 0);
                // Has the wizard run validateContents again on every model change.
                userInputReceived(table, e);
            }
        });
        // Attach column visibility manager to the table
        new ColumnVisibilityManager(table);
        // Panel
        setLayout(new GridBagLayout());
        add(StripedTable.createStripedScrollPane(table), new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
                GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 5, 0),
                0, 0));
        add(buttonsPnl, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 0, 0),
                0, 0));
    }
}
