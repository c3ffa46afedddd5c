/*
 * Lets the user tick which QuickBooks customers to import. The first time the page is shown, it
 * parses CUST records from the file named under "file" in the wizard data map. Each record becomes
 * a client whose active flag comes from the HIDDEN field, and the clients are shown in a table
 * with all rows ticked; the Select All and Select None buttons change every row at once. Each time
 * the page is shown, it stores the model's selected-client list under "clients", the key
 * QuickBooksImportProducer reads on finish.
 */
package com.branolio.ui.thirdparty.quickbooks;

import com.branolio.common.I18nSupport;
import com.branolio.common.swing.ReadOnlyTextArea;
import com.branolio.common.swing.columns.StripedTable;
import com.branolio.common.swing.columns.TableColumnManager;
import com.branolio.data.Client;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.netbeans.spi.wizard.WizardPage;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Enables user to select customers/clients to import into the wizard.
 * 
 */
public class WizardPageCustomers extends WizardPage {

    private static Logger log = LoggerFactory.getLogger(WizardPageCustomers.class.getName());
    /**
     * Null until renderingPage first builds it from the file.
     */
    private CustomerTableModel customerTableModel;
    private CustomerTable customerTable;

    public WizardPageCustomers() {
        super();
        buildLayout();
    }

    public static String getDescription() {
        return I18nSupport.getString("thirdparty.quickbooks.wizard.action.import.customers");
    }

    @Override
    protected void renderingPage() {
        Map file = getWizardDataMap();

        // Parsing happens only while "clients" is absent, so coming back to this page keeps the
        // earlier table and ticks instead of rereading the file.
        if (!file.containsKey("clients")) {
            File f = new File(file.get("file").toString());
            List<Map<String, String>> customers = new ArrayList<>();

            try {
                customers = IIFParser.parse(new FileReader(f), "CUST");
            } catch (Exception ex) {
                log.error("Failed to import QuickBooks data from " + f.getAbsolutePath(), ex);
                // After a failed read "clients" stays unset, so the next showing tries the file
                // again.
                return;
            }

            List<Client> clients = new ArrayList<>();

            for (Map<String, String> customer : customers) {
                String name = customer.get("NAME").toString();
                // Only a HIDDEN value of exactly "Y" makes a client inactive; "N" or any other
                // text leaves it active.
                boolean active = !customer.get("HIDDEN").equals("Y");
                Client c = new Client(name);
                c.setActive(active);
                clients.add(c);
            }

            customerTableModel = new CustomerTableModel(clients);
            customerTable.setModel(customerTableModel);
            // Columns are sized to the loaded names once the model is set.
            TableColumnManager.autoSizeAllColumns(customerTable);
        }

        // The list put here is the model's live selection, so ticks made after this line are still
        // seen by the finish step.
        file.put("clients", customerTableModel.getSelectedClients());
    }

    private void buildLayout() {
        this.setLayout(new GridBagLayout());
      
        customerTable = new CustomerTable();
        ReadOnlyTextArea instructions = new ReadOnlyTextArea();
        instructions.setText( I18nSupport.getString("thirdparty.quickbooks.wizard.action.import.customers.description" ));
        instructions.setColumns(20);
        instructions.setRows(2);

        JScrollPane scrollPane = StripedTable.createStripedScrollPane(customerTable);
        scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);

        JButton selectAllButton = new JButton(I18nSupport.getString("common.action.select_all"));
        selectAllButton.addActionListener( new ActionListener() {
            @Override
            public void actionPerformed( ActionEvent event ) {
                customerTableModel.selectAll();
            }
        });
        
        JButton selectNoneButton = new JButton(I18nSupport.getString("common.action.select_none"));
        selectNoneButton.addActionListener( new ActionListener() {
            @Override
            public void actionPerformed( ActionEvent event ) {
                customerTableModel.selectNone();
            }
        });

        // One row of two equal cells with a 5-pixel gap gives both buttons the same width.
        JPanel buttonPanel = new JPanel( new GridLayout( 1, 2, 5, 0 ));
        buttonPanel.add(selectAllButton);
        buttonPanel.add(selectNoneButton);

        // add components
        int row = 0;

        add(instructions, new GridBagConstraints( 0, row++, 2, 1, 1.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets( 0, 0, 5, 0 ), 0, 0 ));
        add(scrollPane, new GridBagConstraints( 0, row++, 2, 1, 1.0, 1.0,
                GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets( 0, 0, 5, 0 ), 0, 0 ));
        // The buttons sit in column 0 of the last row and the glue in column 1 takes the spare
        // width, so the buttons stay at the left.
        add(buttonPanel, new GridBagConstraints( 0, row, 1, 1, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets( 0, 0, 0, 0 ), 0, 0 ));
        add(Box.createHorizontalGlue(), new GridBagConstraints( 1, row, 1, 1, 1.0, 0.0,
                GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets( 0, 0, 0, 0 ), 0, 0 ));
    }
}
