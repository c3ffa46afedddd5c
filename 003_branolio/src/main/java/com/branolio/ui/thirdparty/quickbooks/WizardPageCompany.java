/*
 * Shows the company read from the chosen IIF file and lets the user choose one employee. Each time
 * the page is shown, renderingPage parses the file whose path is stored under "file" in the wizard
 * data map twice, once for TIMERHDR records and once for EMP records. It fills two read-only
 * fields from the first TIMERHDR record and loads the employee names into the combo box. The three
 * components are named COMPANYNAME, COMPANYCREATETIME and EMPNAME, the keys
 * QuickBooksImportProducer reads from the wizard data map.
 */
package com.branolio.ui.thirdparty.quickbooks;

import com.branolio.common.I18nSupport;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.Box;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

import org.netbeans.spi.wizard.WizardPage;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Displays the importing company data in the wizard.
 * 
 */
public class WizardPageCompany extends WizardPage {

    private static Logger log = LoggerFactory.getLogger(WizardPageCompany.class.getName());
    private JTextField companyNameField;
    private JTextField companyTimeField;
    private JComboBox employeeComboBox;

    public WizardPageCompany() {
        super();
        buildLayout();
    }

    public static String getDescription() {
        return I18nSupport.getString("thirdparty.quickbooks.wizard.action.import.company");
    }

    @Override
    protected void renderingPage() {
        Map file = getWizardDataMap();
        File f = new File(file.get("file").toString());
        List<Map<String, String>> timers = new ArrayList<>();
        List<Map<String, String>> employees = new ArrayList<>();

        try {
            // Each parse gets its own FileReader because IIFParser closes the reader it is given.
            timers = IIFParser.parse(new FileReader(f), "TIMERHDR");
            employees = IIFParser.parse(new FileReader(f), "EMP");
        } catch (Exception ex) {
            log.error("Failed to import QuickBooks data from " + f.getAbsolutePath(), ex);
            // On a read or parse failure the fields and the employee list are left as they were.
            return;
        }

        // Only the first TIMERHDR record is used; with none, the fields keep their earlier text.
        if (!timers.isEmpty()) {
            @SuppressWarnings(value = "unchecked")
            Map<String, String> firstTimer = timers.get( 0 );
            companyNameField.setText(firstTimer.get("COMPANYNAME").toString());
            companyTimeField.setText(firstTimer.get("COMPANYCREATETIME").toString());
        }

        List<String> employeeNames = new ArrayList<>();

        for (Map<String, String> employee : employees) {
            employeeNames.add(employee.get("NAME"));
        }

        // An employee chosen on an earlier visit is restored after the model is replaced; a name
        // not in the new list leaves the selection unchanged.
        String previousEmployee = (String) file.get("EMPNAME");
        employeeComboBox.setModel(new DefaultComboBoxModel<>(employeeNames.toArray()));
        if (previousEmployee != null) {
            employeeComboBox.setSelectedItem(previousEmployee);
        }
    }

    private void buildLayout() {
        setLayout(new GridBagLayout());

        JLabel companyNameLabel = new JLabel(I18nSupport.getStringWithColon("thirdparty.quickbooks.wizard.action.import.company.name"));
        companyNameField = new JTextField(20);
        // Read-only; the values come only from the file.
        companyNameField.setEditable(false);
        companyNameField.setName("COMPANYNAME");

        JLabel companyTimeLabel = new JLabel(I18nSupport.getStringWithColon("thirdparty.quickbooks.wizard.action.import.company.time"));
        companyTimeField = new JTextField(20);
        companyTimeField.setEditable(false);
        companyTimeField.setName("COMPANYCREATETIME");

        JLabel employeeLabel = new JLabel(I18nSupport.getStringWithColon("thirdparty.quickbooks.wizard.action.import.company.employee"));
        employeeComboBox = new JComboBox();
        employeeComboBox.setName("EMPNAME");

        int row = 0;

        // Each label goes in column 0 of a new row, row++ advancing the counter, and its field
        // goes in column 1 of that same row through row - 1.
        add(companyNameLabel, new GridBagConstraints(0, row++, 1, 1, 0, 0,
                GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        add(companyNameField, new GridBagConstraints(1, row - 1, 1, 1, 0, 0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));

        add(companyTimeLabel, new GridBagConstraints(0, row++, 1, 1, 0, 0,
                GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        add(companyTimeField, new GridBagConstraints(1, row - 1, 1, 1, 0, 0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));

        add(employeeLabel, new GridBagConstraints(0, row++, 1, 1, 0, 0,
                GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        add(employeeComboBox, new GridBagConstraints(1, row - 1, 1, 1, 0, 0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        // The glue cell spans both columns and takes the spare height and width, so the rows above
        // stay packed at the top.
        add(Box.createHorizontalGlue(), new GridBagConstraints(0, row++, 2, 1, 1.0, 1.0,
                GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
    }
}
